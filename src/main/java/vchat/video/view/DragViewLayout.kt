/*
 * Lets a finger drag the target view, taking a gesture from the children only once it has moved
 * farther than the touch slop. On down, onInterceptTouchEvent notes the point and whether it lies
 * on the target. On move it sets dragging, and returning true sends the rest of the gesture to
 * onTouchEvent, which shifts the target's translation. With no target set, nothing is intercepted.
 */
package vchat.video.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A layout whose target view (the small picture) can be dragged about with a finger; a touch that
 * does not move stays a click.
 */
class DragViewLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var targetView: View? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var onTarget = false

    fun setTargetView(view: View) {
        targetView = view
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val target = targetView ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val hit = Rect()
                target.getHitRect(hit)
                onTarget = hit.contains(ev.x.toInt(), ev.y.toInt())
                downX = ev.x
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Example with a slop of 8 px: a down at (100, 100) and a move to (104, 109)
                // starts a drag, because 9 exceeds 8.
                if (onTarget && (Math.abs(ev.x - downX) > touchSlop || Math.abs(ev.y - downY) > touchSlop)) {
                    dragging = true
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val target = targetView
        if (!dragging || target == null) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Only the change since the last event is added, because downX and downY move
                // along each time.
                target.translationX += event.x - downX
                target.translationY += event.y - downY
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }
}
