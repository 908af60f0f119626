package vchat.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.kevin.core.utils.DensityUtil;

/**
 * A layout that draws a white rounded rectangle the size of its content, with a soft shadow. The
 * shadow needs room: the layout keeps a padding of the shadow's radius on every side.
 */
public class ShadowLayout extends RelativeLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shadowRect = new RectF();
    private final float shadowRadius;
    private final float cornerRadius;

    public ShadowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shadowRadius = DensityUtil.dpToPx(context, 4f);
        cornerRadius = DensityUtil.dpToPx(context, 24f);
        shadowPaint.setColor(0xFFFFFFFF);
        shadowPaint.setShadowLayer(shadowRadius, 0, shadowRadius / 2, 0x33000000);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        int padding = (int) shadowRadius;
        setPadding(padding, padding, padding, padding);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        shadowRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        super.onDraw(canvas);
    }
}
