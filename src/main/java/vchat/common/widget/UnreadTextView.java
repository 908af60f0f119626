/*
 * Turns a count into both the badge's text and its visibility in one call.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * An unread badge. It hides itself at 0 or below and shows "99+" above 99.
 */
public class UnreadTextView extends AppCompatTextView {

    public UnreadTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(int number) {
        if (number <= 0) {
            setVisibility(GONE);
            return;
        }
        // This is needed because an earlier call with 0 or less left the badge gone; for example,
        // 150 shows "99+".
        setVisibility(VISIBLE);
        setText(number > 99 ? "99+" : String.valueOf(number));
    }
}
