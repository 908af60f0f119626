/*
 * Touch overlay for a camera preview that turns a tap into a focus point. onTouchEvent records
 * where a finger goes down and marks the gesture as moved if the finger wanders more than 30dp. On
 * release it reports the point to an OnTouchConfigListener and starts a short focus-ring animation
 * drawn in onDraw. Every touch event also goes to an OnPaddingTouchConfigListener unless a focus
 * tap was reported in the last 500ms. getRect converts the last recorded point into camera-area
 * coordinates. canFocus gates only the drawing, not the reporting.
 */
package vchat.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import vchat.video.R;

public class FocusView extends View {
    private OnPaddingTouchConfigListener paddingTouchListener = null;
    private OnTouchConfigListener touchConfigListener = null;
    private boolean canFocus = false;
    private final Rect focusBounds = new Rect();
    /**
     * Kept as one instance so removeCallbacks in onDraw cancels the exact runnable that
     * postDelayed scheduled.
     */
    private final Runnable invalidateRunnable = this::invalidate;
    private long lastReleaseTime = 0L;
    /**
     * Time of the last reported focus tap; the padding listener is skipped for 500ms after it.
     */
    private long lastFocusTime = 0;

    private int focusX = 0;
    private int focusY = 0;
    private int frameCount = 0;

    /**
     * Starts true so nothing is drawn before the first ACTION_DOWN resets it.
     */
    private boolean moved = true;

    public FocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isFocusEnabled() {
        return canFocus;
    }

    public FocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Rect getRect() {
        return toFocusArea(focusX, focusY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFocusEnabled()) {
            if (moved) {
                return;
            }
            // When the incremented count is odd, a 40dp ring is drawn and a redraw follows 20ms
            // later; the even frame after that draws a 50dp ring and schedules a redraw after
            // 501ms, which falls outside the 500ms window and so clears the ring. Example: ring at
            // 40dp on release, 50dp about 20ms later, gone about 521ms after release.
            final long time = System.currentTimeMillis() - lastReleaseTime;
            if (time < 500) {
                frameCount++;
                final Drawable drawable = getResources().getDrawable(R.drawable.ic_focus);
                if (frameCount % 2 == 0) {
                    final int size = dpToPx(50);
                    focusBounds.left = focusX - size / 2;
                    focusBounds.top = focusY - size / 2;
                    focusBounds.right = focusBounds.left + size;
                    focusBounds.bottom = focusBounds.top + size;
                    drawable.setBounds(focusBounds);
                    drawable.draw(canvas);
                    postDelayed(invalidateRunnable, 501);
                } else {
                    removeCallbacks(invalidateRunnable);
                    final int size = dpToPx(40);
                    focusBounds.left = focusX - size / 2;
                    focusBounds.top = focusY - size / 2;
                    focusBounds.right = focusBounds.left + size;
                    focusBounds.bottom = focusBounds.top + size;
                    drawable.setBounds(focusBounds);
                    drawable.draw(canvas);
                    postInvalidateDelayed(20L);
                }
            }
        }
    }

    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the action checks, so the padding listener sees down, move and up alike.
        if (System.currentTimeMillis() - lastFocusTime > 500) {
            if (paddingTouchListener != null) {
                paddingTouchListener.onPaddingTouch(event);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            moved = false;
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int offset = dpToPx(70);
            // Only a band as tall as the view is wide, raised 70dp above center, accepts a new
            // point. Example: 1080x1920 at density 3 gives top = 420 - 210 = 210, so Y must fall
            // in 210..1290; a down outside the band keeps the previous point.
            int top = (height - width) / 2 - offset;
            if (event.getY() > top && event.getY() <= top + width) {
                focusX = (int) event.getX();
                focusY = (int) event.getY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float gapX = Math.abs(focusX - event.getX());
            float gapY = Math.abs(focusY - event.getY());
            float threshold = dpToPx(30);
            if (gapX > threshold || gapY > threshold) {
                moved = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release near the recorded point still needs moved to be false to report, since a
            // finger can drift away and come back; invalidate runs either way, but onDraw returns
            // early while moved is true.
            if (Math.abs(focusX - event.getX()) < dpToPx(30) && Math.abs(focusY - event.getY()) < dpToPx(30)) {
                lastReleaseTime = System.currentTimeMillis();

                invalidate();

                if (!moved) {
                    if (touchConfigListener != null) {
                        touchConfigListener.onFocusTouch(event.getX(), event.getY());
                        lastFocusTime = System.currentTimeMillis();
                    }
                }
            }
        }
        // Consuming every event keeps MOVE and UP arriving at this view after DOWN.
        return true;
    }

    public void setCanFocus(boolean canFocus) {
        this.canFocus = canFocus;
    }

    public void setOnPaddingTouchConfigListener(OnPaddingTouchConfigListener listener) {
        this.paddingTouchListener = listener;
    }

    public void setOnTouchConfigListener(OnTouchConfigListener listener) {
        this.touchConfigListener = listener;
    }

    // Maps a 200px square around the point, in root coordinates, to the -1000..1000 camera area space
    private Rect toFocusArea(int x, int y) {
        // Example: a 1080x1920 view with no ancestor offsets and point (540, 960) gives the square
        // 440..640 by 860..1060, which integer division turns into -186, -105, 185, 104.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Rect rect = new Rect(x - 100, y - 100, x + 100, y + 100);
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;
        ViewParent viewParent = getParent();
        // Adds the left and top of each ancestor, stopping at the first parent that is not a View.
        while (viewParent instanceof View) {
            View view = (View) viewParent;
            viewParent = view.getParent();
            left += view.getLeft();
            right += view.getLeft();
            top += view.getTop();
            bottom += view.getTop();
        }
        rect.left = left * 2000 / width - 1000;
        rect.top = top * 2000 / height - 1000;
        rect.right = right * 2000 / width - 1000;
        rect.bottom = bottom * 2000 / height - 1000;
        rect.left = rect.left < -1000 ? -1000 : rect.left;
        rect.top = rect.top < -1000 ? -1000 : rect.top;
        rect.right = rect.right > 1000 ? 1000 : rect.right;
        rect.bottom = rect.bottom > 1000 ? 1000 : rect.bottom;
        return rect;
    }

    interface OnPaddingTouchConfigListener {
        void onPaddingTouch(MotionEvent event);
    }

    interface OnTouchConfigListener {
        void onFocusTouch(float x, float y);
    }
}
