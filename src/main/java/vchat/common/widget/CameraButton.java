/*
 * A press-and-hold record button with a slide-to-lock gesture. onTouchEvent runs a state machine
 * over the STATE_* values and reports each transition through PressListener. A delayed runnable
 * posted on touch-down, or a later move, promotes a press to pressed-and-moved. Sliding into the
 * lock area animates the lock background and shrinks the camera icon, and scaleAnimator grows or
 * shrinks the progress bar. RecordListener can refuse touches, the prepared flag gates handling
 * after touch-down, and reset returns the button to its first state.
 */
package vchat.common.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;

import vchat.common.R;
import vchat.faceme.message.view.widget.CircleProgressBar;

public class CameraButton extends ConstraintLayout {
    /**
     * Times in milliseconds. The scale duration applies per unit of scale change, so going from
     * 1.2 back to 1 takes 2000 * 0.2 = 400 ms.
     */
    private static final long CONSTANT_PRESS_RESPONSE_TIME = 0;
    private static final long CONSTANT_IN_LOCK_ANIM_DURATION = 0;
    private static final long CONSTANT_OUT_LOCK_ANIM_DURATION = 0;
    private static final long CONSTANT_SCALE_LENGTH_ANIM_DURATION = 2000;
    private static final float CONSTANT_SCALE = 1.2f;

    private static final String DEBUG_TAG = "camtrace";

    /**
     * These codes go unchanged to PressListener.onStateChanged. A release while the button is
     * unusable reports 15, which is none of them.
     */
    public static final int STATE_NONE = -1; // 无状态，未显示
    public static final int STATE_NORMAL = 0; // 普通态
    public static final int STATE_PRESSED = 1; // 按下
    public static final int STATE_PRESSED_AND_MOVED = 2; // 按下并移动
    public static final int STATE_IN_LOCK = 4; // 反向锁定状态
    public static final int STATE_OUT_LOCK = 8; // 反向解锁状态

    private PressListener pressListener;
    private RecordListener recordListener = null;

    // UI 控件
    private CircleProgressBar progressBar;
    private AppCompatImageView cameraIcon;
    private AppCompatImageView lockIcon;
    private View lockBgView;
    private View shadowView;
    private View lockView;

    // 需要加载的 Drawables
    private Drawable lockDrawable;
    private Drawable lockedDrawable;

    // 属性值
    private float totalProgress;
    /**
     * When false, touches are consumed, and only a release inside the progress bar is reported.
     */
    private boolean usable = true;

    // 动画
    private ValueAnimator progressAnimator;
    private ValueAnimator scaleAnimator;

    /**
     * When false, move, up, cancel and other non-down events are consumed without changing state.
     * Ending a recording and reset both clear it, and only setPrepared(true) sets it again.
     */
    private boolean prepared = true;

    private int state = STATE_NONE; // 按钮当前状态
    private int lastState = state; // 上一个状态
    private long pressTime = 0; // 按下的绝对时间
    private float scale = 1f; //  圆当前 UI 的 scale
    /**
     * Tracks the direction of the lock slide animation so that animateProgress does not restart
     * for the same direction.
     */
    private boolean pressed = false; // 标记按下动画是否有在进行中
    /**
     * Runs from 0 to 1 and follows the lock slide animation; each new animation starts from this
     * value.
     */
    private float progressFraction = 0f;
    private float downX, downY;
    /**
     * Computed on the first animation frame, once layout positions exist; 0 means it has not been
     * computed yet.
     */
    private int lockOffset = 0;
    /**
     * Example: with lockOffset 120 and fraction 0.5, the lock background shifts by -60 px and the
     * camera icon is drawn at half scale. Vibration fires on a frame at fraction 1 only while
     * sliding toward the lock.
     */
    private ValueAnimator.AnimatorUpdateListener progressUpdateListener = animation -> {
        // 按下动画的更新监听
        progressFraction = (float) animation.getAnimatedValue();
        if (progressFraction == 1f && pressed) {
            vibrate();
        }

        if (lockOffset == 0) {
            // This is the distance between the centers of lockBgView and lockIcon, so a full slide
            // puts the background's center over the icon's center.
            lockOffset = lockBgView.getLeft() - lockIcon.getLeft() + (lockBgView.getWidth() - lockIcon.getWidth()) / 2;
        }
        lockBgView.setTranslationX(-progressFraction * lockOffset);
        cameraIcon.setScaleX(1f - progressFraction);
        cameraIcon.setScaleY(1f - progressFraction);
    };
    private int touchSlop = 10;

    public CameraButton(Context context) {
        this(context, null);
    }

    public CameraButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Vibrates for 20 ms. Any exception, such as a null service, is printed and not passed on.
     */
    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_widget_camera_button, this);
        this.lockDrawable = ContextCompat.getDrawable(getContext(), R.drawable.common_icon_camera_bt_lock);
        this.lockedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.common_icon_camera_bt_locked);
        lockIcon = findViewById(R.id.iv_lock);
        cameraIcon = findViewById(R.id.iv_camera);
        progressBar = findViewById(R.id.cpb);
        shadowView = findViewById(R.id.shadow);
        lockView = findViewById(R.id.lock);
        lockBgView = findViewById(R.id.bg_lock);
    }

    private boolean isWithinSlop(MotionEvent event) {
        return Math.abs(event.getX() - downX) < touchSlop &&
                Math.abs(event.getY() - downY) < touchSlop;
    }

    /**
     * The camera icon is shown only in pressed-and-moved with the finger over the progress bar;
     * the shadow and lock overlay are shown only in IN_LOCK; every other state hides all three.
     */
    private void updateViewVisibility(MotionEvent event) {
        if (this.state == STATE_PRESSED_AND_MOVED) {
            if (isInsideProgressBar(event)) {
                cameraIcon.setVisibility(VISIBLE);
            } else {
                cameraIcon.setVisibility(INVISIBLE);
            }
            shadowView.setVisibility(INVISIBLE);
            lockView.setVisibility(INVISIBLE);
        } else {
            if (this.state == STATE_IN_LOCK) {
                cameraIcon.setVisibility(INVISIBLE);
                shadowView.setVisibility(VISIBLE);
                lockView.setVisibility(VISIBLE);
            } else if (this.state == STATE_OUT_LOCK) {
                cameraIcon.setVisibility(INVISIBLE);
                shadowView.setVisibility(INVISIBLE);
                lockView.setVisibility(INVISIBLE);
            } else {
                cameraIcon.setVisibility(INVISIBLE);
                shadowView.setVisibility(INVISIBLE);
                lockView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * The lock background becomes visible on a move into the lock area. Leaving the area only
     * reverses the slide, and the background is hidden on the next event that is not such a move.
     */
    private void updateLockVisibility(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (state == STATE_PRESSED_AND_MOVED) {
                if (isInLockArea(event)) {
                    lockBgView.setVisibility(VISIBLE);
                    animateProgress(true);
                } else {
                    animateProgress(false);
                }
            } else {
                lockBgView.setVisibility(INVISIBLE);
            }
        } else {
            lockBgView.setVisibility(INVISIBLE);
        }
    }

    /**
     * getLeft and the other bounds are relative to the progress bar's parent, so this test matches
     * the event's local coordinates when that parent is this view.
     */
    private boolean isInsideProgressBar(MotionEvent event) {
        return event.getX() >= progressBar.getLeft()
                && event.getX() <= progressBar.getRight()
                && event.getY() >= progressBar.getTop()
                && event.getY() <= progressBar.getBottom();
    }

    /**
     * The lock area is everything left of the lock icon's right edge, with no vertical limit.
     */
    private boolean isInLockArea(MotionEvent event) {
        return event.getX() <= lockIcon.getRight();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling keeps the update listener from scaling the progress bar after detach;
        // clearing the field makes animateScale build a new animator.
        if (null != scaleAnimator && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN, returning false means the rest of the gesture is not delivered to this
        // view.
        if (null != recordListener && !recordListener.canStartRecord()) {
            return false;
        }

        // Once in OUT_LOCK, touches are declined until reset, or until setProgress sets it again.
        if (event.getPointerCount() > 1 || state == STATE_OUT_LOCK) {
            return false;
        }

        if (!usable) {
            if (event.getAction() == MotionEvent.ACTION_UP && pressListener != null && isInsideProgressBar(event)) {
                pressListener.onStateChanged(15);
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                if (!isInsideProgressBar(event)) {
                    return false;
                }

                // 按钮开始按下
                onPressDelayed(event);

                pressTime = System.currentTimeMillis();
                // A new press while locked ends the lock. The promotion runnable posted just above
                // runs after this event returns, so it sees the state set here.
                if (state == STATE_IN_LOCK) {
                    state = STATE_OUT_LOCK;
                } else {
                    state = STATE_NORMAL;
                }

                if (pressListener != null) {
                    Log.v(DEBUG_TAG, "state: " + state);
                    pressListener.onStateChanged(state);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Removes the pending promotion posted with this view as its token, so from then
                // on the move path below does the promotion.
                getHandler().removeCallbacksAndMessages(this);

                if (!prepared) {
                    return true;
                }

                if (isInsideProgressBar(event)) {
                    // Once past the response time, NORMAL becomes pressed-and-moved. Later, when
                    // the elapsed milliseconds exceed totalProgress, it switches to OUT_LOCK.
                    if (state == STATE_NORMAL && System.currentTimeMillis() - pressTime > CONSTANT_PRESS_RESPONSE_TIME) {
                        state = STATE_PRESSED_AND_MOVED; // 处于按下移动的状态
                        lockIcon.setVisibility(VISIBLE);
                    } else if (state == STATE_PRESSED_AND_MOVED && System.currentTimeMillis() - pressTime > totalProgress) {
                        lockIcon.setVisibility(INVISIBLE);
                        state = STATE_OUT_LOCK; // 进入时间轴结束态
                    }
                    // Reported only when the state differs from the previous event's, because
                    // lastState is updated at the end of each event.
                    if (pressListener != null && lastState != state) {
                        Log.v(DEBUG_TAG, "state: " + state);
                        pressListener.onStateChanged(state);
                    }
                }

                if (isInLockArea(event)) {
                    lockIcon.setImageDrawable(lockedDrawable);
                } else {
                    lockIcon.setImageDrawable(lockDrawable);
                }

                break;

            case MotionEvent.ACTION_UP:
                getHandler().removeCallbacksAndMessages(this);

                // 按钮被释放
                animateScale(scale, 1);

                if (!prepared) {
                    return true;
                }

                // From NORMAL: a short release within the slop counts as a tap (PRESSED); a
                // release over the bar or the lock area gives OUT_LOCK; a release anywhere else
                // ends the recording. From pressed-and-moved: a release in the lock area locks
                // (IN_LOCK), and anywhere else gives OUT_LOCK. The state is reported even when it
                // has not changed.
                if (state == STATE_NORMAL) {
                    if (System.currentTimeMillis() - pressTime < CONSTANT_OUT_LOCK_ANIM_DURATION
                            && isWithinSlop(event)) {
                        // 点击
                        state = STATE_PRESSED;
                    } else {
                        if (isInsideProgressBar(event) || isInLockArea(event)) {
                            // 锁定
                            state = STATE_OUT_LOCK;
                        } else {
                            // 结束录像
                            setPrepared(false);
                            state = STATE_NONE;
                        }
                    }
                } else if (state == STATE_PRESSED_AND_MOVED) {
                    if (isInLockArea(event)) {
                        state = STATE_IN_LOCK;
                    } else {
                        state = STATE_OUT_LOCK;
                    }
                }

                if (pressListener != null) {
                    Log.v(DEBUG_TAG, "state: " + state);
                    pressListener.onStateChanged(state);
                }
                lockIcon.setVisibility(INVISIBLE);
                break;

            case MotionEvent.ACTION_CANCEL:
                getHandler().removeCallbacksAndMessages(this);
                // A cancelled gesture always ends the recording, whatever the state was.
                animateScale(scale, 1);

                if (!prepared) {
                    return true;
                }

                // 结束录像
                setPrepared(false);
                state = STATE_NONE;
                if (pressListener != null) {
                    Log.v(DEBUG_TAG, "state: " + state);
                    pressListener.onStateChanged(state);
                }
                lockIcon.setVisibility(INVISIBLE);
                break;

            default:
                if (!prepared) {
                    return true;
                }
                break;
        }

        // The progress bar grows on entering pressed-and-moved from NORMAL and shrinks back on
        // locking.
        if (state == STATE_PRESSED_AND_MOVED && lastState == STATE_NORMAL) {
            scaleButton(true);
        } else if (state == STATE_IN_LOCK && lastState == STATE_PRESSED_AND_MOVED) {
            scaleButton(false);
        }

        lastState = state;

        // Visibility is refreshed after the new state has been set, because both updates read it.
        updateViewVisibility(event);
        updateLockVisibility(event);

        return true;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setPressListener(PressListener pressListener) {
        this.pressListener = pressListener;
    }

    public void setProgress(float prog) {
        progressBar.setProgress(prog);

        // With totalProgress unset (0), this never fires. Otherwise every call at or past the
        // total reports OUT_LOCK again; with a total of 10, both 10 and 11 report.
        if (pressListener != null && totalProgress > 0 && prog >= totalProgress) {
            state = STATE_OUT_LOCK;
            Log.v(DEBUG_TAG, "state: " + state);
            pressListener.onStateChanged(state);
        }
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setTotalProgress(float totalProgress) {
        this.totalProgress = totalProgress;
        progressBar.setTotalProgress(totalProgress);
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    private void onPressDelayed(MotionEvent event) {
        // The event is copied because the original is recycled after dispatch. The copy is
        // recycled once the runnable has run.
        final MotionEvent copy = MotionEvent.obtain(event);
        HandlerCompat.postDelayed(getHandler(), () -> {
            // 已经移动到可以进行录制的状态
            if (state == STATE_NORMAL && pressListener != null) {
                if (state == STATE_PRESSED_AND_MOVED) {
                    return;
                }

                lastState = state;
                state = STATE_PRESSED_AND_MOVED;
                cameraIcon.setVisibility(VISIBLE);
                lockIcon.setVisibility(VISIBLE);
                scaleButton(true);
                updateViewVisibility(copy);
                updateLockVisibility(copy);

                Log.v(DEBUG_TAG, "state: " + state);
                pressListener.onStateChanged(state);
            }
            copy.recycle();
        }, this, CONSTANT_PRESS_RESPONSE_TIME);
    }

    private void animateProgress(boolean pressed) {
        // 避免重复刷新
        if (this.pressed == pressed) {
            return;
        }

        this.pressed = pressed;
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }

        if (progressAnimator == null) {
            // Created once and given its listener once; later calls only retarget and restart it.
            progressAnimator = new ValueAnimator();
            progressAnimator.addUpdateListener(progressUpdateListener);
        }

        if (pressed) {
            // The run starts from the current fraction, so reversing partway is smooth. With an
            // in-lock duration D, going forward from 0.25 takes 0.75·D, and going back from 0.25
            // takes 0.25·D.
            progressAnimator.setFloatValues(progressFraction, 1f);
            progressAnimator.setDuration((long) ((CONSTANT_IN_LOCK_ANIM_DURATION - progressFraction * CONSTANT_IN_LOCK_ANIM_DURATION)));
        } else {
            progressAnimator.setFloatValues(progressFraction, 0f);
            progressAnimator.setDuration((long) (progressFraction * CONSTANT_OUT_LOCK_ANIM_DURATION));
        }
        progressAnimator.start();
    }

    private void scaleButton(boolean pressed) {
        if (pressed) {
            // Returns early when already at the target, which the animator's final frame sets
            // exactly.
            if (scale == CONSTANT_SCALE) {
                return;
            }
            animateScale(scale, CONSTANT_SCALE);
        } else {
            if (scale == 1f) {
                return;
            }
            animateScale(scale, 1f);
        }
    }

    private void animateScale(float from, float to) {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        if (scaleAnimator == null) {
            scaleAnimator = new ValueAnimator();
            scaleAnimator.addUpdateListener(animation -> {
                scale = (float) animation.getAnimatedValue();
                progressBar.setScale(scale, scale);
            });
        }
        scaleAnimator.setFloatValues(from, to);
        // The duration is proportional to the distance, so 1 to 1.2 takes 400 ms and from equal to
        // to takes 0.
        scaleAnimator.setDuration((long) (CONSTANT_SCALE_LENGTH_ANIM_DURATION * Math.abs(from - to)));
        scaleAnimator.start();
    }

    public void reset() {
        // Drops any pending promotion, and the checked handler allows calling this while detached.
        // The scale jumps straight to 1 without animating. prepared ends up false, so
        // setPrepared(true) is needed before moves and releases are handled again.
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(this);
        }
        progressBar.setProgress(0f);
        state = STATE_NONE;
        scale = 1.0f;
        lastState = state;
        setPrepared(false);
        progressBar.setScale(scale, scale);
        cameraIcon.setVisibility(INVISIBLE);
        lockBgView.setVisibility(INVISIBLE);
        shadowView.setVisibility(INVISIBLE);
        lockView.setVisibility(INVISIBLE);
    }

    /**
     * Consulted at the start of every touch event; false makes the button ignore the touch.
     */
    public interface RecordListener {
        boolean canStartRecord();
    }

    /**
     * Receives the STATE_* codes and the 15 code for a release while unusable.
     */
    public interface PressListener {
        void onStateChanged(int state);
    }
}
