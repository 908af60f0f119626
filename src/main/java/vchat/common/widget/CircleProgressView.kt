/*
 * Draws a circular progress ring: an arc that starts at the top and sweeps clockwise by the
 * progress fraction, with a filled dot at each end. Setting progress or calling setTheme changes
 * the shared state or paints and then calls invalidate, so onDraw reruns drawProgress with the
 * current values. In the layout editor a half circle is drawn instead of the real value.
 */
package vchat.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.annotation.FloatRange

import com.kevin.core.app.KlCore
import com.kevin.core.utils.DensityUtil

import kotlin.math.cos
import kotlin.math.sin

class CircleProgressView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    @FloatRange(from = 0.0, to = 1.0)
    var progress = 0f
        set(value) {
            // Keeps only the fractional part and drops the sign: 1.25 and -0.25 both give 0.25,
            // while 1.0 is kept as is, a full circle.
            field = if (value == 1f) 1f else Math.abs(value % 1)
            invalidate()
        }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * One dp in pixels, used both as the dot radius and as half the stroke width, so the arc line
     * is as thick as the dots.
     */
    private val dotRadius = DensityUtil.dpToPx(KlCore.getContext(), 1f).toFloat()
    private val arcRect = RectF()

    init {
        fillPaint.color = 0xffffc1c1L.toInt()
        fillPaint.style = Paint.Style.FILL

        strokePaint.color = 0xffffc1c1L.toInt()
        strokePaint.strokeWidth = dotRadius * 2
        strokePaint.style = Paint.Style.STROKE
    }

    private fun drawProgress(canvas: Canvas, progress: Float) {
        // Angle of the progress end, measured from the top of the circle
        val rad = 2 * Math.PI * progress - Math.PI / 2
        val cx = width / 2f
        val cy = height / 2f
        // The radius is inset by dotRadius so the dots and the stroke stay inside the smaller
        // side; for example, a 100x60 px view with dotRadius 3 gives centre (50, 30) and radius
        // 27.
        val radius = Math.min(width, height) / 2f - dotRadius
        val x1 = (radius * cos(rad)).toFloat() + cx
        val y1 = (radius * sin(rad)).toFloat() + cy
        // Dots at the start (top) and at the end of the arc
        canvas.drawCircle(cx, cy - radius, dotRadius, fillPaint)
        canvas.drawCircle(x1, y1, dotRadius, fillPaint)
        arcRect.left = cx - radius
        arcRect.right = cx + radius
        arcRect.top = cy - radius
        arcRect.bottom = cy + radius
        // A start angle of -90 degrees is the top. A sweep of 360 * progress runs clockwise, so
        // 0.25 gives 90 degrees and ends at three o'clock, on the end dot. With useCenter false no
        // wedge is filled.
        canvas.drawArc(arcRect, -90f, 360 * progress, false, strokePaint)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            if (isInEditMode) {
                drawProgress(canvas, 0.5f)
            } else {
                drawProgress(canvas, progress)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Recolours both the dots and the arc.
     */
    fun setTheme(color:Int){
        fillPaint.color = color
        strokePaint.color = color
        invalidate()
    }
}
