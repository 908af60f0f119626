package vchat.faceme.message.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import vchat.faceme.message.R;

/**
 * The menu of a chat message: one row per action title, shown above the message bubble and lined
 * up with its start or end edge. A pick reports the index of its title and closes the menu.
 */
public class ConversationActionPopupWindow extends PopupWindow {

    public interface OnActionListener {
        void onAction(int index);
    }

    private final int gravity;
    private final LinearLayout itemsView;

    public ConversationActionPopupWindow(Context context, List<String> titles, int gravity) {
        super(LayoutInflater.from(context).inflate(R.layout.message_popup_action, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.gravity = gravity;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        itemsView = getContentView().findViewById(R.id.action_items);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String title : titles) {
            TextView item = (TextView) inflater.inflate(R.layout.message_popup_action_item, itemsView, false);
            item.setText(title);
            itemsView.addView(item);
        }
    }

    /**
     * Shows the menu above the anchor, yOffset pixels higher still.
     */
    public void show(View anchor, int yOffset, OnActionListener listener) {
        for (int i = 0; i < itemsView.getChildCount(); i++) {
            final int index = i;
            itemsView.getChildAt(i).setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onAction(index);
                }
            });
        }
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = gravity == Gravity.END ? anchor.getWidth() - content.getMeasuredWidth() : 0;
        int y = -anchor.getHeight() - content.getMeasuredHeight() - yOffset;
        showAsDropDown(anchor, x, y, Gravity.START);
    }
}
