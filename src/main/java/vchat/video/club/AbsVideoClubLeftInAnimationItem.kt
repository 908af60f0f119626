/*
 * Base frame view that, when startSlideAnimation runs, slides itself in from the left, holds, then
 * slides back out, and reports the start and end to an AnimationCallBack. One fraction, progress,
 * drives translationX in widths. The two ValueAnimators write that fraction, and onMeasure applies
 * it again once a size is known. Each new run cancels the previous AnimatorSet. The view stays
 * INVISIBLE except while a run is active.
 */
package vchat.video.club

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

open class AbsVideoClubLeftInAnimationItem
constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    // Horizontal offset as a fraction of the width: -1 is fully hidden on the left, 0 is in place
    private var progress = -1f
        set(value) {
            // Equal values are skipped. Because width is zero before layout, onMeasure applies the
            // same fraction again once the view is measured.
            if(value != field) {
                field = value
                translationX = field * width
            }
        }
    // Holds only the latest run. startSlideAnimation cancels it before replacing it.
    private var animatorSet: AnimatorSet? = null

    // Gets one start call and one end call per run, including a cancelled one. The activity counts
    // these calls.
    internal var callback: AnimationCallBack? = null

    init {
        // Stays hidden until a run's onAnimationStart, so the view is not seen before it has slid
        // in.
        visibility = View.INVISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a running set from changing a view that has left the window.
        animatorSet?.cancel()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Recomputes the translation from the stored fraction, because the progress setter skips
        // unchanged values and may have used a zero width.
        translationX = progress * measuredWidth
    }

    protected fun startSlideAnimation() {
        animatorSet?.cancel()
        animatorSet = AnimatorSet()
        // Resets the position so the new run starts fully hidden, even when the last run was
        // cancelled partway.
        progress = -1f
        // Timeline: a 200 ms set delay, a 300 ms slide-in, a 1500 ms hold, then a 200 ms
        // slide-out, about 2.2 s in all.
        val slideIn = ValueAnimator.ofFloat(-1f, 0f).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                (animation?.animatedValue as? Float)?.let {
                    this@AbsVideoClubLeftInAnimationItem.progress = it
                }
            }
        }

        val slideOut = ValueAnimator.ofFloat(0f, -1f).apply {
            duration = 200
            startDelay = 1500
            addUpdateListener { animation ->
                (animation?.animatedValue as? Float)?.let {
                    this@AbsVideoClubLeftInAnimationItem.progress = it
                }
            }
        }
        animatorSet!!.playSequentially(slideIn, slideOut)
        animatorSet!!.addListener(object : AnimatorListenerAdapter(){

            private var cancelled = false

            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                this.cancelled = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // A cancelled running AnimatorSet also reports onAnimationEnd, so every start here
                // is matched by an end.
                callback?.onAnimationEnd()
                // After a cancel, visibility and position are left for the next run, which resets
                // progress itself.
                if(!cancelled) {
                    this@AbsVideoClubLeftInAnimationItem.visibility = View.INVISIBLE
                    this@AbsVideoClubLeftInAnimationItem.progress = -1f
                }
            }

            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                callback?.onAnimationStart()
                this@AbsVideoClubLeftInAnimationItem.visibility = View.VISIBLE
            }
        })
        animatorSet?.startDelay = 200
        animatorSet?.start()
    }
}
