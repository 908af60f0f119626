/*
 * Shows a one-line notice that a user left, with a VIP icon when the user's vip flag is nonzero.
 * It then plays the superclass's slide animation. Its views are resolved through the same kind of
 * lazily built id-to-view cache that the join item uses.
 */
package vchat.video.club

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import vchat.common.greendao.user.UserBase
import vchat.video.R
import java.util.HashMap

class VideoClubUserOutAnimationItem(context: Context, attrs: AttributeSet?) :
        AbsVideoClubLeftInAnimationItem(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.video_club_user_out_animation_item, this)
    }


    /**
     * Fills in the text and icon first, then starts the inherited animation, so the view appears
     * with the current user's details.
     */
    fun bindUser(user: UserBase) {
        (findCachedView(R.id.out_title) as TextView).text =
                resources.getString(R.string.video_club_someone_out, user.showRemarkName)

        // Always sets or clears the icon, because the same view may be rebound for VIP and non-VIP
        // users.
        if (user.vip != 0) {
            (findCachedView(R.id.out_title) as TextView).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.video_club_join_vip, 0, 0, 0)
        } else {
            (findCachedView(R.id.out_title) as TextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        startSlideAnimation()
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The cache is created on first use; an id not found in the layout is looked up again on every
     * call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }
}
