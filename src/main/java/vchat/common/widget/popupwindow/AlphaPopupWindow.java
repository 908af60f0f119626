/*
 * Shows a content view as a focusable drop-down below its anchor and dims the window of the
 * activity that owns the anchor. show wires a click listener onto each row and finds the activity;
 * dismiss brings the window's alpha back to 1. The activity is kept between the two calls so
 * dismiss can reach it.
 */
package vchat.common.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A menu popup that dims the activity behind it while it shows. It is placed below its anchor at
 * the given offsets; each direct child of the content view is a row, and a tap on a row reports
 * the row's index.
 */
public class AlphaPopupWindow extends PopupWindow {
    /**
     * Window alpha of the activity while the popup shows.
     */
    private static final float DIM_ALPHA = 0.7f;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final int offsetX;
    private final int offsetY;
    private final int gravity;
    /**
     * Set by show. It stays null when the anchor's context chain holds no activity, and then no
     * dimming happens.
     */
    private Activity activity;

    public AlphaPopupWindow(View contentView, int width, int height, int offsetX, int offsetY, int gravity) {
        // Focusable, so the popup takes touch and key input while it shows.
        super(contentView, width, height, true);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.gravity = gravity;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(View anchor, OnItemClickListener listener) {
        View content = getContentView();
        if (content instanceof ViewGroup) {
            ViewGroup rows = (ViewGroup) content;
            // Only direct children count as rows, numbered in child order. Each show replaces
            // their listeners, so a later listener wins.
            for (int i = 0; i < rows.getChildCount(); i++) {
                final int position = i;
                rows.getChildAt(i).setOnClickListener(v -> {
                    // A row tap reports its index but leaves the popup open; with a null listener
                    // the tap does nothing.
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                });
            }
        }
        activity = findActivity(anchor.getContext());
        setWindowAlpha(DIM_ALPHA);
        showAsDropDown(anchor, offsetX, offsetY, gravity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restoring after super.dismiss covers every way the popup closes that goes through
        // dismiss.
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private static Activity findActivity(Context context) {
        // Unwraps one layer at a time: a theme wrapper around an activity leads through
        // getBaseContext to that activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
