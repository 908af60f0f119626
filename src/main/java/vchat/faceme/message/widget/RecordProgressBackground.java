/*
 * Draws a round record indicator: a full circle in a faint color and, over it, a solid circle
 * whose radius grows with a progress value from 0 to 100. The host sets progress and color, and
 * each draw schedules the next, so new values show on a later frame without the setters redrawing.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class RecordProgressBackground extends View {


    private Paint bgPaint = new Paint();
    private Paint progressPaint = new Paint();
    private int size;
    private int progress;//当前进度0-100;

    public RecordProgressBackground(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        bgPaint.setColor(Color.parseColor("#1A546DFF"));
        bgPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#FF546DFF"));
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The diameter is taken from the width on the first draw and kept after that, and both
        // centre coordinates use it.
        if (size == 0) {
            size = getWidth();
        }
        // The inner radius runs from size/2.5 to size/2 as progress goes from 0 to 100. With size
        // 100 and progress 50 it is 40 + 0.5 × 10 = 45, and at 100 it covers the background
        // circle.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint);
        //progress最大100
        //size非固定值
        canvas.drawCircle(size / 2f, size / 2f, size / 2.5f + (progress / 100f * (size / 10f)), progressPaint);
        // Asks for another draw each time, which is how a progress value set without invalidate
        // reaches the screen.
        invalidate();
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public RecordProgressBackground(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RecordProgressBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
