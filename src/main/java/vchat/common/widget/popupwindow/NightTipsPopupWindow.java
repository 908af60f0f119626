package vchat.common.widget.popupwindow;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A tip shown below its anchor. A tap anywhere, inside or outside, closes it.
 */
public class NightTipsPopupWindow extends PopupWindow {

    public NightTipsPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        contentView.setOnClickListener(v -> dismiss());
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
