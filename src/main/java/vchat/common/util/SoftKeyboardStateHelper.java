/*
 * Detects the soft keyboard opening and closing by watching how the visible window height of a
 * root view changes on each global layout pass, and notifies registered listeners. The constructor
 * registers the helper with the view's ViewTreeObserver, and listeners added later receive events
 * from the next layout onward.
 */
package vchat.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private final View activityRootView;
    /**
     * Holds the last measured visible frame height, not the keyboard height; 0 means no layout has
     * been measured yet.
     */
    private int keyboardHeight;

    public SoftKeyboardStateHelper(View activityRootView) {
        this(activityRootView, false);
    }

    public SoftKeyboardStateHelper(View activityRootView, boolean isOpened) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);

        final int heightDiff = r.height();
        // The first layout only records a baseline, so no event fires for the initial state.
        if (keyboardHeight == 0) {
            keyboardHeight = heightDiff;
            return;
        }
        if (keyboardHeight == heightDiff) return;

        // Shrinking by more than 200 px counts as the keyboard opening: a baseline of 1800
        // dropping to 1000 reports a height of 800.
        if (keyboardHeight - heightDiff > 200) {
            notifyKeyboardShown(keyboardHeight - heightDiff);
            keyboardHeight = heightDiff;
        } else if (heightDiff - keyboardHeight > 200) {
            notifyKeyboardHidden();
            keyboardHeight = heightDiff;
        }
        // The baseline moves on every change, so a change of 200 px or less updates it without
        // notifying anyone.
        keyboardHeight = heightDiff;
    }

    private void notifyKeyboardShown(int keyboardHeight) {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface SoftKeyboardStateListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }
}
