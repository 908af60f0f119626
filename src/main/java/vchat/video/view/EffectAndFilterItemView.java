/*
 * A list item with an icon and an optional label whose look depends on an integer type. Type 0
 * hides the label and uses circular selected and unselected backgrounds. Any other type shows the
 * label and uses a square selected background and a transparent unselected one. setItemType
 * updates label visibility at once, but a background changes only on the next selected or
 * unselected call.
 */
package vchat.video.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vchat.video.R;

public class EffectAndFilterItemView extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;
    /**
     * Starts at 0, so a new item keeps its label hidden until setItemType is given another value.
     */
    private int itemType = 0;

    public EffectAndFilterItemView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        View rootView = LayoutInflater.from(context).inflate(R.layout.effect_and_filter_item_view, this, true);
        iconView = rootView.findViewById(R.id.item_icon);
        textView = rootView.findViewById(R.id.item_text);
        updateTextVisibility();
    }

    private void updateTextVisibility() {
        if (itemType == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectedBackground() {
        if (itemType == 0) {
            iconView.setBackground(getResources().getDrawable(R.drawable.effect_item_circle_selected));
        } else {
            iconView.setBackground(getResources().getDrawable(R.drawable.effect_item_square_selected));
        }
    }

    public void setUnselectedBackground() {
        if (itemType == 0) {
            iconView.setBackground(getResources().getDrawable(R.drawable.effect_item_circle_unselected));
        } else {
            // A fully transparent colour, which clears the square highlight.
            iconView.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    public void setItemIcon(int resourceId) {
        iconView.setImageDrawable(getResources().getDrawable(resourceId));
    }

    public void setItemText(String text) {
        textView.setText(text);
    }

    public void setItemType(int type) {
        itemType = type;
        updateTextVisibility();
    }

    /**
     * The int goes to TextView's resource-id overload, so it must name a string resource, not a
     * value to print.
     */
    public void setItemText(int type) {
        textView.setText(type);
    }
}
