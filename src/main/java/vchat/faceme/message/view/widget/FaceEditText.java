/*
 * An edit text that picks a drawing style from styleMode on each onDraw. Mode 1, mode 4 and any
 * unknown value set or clear a shadow on the view and then let the normal draw run. Modes 2 and 3
 * skip the normal draw and paint the text themselves through a centered StaticLayout whose
 * gradient shader uses colors, positions and tileMode, so those must be set before such a draw.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.kevin.core.utils.DensityUtil;

public class FaceEditText extends AppCompatEditText {
    private LinearGradient gradient;
    private Shader.TileMode tileMode;
    private int[] colors;
    private float[] positions;
    private int shadowColor;
    private int shadowRadius;
    private int shadowOffset = 0;
    private int defaultShadowRadius = 0;
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private int styleMode = 1;

    public FaceEditText(Context context) {
        super(context);
        initSizes(context);
    }

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes(context);
    }

    public FaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes(context);
    }

    private void initSizes(Context context) {
        // Offset of the mode 3 shadow pass and radius of the default mode 1 shadow, both converted
        // from dp to pixels.
        shadowOffset = DensityUtil.dpToPx(context, 3);
        defaultShadowRadius = DensityUtil.dpToPx(context, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        if (styleMode == 1) {
            // This is set on the view itself, so it stays after leaving mode 1 until mode 4
            // replaces it or the fallback branch clears it.
            setShadowLayer(defaultShadowRadius, 0, 0, Color.parseColor("#000000"));
            super.onDraw(canvas);
        } else if (styleMode == 2) {
            // The gradient runs left to right across the measured width. The raw string is laid
            // out at the canvas origin, so spans and padding are not applied, and with
            // super.onDraw skipped the cursor and hint are not drawn.
            gradient = new LinearGradient(0, 0, measuredWidth, 0, colors, positions, tileMode);
            TextPaint paint = new TextPaint(getPaint());
            paint.setShader(gradient);
            StaticLayout layout = new StaticLayout(getText().toString(), paint, measuredWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            layout.draw(canvas);
        } else if (styleMode == 3) {
            TextPaint paint = new TextPaint(getPaint());
            // First pass: the text with a sharp shadow shifted 3 dp right and down. The gradient
            // pass then draws over the text at the same origin, so the shifted shadow shows beside
            // it.
            paint.setShadowLayer(0.01f, shadowOffset, shadowOffset, 0xff7834dc);
            StaticLayout layout = new StaticLayout(getText().toString(), paint, measuredWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            layout.draw(canvas);

            canvas.save();

            // Unlike mode 2, this gradient runs top to bottom across the measured height.
            gradient = new LinearGradient(0, 0, 0, measuredHeight, colors, positions, tileMode);
            TextPaint sPaint = new TextPaint(getPaint());
            sPaint.setShader(gradient);
            StaticLayout sLayout = new StaticLayout(getText().toString(), sPaint, measuredWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            sLayout.draw(canvas);
            canvas.restore();
        } else if (styleMode == 4) {
            setShadowLayer(shadowRadius, 0, 0, shadowColor);
            super.onDraw(canvas);
        } else {
            // Any other mode removes a shadow left by mode 1 or mode 4.
            if (getShadowRadius() != 0) {
                setShadowLayer(0, 0, 0, 0);
            }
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
        this.styleMode = styleMode;

        if (styleMode == 2) {
            // With positions null, LinearGradient spreads the colors evenly; a later setPositions
            // call restores custom stops.
            positions = null;
        }
    }
}
