package vchat.faceme.message.widget.room

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * One animated banner of a voice room. It hides itself when idle; CallBack hears when it finished.
 */
abstract class AbsRoomAnimationItem(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface CallBack {
        fun onFinish()
    }

    open fun isBusy(): Boolean = visibility == VISIBLE

    open fun reset() {
        visibility = INVISIBLE
    }

    init {
        visibility = INVISIBLE
    }
}
