/*
 * Frame that raises any SurfaceView child above the window's other surfaces as it is added, and
 * lowers it again when it is removed through removeView; other children pass through untouched.
 */
package vchat.video.date

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class FrontView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val surfaceFinder = { child: View? ->
        child as? SurfaceView
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        surfaceFinder(child)?.let {
            it.setZOrderOnTop(true)
            it.setZOrderMediaOverlay(true)
        }
        // The Z-order flags are set before super.addView attaches the surface.
        super.addView(child, index, params)
    }

    override fun removeView(view: View?) {
        super.removeView(view)
        surfaceFinder(view)?.let {
            it.setZOrderOnTop(false)
            it.setZOrderMediaOverlay(false)
        }
    }
}
