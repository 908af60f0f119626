package vchat.video.club

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import vchat.common.greendao.user.UserBase
import vchat.video.R

/**
 * Banner of a gift the guest sent, sliding in from the left like the user-out banner.
 */
class VideoClubGiftAnimationItem(context: Context, attrs: AttributeSet?) :
        AbsVideoClubLeftInAnimationItem(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.video_club_gift_animation_item, this)
    }

    fun startGiftAnimation(fromUser: UserBase, countDesc: String, giftType: Int) {
        findViewById<TextView>(R.id.gift_title).text =
                resources.getString(R.string.video_club_someone_gift, fromUser.showRemarkName, countDesc)
        startSlideAnimation()
    }
}
