/*
 * Shows a sliding "someone joined" banner for room users, one user at a time. enqueueUser adds a
 * user to a FIFO queue and calls playNext, which starts a banner only when the queue has users and
 * the base state is not busy. Each banner runs one AnimatorSet whose listener calls this object's
 * onFinish when it completes, and that pulls the next user. When the queue is empty, the caller's
 * callback is told instead. reset empties the queue and cancels the running set, and the set's
 * cancelled flag stops that cancel from starting another banner.
 */
package vchat.faceme.message.widget.room

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import java.util.LinkedList
import vchat.common.greendao.user.UserBase
import vchat.faceme.message.R

class UserJoinAnimationItem(context: Context, attrs: AttributeSet?) : AbsRoomAnimationItem(context, attrs),
    AbsRoomAnimationItem.CallBack {

    /**
     * Only the callback from the latest enqueueUser is kept and notified when the queue drains.
     */
    private var callback: CallBack? = null

    private var animatorSet: AnimatorSet? = null
    private val pendingUsers: LinkedList<UserBase> = LinkedList<UserBase>()

    /**
     * With an empty queue this reports completion at once, so it also fires if enqueueUser is
     * called while a banner is already playing and nothing else is waiting.
     */
    private fun playNext() {
        if (pendingUsers.isEmpty()) {
            callback?.onFinish()
        } else if (!super.isBusy()) {
            // the base state only; this class's own isBusy also counts the queue
            val first = pendingUsers.removeFirst()
            showUserJoin(first)
        }
    }

    fun enqueueUser(user: UserBase, callback: CallBack) {
        this.callback =callback
        pendingUsers.add(user)
        playNext()
    }

    override fun reset() {
        super.reset()
        pendingUsers.clear()
        animatorSet?.cancel()
    }

    /**
     * Called by the animation listener after a banner completes without being cancelled, which
     * chains the queue.
     */
    override fun onFinish() {
        playNext()
    }

    private fun showUserJoin(newUser: UserBase) {
        findViewById<TextView>(R.id.title).text = resources.getString(R.string.room_animation_someone_join, newUser.showRemarkName)
        playAnimation(this)
    }

    /**
     * The four steps run in order for a total of 2100 ms: hold for 100 ms, slide in for 300 ms,
     * pause for 1500 ms, then slide the content out for 200 ms.
     */
    private fun playAnimation(callback: CallBack) {
        val sequentially = AnimatorSet()
        // Start and end are both 1, so for 100 ms the whole item sits one full width to the right.
        val inAnim = ValueAnimator.ofFloat(1f, 1f)
        inAnim.duration = 100L
        inAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value: Float? = inAnim.animatedValue as? Float
                if (value != null) {
                    // Width is 0 before the first layout, so updates are skipped until the view
                    // has been measured.
                    if (width > 0) {
                        findViewById<FrameLayout>(R.id.content).translationX = 0f
                        translationX = value * width
                    }
                }
            }
        })
        // Moves the item from one width right back to 0, easing to a stop. At a width of 400 px,
        // translationX runs from 400 to 0.
        val outAnim = ValueAnimator.ofFloat(1f, 0f)
        outAnim.duration = 300L
        outAnim.interpolator = DecelerateInterpolator()
        outAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value: Float? = animation.animatedValue as? Float
                if (value != null) {
                    if (width > 0) {
                        findViewById<FrameLayout>(R.id.content).translationX = 0f
                        translationX = value * width
                    }
                }
            }
        })
        // keeps the banner still before it slides out
        val delayAnim = ValueAnimator.ofFloat(0f, 0f)
        delayAnim.duration = 1500L

        // Only the inner content moves here, from 0 to minus its own width. Resetting the item's
        // translationX keeps the two offsets from adding up.
        val outAnim2 = ValueAnimator.ofFloat(0f, -1f)
        outAnim2.duration = 200L
        outAnim2.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value: Float? = animation.animatedValue as? Float
                if (value != null) {
                    if (width > 0) {
                        translationX = 0f
                        findViewById<FrameLayout>(R.id.content).translationX = value * findViewById<FrameLayout>(R.id.content).width
                    }
                }
            }
        })
        sequentially.playSequentially(inAnim, outAnim, delayAnim, outAnim2)
        sequentially.addListener(object : AnimatorListenerAdapter() {

            // Android calls onAnimationEnd after onAnimationCancel as well. This flag keeps a
            // cancelled set from hiding the view and from advancing the queue.
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                if (!cancelled) {
                    visibility = INVISIBLE
                    callback.onFinish()
                }
            }

            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                visibility = VISIBLE
            }
        })
        // The old set is cancelled before it is replaced, so its listener sees the cancel and does
        // not call onFinish a second time.
        animatorSet?.cancel()
        animatorSet = sequentially
        sequentially.start()
    }

    /**
     * Counts a set that has started but not yet ended, or any users still waiting in the queue.
     */
    override fun isBusy(): Boolean {
        return animatorSet?.isStarted ?: false || !pendingUsers.isEmpty()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.room_vip_animation_item, this)
    }
}
