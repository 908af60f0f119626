/*
 * Sizes and shows a target view in place of the soft keyboard by watching the activity's content
 * view on every global layout. When the root view is taller than the visible window frame by more
 * than a quarter, the keyboard is taken as shown. In that case the target gets the measured
 * keyboard height and is made visible; otherwise it is hidden after 50 ms. attach is the only
 * entry point, and the instance stays alive through its registered listener.
 */
package vchat.faceme.message.utily;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.BarUtils;

public class SoftHideKeyBoardUtil {
    private View contentView;
    private View targetView;
    private int originalHeight;
    private int previousHeight;
    private boolean firstLayout = true;

    /**
     * -1 means not yet measured; the first keyboard height found is kept and applied only once.
     */
    private int keyboardHeight = -1;

    private SoftHideKeyBoardUtil(Activity activity, View view) {
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height at the first layout is taken as the keyboard-free baseline for
                // measuring the keyboard.
                if (firstLayout) {
                    originalHeight = contentView.getHeight();
                    firstLayout = false;
                }
                updateLayout();
            }
        });
        targetView = view;
    }

    private void updateLayout() {
        int visibleHeight = getVisibleHeight();
        // previousHeight starts at 0, so the first layout is always evaluated, and later passes
        // with an unchanged frame are skipped.
        if (visibleHeight != previousHeight) {
            int abuseHeight = contentView.getRootView().getHeight();
            // Example: a 2000px root and a 1200px visible frame leave 800px, more than 500px, so
            // the keyboard counts as shown.
            boolean showByKeyboard = (abuseHeight - visibleHeight) > abuseHeight / 4;
            if (showByKeyboard) {
                if (keyboardHeight == -1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Example: an original height of 1900px, a visible frame of 1100px and a
                        // 60px status bar give 740px.
                        keyboardHeight = originalHeight - visibleHeight - BarUtils.getStatusBarHeight();
                    } else {
                        keyboardHeight = originalHeight - visibleHeight;
                    }
                    targetView.getLayoutParams().height = keyboardHeight;
                }
                targetView.setVisibility(View.VISIBLE);
            } else {
                targetView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        targetView.setVisibility(View.GONE);
                    }
                }, 50);

            }
            previousHeight = visibleHeight;
        }
    }

    public static void attach(Activity activity, View target) {
        new SoftHideKeyBoardUtil(activity, target);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
