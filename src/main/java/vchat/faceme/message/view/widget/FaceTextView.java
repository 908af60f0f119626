/*
 * A text view with the same styleMode drawing styles as FaceEditText. Here modes 2 and 3 draw
 * their StaticLayout shifted down by textOffsetY, the mode 3 shadow is offset 4 dp, and mode 1
 * adds no shadow. Modes 2 and 3 bypass the normal text draw and need colors and tileMode set
 * first.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.kevin.core.utils.DensityUtil;

public class FaceTextView extends AppCompatTextView {
    private LinearGradient gradient;
    private Shader.TileMode tileMode;
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private int styleMode = 1;
    private int[] colors;
    private float[] positions;
    private int shadowRadius;
    private int shadowColor;
    private int shadowOffset = 0;
    /**
     * Half of 12 dp, so a 6 dp downward shift applied in modes 2 and 3.
     */
    private int textOffsetY;

    public FaceTextView(Context context) {
        super(context);
        initSizes(context);
    }

    public FaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes(context);
    }

    public FaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes(context);
    }

    private void initSizes(Context context) {
        textOffsetY = DensityUtil.dpToPx(context, 12) / 2;
        shadowOffset = DensityUtil.dpToPx(context, 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        if (styleMode == 1) {
            super.onDraw(canvas);
        } else if (styleMode == 2) {
            // A horizontal gradient over the measured width; the raw string is laid out centered
            // in that width, and spans and padding are ignored.
            gradient = new LinearGradient(0, 0, measuredWidth, 0, colors, positions, tileMode);
            TextPaint paint = new TextPaint(getPaint());
            paint.setShader(gradient);
            StaticLayout layout = new StaticLayout(getText().toString(), paint, measuredWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            canvas.save();
            // The save, translate and restore keep the downward shift out of anything drawn later
            // on this canvas.
            canvas.translate(0, textOffsetY);
            layout.draw(canvas);
            canvas.restore();
        } else if (styleMode == 3) {
            TextPaint paint = new TextPaint(getPaint());
            // Shadow pass: the text with a near-zero-blur shadow 4 dp right and down. The gradient
            // pass then covers the text itself.
            paint.setShadowLayer(0.01f, shadowOffset, shadowOffset, 0xff7834dc);
            StaticLayout layout = new StaticLayout(getText().toString(), paint, measuredWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            // The translation is undone only after both passes, so the gradient pass below lands on
            // the same shifted origin, over the shadow pass.
            canvas.save();
            canvas.translate(0, textOffsetY);
            layout.draw(canvas);

            // A vertical gradient over the measured height. It starts at the shifted origin, 6 dp
            // below the view's top.
            gradient = new LinearGradient(0, 0, 0, measuredHeight, colors, positions, tileMode);
            TextPaint sPaint = new TextPaint(getPaint());
            sPaint.setShader(gradient);
            StaticLayout sLayout = new StaticLayout(getText().toString(), sPaint, measuredWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            sLayout.draw(canvas);
            canvas.restore();
        } else if (styleMode == 4) {
            // The shadow is set on the view itself, so it is cleared when switching away from
            // mode 4.
            setShadowLayer(shadowRadius, 0, 0, shadowColor);
            super.onDraw(canvas);
        } else {
            // Other modes draw normally. No shadow is cleared here, so only setStyleMode removes
            // one.
            super.onDraw(canvas);
        }
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setMode(Shader.TileMode tileMode) {
        this.tileMode = tileMode;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setStyleMode(int styleMode) {
        if (this.styleMode == 4 && styleMode != 4) {
            setShadowLayer(0, 0, 0, 0);
        }
        this.styleMode = styleMode;
    }

}
