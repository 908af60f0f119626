/*
 * Shows a one-line notice that a user joined, with a VIP icon when the user's vip flag is nonzero,
 * and slides it in from the left, holds it, then slides it back out to the left. Binding a user
 * sets the title and immediately starts a four-step AnimatorSet; each step moves translationX as a
 * fraction of the view's width. Only one AnimatorSet is live at a time: a new bind cancels the
 * previous one, and detaching cancels the current one. An optional callback hears the start and
 * end of each run.
 */
package vchat.video.club

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import vchat.common.greendao.user.UserBase
import vchat.video.R
import java.util.HashMap

class VideoClubUserJoinAnimationItem(context: Context, attrs: AttributeSet?) :
        FrameLayout(context, attrs) {

    /**
     * The running sequence, kept so a later bind or a detach can cancel it.
     */
    private var animatorSet: AnimatorSet? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.video_club_join_animation_item, this)
    }

    /**
     * Sets the text and icon before animating, so the view never becomes visible with the previous
     * user's text.
     */
    fun bindUser(user: UserBase) {
        (findCachedView(R.id.title) as TextView).text =
                resources.getString(R.string.video_club_someone_join, user.showRemarkName)

        // Any nonzero vip value shows the icon; clearing it otherwise matters because the same
        // view is rebound for many users.
        if (user.vip != 0) {
            (findCachedView(R.id.title) as TextView).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.video_club_join_vip, 0, 0, 0)
        } else {
            (findCachedView(R.id.title) as TextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops translation updates and the end callback from running against a view that has left
        // the window.
        animatorSet?.cancel()
    }

    private fun startAnimation() {
        val animatorSet = AnimatorSet()
        // Holds the view one full width to the left for 100 ms, e.g. translationX = -300 when
        // width is 300. Before layout the width is 0, so no translation is applied.
        val leftIn = ObjectAnimator.ofFloat(-1f, -1f)
        leftIn.duration = 100
        leftIn.addUpdateListener {
            (it.animatedValue as? Float)?.let { value ->
                if (width > 0) {
                    translationX = value * width
                }
            }
        }

        // Slides from -width to 0, decelerating, over 300 ms.
        val none = ObjectAnimator.ofFloat(-1f, 0f)
        none.duration = 300
        none.interpolator = DecelerateInterpolator()
        none.addUpdateListener {
            (it.animatedValue as? Float)?.let { value ->
                if (width > 0) {
                    translationX = value * width
                }
            }
        }

        // Has no update listener, so translationX stays at 0 for 1500 ms; the whole run lasts 2100
        // ms.
        val wait = ObjectAnimator.ofFloat(0f, 0f)
        wait.duration = 1500

        // Despite the name, it moves from 0 back to -width, off the left edge.
        val rightOutAnimation = ObjectAnimator.ofFloat(0f, -1f)
        rightOutAnimation.duration = 200
        rightOutAnimation.addUpdateListener {
            (it.animatedValue as? Float)?.let { value ->
                if (width > 0) {
                    translationX = value * width
                }
            }
        }
        animatorSet.playSequentially(leftIn, none, wait, rightOutAnimation)

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel, so this flag tells the two
            // endings apart.
            private var cancelled: Boolean = false

            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // A cancelled run leaves the view visible because a newer run may already have
                // shown it; the callback still fires on either ending.
                if (!cancelled) {
                    visibility = View.INVISIBLE
                }
                callback?.onAnimationEnd()
            }

            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                visibility = View.VISIBLE
                callback?.onAnimationStart()
            }
        })
        // Cancels the old set before replacing the reference, so the old set's listener does not
        // hide the view that the new run shows.
        this.animatorSet?.cancel()
        this.animatorSet = animatorSet
        animatorSet.start()
    }

    /**
     * Set by the owning view; when it is null, no one is notified.
     */
    internal var callback: AnimationCallBack? = null

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks up each view by id once and reuses it; a missing id is searched again on every call,
     * because a null entry counts as a miss.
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
