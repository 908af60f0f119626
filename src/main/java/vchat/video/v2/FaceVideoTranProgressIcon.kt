/*
 * Spins a loading icon in an endless full-turn rotation. The rotation runs only while the view is
 * attached to a window and visible. Attaching, detaching and every visibility change each call
 * updateAnimation, which starts, resumes or pauses the single animator to match.
 */
package vchat.video.v2

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import vchat.video.R

class FaceVideoTranProgressIcon(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var attached = false

    /**
     * The rotation goes from 0 to 360 degrees and restarts endlessly, as set in init.
     */
    private val rotationAnimator: ObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f)

    init {
        setImageResource(R.mipmap.face_video_2_tran_loading)
        rotationAnimator.repeatCount = ObjectAnimator.INFINITE
        rotationAnimator.repeatMode = ObjectAnimator.RESTART
    }

    // Runs the animation only while attached and visible
    private fun updateAnimation() {
        if (attached && visibility == View.VISIBLE) {
            // The animator is started only once; after that, pause and resume keep its current
            // angle.
            if (!rotationAnimator.isStarted) {
                rotationAnimator.start()
            }
            if (rotationAnimator.isPaused) {
                rotationAnimator.resume()
            }
        } else {
            // Pausing rather than cancelling lets the spin continue from the same angle when the
            // view becomes visible again.
            if (rotationAnimator.isStarted) {
                rotationAnimator.pause()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        updateAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        updateAnimation()
    }

    /**
     * INVISIBLE and GONE both pause the rotation, since only VISIBLE counts.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        updateAnimation()
    }

}
