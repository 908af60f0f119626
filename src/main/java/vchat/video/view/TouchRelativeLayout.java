/*
 * Calls the listener at the start of each gesture from onInterceptTouchEvent, which a ViewGroup
 * runs on every down even when a child will take the touch. It then keeps RelativeLayout's own
 * answer, so the children still get the events.
 */
package vchat.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports each touch that starts on it or its children, without taking the
 * touch from them.
 */
public class TouchRelativeLayout extends RelativeLayout {

    public interface TouchListener {
        void onTouch();
    }

    /**
     * While this is null, no callback is made.
     */
    private TouchListener touchListener;

    public TouchRelativeLayout(Context context) {
        super(context);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch();
        }
        return super.onInterceptTouchEvent(ev);
    }
}
