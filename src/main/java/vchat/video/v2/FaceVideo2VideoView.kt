/*
 * Builds the call screen of a video chat: a large remote container, a small local container, and
 * the call controls. The owner wires the click callbacks once through bindActions. It then feeds
 * in the video views, price, elapsed time, user name and visibility as the call progresses. The
 * video views are tagged "remote" or "locale" so that setRemoteView can tell which stream sits in
 * which container and swap them.
 */
package vchat.video.v2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import vchat.common.greendao.user.UserBase
import vchat.common.manager.UserManager
import vchat.common.util.TimeFormatUtil
import vchat.common.widget.ToastUtils
import vchat.video.R
import vchat.video.date.FrontView

class FaceVideo2VideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        // Inflating with this view as the root attaches the layout's children directly under this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.face_video_2_video_view, this)
    }

    /**
     * Each lambda runs on a click of its control; only the gift button adds its own check first.
     */
    fun bindActions(
        switchCamera: () -> Unit,
        conversation: () -> Unit,
        close: () -> Unit,
        giftBlock: () -> Unit,
        chargeBlock: () -> Unit
    ) {
        findViewById<TextView>(R.id.switch_view).setOnClickListener {
            switchCamera()
        }
        findViewById<TextView>(R.id.face_video_conversation).setOnClickListener {
            conversation()
        }
        findViewById<ImageView>(R.id.close_view).setOnClickListener {
            close()
        }
        findViewById<ImageView>(R.id.face_video_charge).setOnClickListener {
            chargeBlock()
        }
        findViewById<ImageView>(R.id.face_video_gift).setOnClickListener {
            // Online master users get a toast instead of the gift callback.
            if (UserManager.getInstance().userInfo.isOnLineMasterUser()) {
                ToastUtils.show(R.string.face_video2_gift_mast_toast)
            } else {
                giftBlock()
            }
        }
    }

    fun setRemoteView(view: View) {
        findViewById<FrontView>(R.id.remote_view).removeAllViews()
        findViewById<FrontView>(R.id.remote_view).addView(view)
        // The tag marks this view as the remote stream for later checks in this method.
        view.tag = "remote"
        // If the local preview still sits in the small container, swap it with the remote view
        if (findViewById<FrameLayout>(R.id.locale_view).childCount > 0 && findViewById<FrontView>(R.id.remote_view).childCount > 0) {
            val localeView = findViewById<FrameLayout>(R.id.locale_view).getChildAt(0)
            // The swap happens only if the small container really holds the local preview.
            // Afterwards the remote stream sits in the small container and the local preview fills
            // the large one.
            if (localeView.tag == "locale") {
                findViewById<FrameLayout>(R.id.locale_view).removeView(localeView)
                // This is the remote view just added above; it shadows the parameter of the same
                // name.
                val view = findViewById<FrontView>(R.id.remote_view).getChildAt(0)
                findViewById<FrontView>(R.id.remote_view).removeView(view)
                findViewById<FrameLayout>(R.id.locale_view).addView(view)
                findViewById<FrontView>(R.id.remote_view).addView(localeView)
            }
        }
    }

    fun setPrice(price: Long) {
        findViewById<LinearLayout>(R.id.face_video_price_layout2).visibility =
            if (price > 0L) {
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<TextView>(R.id.price_view).text = price.toString()
    }

    fun setTime(time: Long) {
        // The time is in milliseconds and is truncated to whole seconds, so 61500 becomes 61
        // before formatting.
        findViewById<TextView>(R.id.count_view).text = TimeFormatUtil.formatDuration((time / 1000).toInt())
    }

    fun setVideoGroupVisible(visible: Boolean) {
        // The Group shows or hides all of its referenced views together.
        findViewById<Group>(R.id.video_group).visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setLocaleView(view: View) {
        findViewById<FrameLayout>(R.id.locale_view).removeAllViews()
        findViewById<FrameLayout>(R.id.locale_view).addView(view)
        // setRemoteView looks for this tag to decide whether to swap containers.
        view.tag = "locale"
    }

    fun setUserName(user : UserBase) {
        findViewById<TextView>(R.id.name).text = user.showRemarkName
    }
}
