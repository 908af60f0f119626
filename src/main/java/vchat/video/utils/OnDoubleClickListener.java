package vchat.video.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener telling a tap from a double tap: every touch reports onTouch, a tap onClick, and
 * a second tap within the double-tap timeout onDoubleClick instead.
 */
public class OnDoubleClickListener implements View.OnTouchListener {

    public interface DoubleClickCallback {
        void onClick();

        void onDoubleClick();

        void onTouch();
    }

    private final DoubleClickCallback callback;
    private long lastUpTime;

    public OnDoubleClickListener(DoubleClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            callback.onTouch();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = event.getEventTime();
            if (lastUpTime != 0 && now - lastUpTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastUpTime = 0;
                callback.onDoubleClick();
            } else {
                lastUpTime = now;
                callback.onClick();
            }
        }
        return true;
    }
}
