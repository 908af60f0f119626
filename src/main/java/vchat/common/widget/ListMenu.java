/*
 * A popup showing a vertical list of centered text rows separated by thin inset dividers. Items
 * are collected by a Builder and turned into rows when the menu is built. Each row's click passes
 * the menu to that item's listener. The popup is focusable and touchable outside.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vchat.common.R;

/**
 * @ClassName ListMenu
 * @Description 列表菜单
 */

public class ListMenu extends PopupWindow {

    /**
     * Private, so menus are only created through Builder.build.
     */
    private ListMenu(@NonNull Context context, List<Item> items) {
        super(context, null, R.style.CommonBottomDialogTheme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.detail_pop_bg));
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // Sizes are converted from dp: rows are at least 40 dp tall and 102 dp wide, with 16 dp
        // side padding and 1 dp dividers.
        int minHeight = DensityUtil.dpToPx(context, 40);
        int padding16 = DensityUtil.dpToPx(context, 16);
        int divider = DensityUtil.dpToPx(context, 1);
        int minWidth = DensityUtil.dpToPx(context, 102);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            TextView text = new TextView(context);
            text.setTextColor(item.getColor());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            text.setText(item.getText());
            text.setMinHeight(minHeight);
            text.setMinWidth(minWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            text.setPadding(padding16, 0, padding16, 0);
            layout.addView(text, params);
            // Clicking doesn't dismiss the menu; the listener receives the menu to do so itself.
            text.setOnClickListener((View v) -> {
                if (item.listener != null) {
                    item.listener.onClick(this);
                }
            });
            // Dividers only go between rows: 3 items get 2 dividers, each inset 16 dp on both
            // sides.
            if (i < items.size() - 1) {
                View divide = new View(context);
                divide.setBackgroundColor(0xffe0e0e0);
                LinearLayout.LayoutParams div_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, divider);
                div_params.leftMargin = padding16;
                div_params.rightMargin = padding16;
                layout.addView(divide, div_params);
            }
        }
        setContentView(layout);
    }

    public static class Item {
        private CharSequence text;
        private int color;
        private OnClickListener listener;

        public Item(@StringRes int text, OnClickListener listener) {
            // Resolves the string resource at construction through the global context and uses a
            // dark default text color.
            this(KlCore.getContext().getString(text), 0xff222222, listener);
        }

        public Item(CharSequence text, int color, OnClickListener listener) {
            this.text = text;
            this.listener = listener;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public CharSequence getText() {
            return text;
        }
    }

    public interface OnClickListener {
        void onClick(ListMenu menu);
    }

    public static class Builder {
        /**
         * Rows are made from this list while the constructor runs, so items added after build
         * don't reach an existing menu; each build makes a new menu with every item added so far.
         */
        private List<Item> items = new ArrayList<>();

        public Builder addItems(Item... lt) {
            Collections.addAll(items, lt);
            return this;
        }

        public ListMenu build(Context context) {
            return new ListMenu(context, items);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
