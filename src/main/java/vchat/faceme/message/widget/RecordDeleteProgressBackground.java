/*
 * Draws two circles with a shared centre: a faint full-size background disc and a solid disc whose
 * radius grows as progress goes from 0 to 100. The size is read from the width on the first draw.
 * onDraw invalidates itself, so new colour and progress values show on the next frame.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class RecordDeleteProgressBackground extends View {
    public RecordDeleteProgressBackground(Context context) {
        super(context);
        initPaints();
    }

    public RecordDeleteProgressBackground(Context context,
                                          @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RecordDeleteProgressBackground(Context context,
                                          @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {

        // The background is a grey with a low alpha; the progress disc is the same grey, fully
        // opaque, until setColor replaces it.
        bgPaint.setColor(Color.parseColor("#1A999999"));
        bgPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#FF999999"));
        progressPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is cached on the first draw and used for both axes, so later size changes are
        // ignored and drawing assumes a square view.
        if (viewSize == 0) {
            viewSize = getWidth();
        }
        float center = viewSize / 2f;
        canvas.drawCircle(center, center, center, bgPaint);

        // Radius is size / 2.5 + progress / 100 × size / 10. With a size of 100, progress 0 gives
        // 40, 50 gives 45, and 100 gives 50, which matches the background radius.
        canvas.drawCircle(center, center, viewSize / 2.5f + progress / 100f * (viewSize / 10f), progressPaint);

        // Each draw asks for another, so setProgress and setColor take effect without calling
        // invalidate themselves.
        invalidate();

    }

    public void setColor(int color) {
        progressPaint.setColor(color);
    }

    private int viewSize;

    private Paint bgPaint = new Paint();
    private Paint progressPaint = new Paint();

    public void setProgress(int progress) {
        this.progress = progress;

    }

    private int progress;

}
