/*
 * A press-and-hold button that turns touches on its inner progress ring into numbered states and
 * reports each change to a PressListener. onTouchEvent moves the state field through DOWN, MOVE,
 * UP and CANCEL. schedulePress adds a delayed promotion from 0 to 2, and setProgress can end a
 * press at 8 once progress reaches the total. One shared ValueAnimator enlarges the ring to 1.2
 * and shrinks it back to 1.0, and the shadow view is visible only in state 4. UP, MOVE and CANCEL
 * are acted on only while prepared is true; reset clears it, so a caller must call
 * setPrepared(true) before the next gesture.
 */
package vchat.faceme.message.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.os.HandlerCompat;

import vchat.faceme.message.R;

public class CameraButton extends ConstraintLayout {

    private AppCompatImageView cameraIcon;
    private View shadowView;

    private boolean usable = true;
    private boolean prepared = true;

    /**
     * The values stored here are -1, 0, 1, 2 and 8, and 4 is read. The value 15 is only passed to
     * the listener and never stored.
     */
    private int state = -1;    //记录当前状态
    /**
     * Holds the state at the end of the previous handled event. MOVE reports only when state
     * differs from it, and the enlarge or shrink step after the switch keys off the pair of
     * lastState and state.
     */
    private int lastState = state;
    /**
     * Wall-clock time of the last DOWN inside the ring; UP and MOVE measure elapsed milliseconds
     * from it.
     */
    private long pressTime = 0;
    /**
     * Used as a limit twice: against values passed to setProgress, and in MOVE against
     * milliseconds since DOWN. For example, 10000 ends a held, moving press after 10 s. With zero
     * the setProgress check never fires.
     */
    private float totalProgress;

    private CircleProgressBar progressBar;

    private PressListener pressListener;
    /**
     * Current ring scale, written by the animator's update listener and by reset; animateEnlarge
     * reads it to skip an animation that is already at its target.
     */
    private float scale = 1.0f;
    /**
     * Created lazily by animateScaleTo and reused for each run; dropped on detach so that a fresh
     * one is built and wired later.
     */
    private ValueAnimator animator;

    private boolean shouldVibrate = false;
    private float animatedValue = 0.0f;
    private ValueAnimator.AnimatorUpdateListener updateListener = animation -> {
        animatedValue = (float) animation.getAnimatedValue();
        if (animatedValue == 1.0f && shouldVibrate) {
            vibrate();
        }
        cameraIcon.setScaleX(1.0f - animatedValue);
        cameraIcon.setScaleY(1.0f - animatedValue);
    };

    public CameraButton(Context context) {
        this(context, null);
    }

    public CameraButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    //初始化
    private void initViews() {
        // Inflating with this view as root attaches the layout's views as children, so the lookups
        // below search that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.me_camera_button, this);
        cameraIcon = findViewById(R.id.iv_camera);
        progressBar = findViewById(R.id.cpb);
        shadowView = findViewById(R.id.shadow);
    }

    /**
     * Promotes a press still in state 0 to state 2 after 10 ms. It is posted with this view as its
     * token; any later UP or MOVE drops it, so MOVE repeats the same promotion itself.
     */
    private void schedulePress(final MotionEvent event) {
        // This is posted before DOWN sets state to 0 but runs 10 ms later, and it acts only if the
        // press is still at 0 by then.
        HandlerCompat.postDelayed(getHandler(), () -> {
            if (state == 0 && pressListener != null) {
                if (state == 2) {
                    return;
                }
                lastState = state;
                state = 2;
                animateEnlarge(true);
                updateShadowVisibility(event);
                pressListener.onStateChanged(state);
            }
        }, this, 10);
    }

    private void updateShadowVisibility(MotionEvent event) {
        if (state == 2) {
            if (isTouchInside(event)) {
                shadowView.setVisibility(INVISIBLE);
            } else {
                shadowView.setVisibility(INVISIBLE);
            }
        } else if (state == 4) {
            shadowView.setVisibility(VISIBLE);
        } else if (state == 8) {
            shadowView.setVisibility(INVISIBLE);
        } else {
            shadowView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Edges are inclusive. The ring's left, top, right and bottom describe its layout box, which
     * the scale animation does not change.
     */
    private boolean isTouchInside(MotionEvent event) {
        return event.getX() >= progressBar.getLeft() && event.getX() <= progressBar.getRight() && event.getY() >= progressBar.getTop() && event.getY() <= progressBar.getBottom();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops update callbacks on a detached view, and nulling makes animateScaleTo
        // build and wire a new animator.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A second finger, or a press already at 8, is not consumed; touches stay ignored until
        // reset sets state back to -1.
        if (event.getPointerCount() > 1 || state == 8) {
            return false;
        }
        // When disabled, the touch is still consumed, and a release inside the ring reports 15
        // without changing state.
        if (!usable) {
            if (event.getAction() == MotionEvent.ACTION_UP && pressListener != null && isTouchInside(event)) {
                pressListener.onStateChanged(15);
            }
            return true;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN outside the ring changes nothing, but the shared code after the switch
                // still runs and returns true.
                if (isTouchInside(event)) {
                    schedulePress(event);
                    pressTime = System.currentTimeMillis();
                    // A DOWN while in state 4 goes straight to 8; any other state starts a new
                    // press at 0.
                    if (state == 4) {
                        state = 8;
                    } else {
                        state = 0;
                    }
                    if (pressListener != null) {
                        pressListener.onStateChanged(state);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Drops the promotion pending from schedulePress, which was posted with this view
                // as its token.
                getHandler().removeCallbacksAndMessages(this);
                // The ring shrinks back on every release, even when the rest of the gesture is
                // ignored below.
                animateScaleTo(scale, 1.0f);
                if (!prepared) {
                    return true;
                }
                if (state == 0) {
                    // Example: a release 5 ms after DOWN gives 1. After 800 ms, a release inside
                    // the ring gives 8, and one outside gives -1 and clears prepared.
                    if ((System.currentTimeMillis() - pressTime) < 10L) {
                        state = 1;
                    } else {
                        if (isTouchInside(event)) {
                            state = 8;
                        } else {
                            setPrepared(false);
                            state = -1;
                        }
                    }
                } else if (state == 2) {
                    // A held press ends at 8 on release, wherever the finger is.
                    state = 8;
                }
                // The listener is told on every handled UP, even when the state did not change.
                if (pressListener != null) {
                    pressListener.onStateChanged(state);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getHandler().removeCallbacksAndMessages(this);
                animateScaleTo(scale, 1.0f);
                if (!prepared) {
                    return true;
                }
                // A cancel always aborts: state returns to -1 and prepared is cleared, so later UP
                // and MOVE events are ignored until setPrepared(true).
                setPrepared(false);
                state = -1;
                if (pressListener != null) {
                    pressListener.onStateChanged(state);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE removes the pending promotion, and the 0 to 2 step is then made here once
                // more than 10 ms have passed.
                getHandler().removeCallbacksAndMessages(this);
                if (!prepared) {
                    return true;
                }
                if (isTouchInside(event)) {
                    if (state == 0 && (System.currentTimeMillis() - pressTime) > 10L) {
                        state = 2;
                    } else if (state == 2 && (System.currentTimeMillis() - pressTime) > totalProgress) {
                        state = 8;
                    }
                    if (pressListener != null && lastState != state) {
                        pressListener.onStateChanged(state);
                    }
                }
                break;
            default:
                if (!prepared) {
                    return true;
                }
                break;
        }

        // Enlarge only on the step from 0 to 2 and shrink only on the step from 2 to 4. A
        // promotion made by schedulePress sets lastState to 2 itself, so it does not trigger this
        // check again.
        if (state == 2 && lastState == 0) {
            animateEnlarge(true);
        } else if (state == 4 && lastState == 2) {
            animateEnlarge(false);
        }

        // This must follow the animation checks above, which read the previous value.
        lastState = state;

        updateShadowVisibility(event);
        return true;
    }

    public void setPressListener(PressListener l) {
        this.pressListener = l;
    }

    public void setProgress(float progress) {
        progressBar.setProgress(progress);
        // This fires on every call at or beyond the total, so the listener can hear 8 more than
        // once.
        if (pressListener != null && totalProgress > 0 && progress >= totalProgress) {
            state = 8;
            pressListener.onStateChanged(state);
        }
    }

    public void setProgressColors(int trackColor, int progressColor) {
        progressBar.setColors(trackColor, progressColor);
    }

    public void setTotalProgress(float totalProgress) {
        this.totalProgress = totalProgress;
        progressBar.setTotalProgress(totalProgress);
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateEnlarge(boolean needEnlarge) {
        if (needEnlarge) {
            if (scale == 1.2f) {
                return;
            }
            animateScaleTo(scale, 1.2f);
        } else {
            if (scale == 1.0f) {
                return;
            }
            animateScaleTo(scale, 1.0f);
        }
    }

    private void animateScaleTo(float scaleFrom, float scaleTo) {
        // A cancel leaves scale at its interrupted value, and callers pass that value in as the
        // new start.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (animator == null) {
            animator = new ValueAnimator();
            animator.addUpdateListener(animation -> {
                scale = (float) animation.getAnimatedValue();
                progressBar.setScale(scale, scale);
            });
        }
        animator.setFloatValues(scaleFrom, scaleTo);
        // The duration grows with distance: 1.0 to 1.2 takes 0.2 × 2 × 1000 = 400 ms, and from 1.1
        // it takes 200 ms.
        animator.setDuration((long) (Math.abs(scaleFrom - scaleTo) * 2 * 1000));
        animator.start();
    }

    public void reset() {
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(this);
        }
        progressBar.setProgress(0);

        state = -1;
        scale = 1.0f;
        lastState = state;
        // After a reset, UP, MOVE and CANCEL are ignored until setPrepared(true) is called again.
        prepared = false;

        // The scale is set directly here rather than animated.
        progressBar.setScale(scale, scale);
        shadowView.setVisibility(INVISIBLE);
    }

    public interface PressListener {
        void onStateChanged(int state);
    }
}
