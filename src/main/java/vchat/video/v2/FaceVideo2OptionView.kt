/*
 * Inflates the call's action panel. setActions wires the three buttons, and updateCallState
 * chooses which buttons show and the state label from its flags and CallManager's current
 * operator. setTime prints the call time, and the answered flag set by the answer tap moves the
 * panel from ringing to talking.
 */
package vchat.video.v2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import vchat.common.call.CallManager
import vchat.common.greendao.user.UserBase
import vchat.common.util.TimeFormatUtil
import vchat.video.R

/**
 * The call's user and state with answer, refuse and hang-up: answer and refuse while the other
 * side's call rings here, hang-up while calling out or talking, none once it is over.
 */
class FaceVideo2OptionView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Set by the answer tap and never cleared, so this view does not show the ringing buttons
     * again after an answer.
     */
    private var answered = false

    init {
        LayoutInflater.from(context).inflate(R.layout.face_video_2_option_layout, this)
    }

    fun setActions(answer: () -> Unit, refuse: () -> Unit, hangUp: () -> Unit) {
        findViewById<ImageView>(R.id.answer).setOnClickListener {
            answered = true
            answer()
        }
        findViewById<ImageView>(R.id.refuse).setOnClickListener { refuse() }
        findViewById<ImageView>(R.id.hang_up).setOnClickListener { hangUp() }
    }

    fun bindUser(user: UserBase) {
        findViewById<TextView>(R.id.name).text = user.showRemarkName
    }

    fun updateCallState(voice: Boolean, end: Boolean, paid: Boolean) {
        val operator = CallManager.getInstance().operator
        // Only the callee's side rings: the caller's side carries the charge info.
        val ringing = !end && !answered && operator != null && operator.isFreeCall
        findViewById<View>(R.id.answer).visibility = if (ringing) View.VISIBLE else View.GONE
        findViewById<View>(R.id.refuse).visibility = if (ringing) View.VISIBLE else View.GONE
        // Hang-up and the ringing pair never show together, and once end is true all three buttons
        // are hidden.
        findViewById<View>(R.id.hang_up).visibility = if (!end && !ringing) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.state).setText(
            when {
                end -> R.string.face_video2_state_end
                ringing -> R.string.face_video2_state_incoming
                // && binds tighter than ||, so the label reads talking when answered, or when
                // there is an operator with a positive duration.
                answered || operator != null && operator.durationMillis > 0L -> R.string.face_video2_state_talking
                else -> R.string.face_video2_state_calling
            }
        )
    }

    fun setTime(time: Long) {
        // Milliseconds are cut to whole seconds: 61999 ms gives 61.
        findViewById<TextView>(R.id.time).text = TimeFormatUtil.formatDuration((time / 1000).toInt())
    }
}
