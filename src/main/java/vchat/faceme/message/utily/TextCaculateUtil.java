package vchat.faceme.message.utily;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text size helpers for views that show a user's name inside a fixed sentence.
 */
public class TextCaculateUtil {
    private static final float MIN_TEXT_SIZE_SP = 10f;

    /**
     * Shrinks the view's text size until the name, drawn in it, is no wider than maxWidth pixels,
     * but not below 10sp. Returns the text size in pixels the view ends with.
     */
    public static float fitTextWidth(TextView textView, String name, String text, int maxWidth) {
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                textView.getResources().getDisplayMetrics());
        Paint paint = new Paint(textView.getPaint());
        float size = textView.getTextSize();
        String measured = name == null ? text : name;
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(measured) > maxWidth) {
            size -= 1f;
            paint.setTextSize(size);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return size;
    }
}
