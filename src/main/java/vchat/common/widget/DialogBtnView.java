/*
 * Inflates the icon-and-text layout into this LinearLayout and keeps its ImageView and TextView;
 * each setter then changes one thing, text, icon, background, text size or colour, and they can be
 * called in any order after construction.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import vchat.common.R;

/**
 * A dialog button: an optional icon before its text, on a background that can be swapped.
 */
public class DialogBtnView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public DialogBtnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_dialog_btn_view, this);
        iconView = findViewById(R.id.btn_icon);
        textView = findViewById(R.id.btn_text);
    }

    public void setBtnText(CharSequence text) {
        textView.setText(text);
    }

    public void setBtnIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
        // The icon is made visible here and no method hides it again, so once set it stays until
        // replaced.
        iconView.setVisibility(View.VISIBLE);
    }

    public void setBtnBackground(@DrawableRes int resId) {
        // Sets the background of the whole layout, not of the text view.
        setBackgroundResource(resId);
    }

    /**
     * Size in sp.
     */
    public void setBtnTextSize(int size) {
        // Sp follows the user's font scale: 14 at density 2 and font scale 1.15 gives 14 × 2 ×
        // 1.15 ≈ 32 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setBtnTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }
}
