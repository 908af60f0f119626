/*
 * A ring view that draws a full track circle and, over it, a clockwise arc from twelve o'clock
 * whose sweep is progress divided by totalProgress. CameraButton feeds it progress, colors and a
 * scale. setScale thins the stroke as the view grows, so the on-screen line width stays near 5 dp.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;

import vchat.faceme.message.R;

public class CircleProgressBar extends View {
    /**
     * Field initializers run after the super constructor returns, so getContext() is already set
     * here.
     */
    private int trackColor = ContextCompat.getColor(getContext(), R.color.common_white);
    private int progressColor = ContextCompat.getColor(getContext(), R.color.common_progress_red);
    private float progress = 0.0f;
    private float totalProgress;
    private float strokeWidth = SizeUtils.dp2px(5);
    private RectF arcBounds;
    private Paint trackPaint;
    private Paint progressPaint;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void setColors(int trackColor, int progressColor) {
        this.trackColor = trackColor;
        trackPaint.setColor(this.trackColor);

        this.progressColor = progressColor;
        progressPaint.setColor(this.progressColor);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built once on the first draw and inset by half the stroke so the line stays inside the
        // view. It is not rebuilt when the size or stroke width changes later.
        if (arcBounds == null) {
            arcBounds = new RectF(strokeWidth / 2, strokeWidth / 2,
                    getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        }

        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        canvas.save();
        if (progress > 0 && totalProgress > 0) {
            // Example: progress 5 of 10 gives a sweep of 1 + 180 = 181 degrees starting at -90,
            // the top. Nothing is drawn while either value is zero or below.
            canvas.drawArc(arcBounds, -90, 1 + 360 * (progress / totalProgress), false, progressPaint);
        }
        canvas.restore();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTotalProgress(float totalProgress) {
        this.totalProgress = totalProgress;
        // Redraws the existing progress against the new total.
        setProgress(this.progress);
    }


    private void initPaints() {
        if (trackPaint == null) {
            trackPaint = new Paint();
        }
        trackPaint.setAntiAlias(true);
        trackPaint.setDither(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);
        if (progressPaint == null) {
            progressPaint = new Paint();
        }
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    public void setScale(float scaleX, float scaleY) {
        // Dividing by the scale cancels the view scaling: at 1.2 the stroke becomes 5 dp / 1.2,
        // which shows as 5 dp once scaled. scaleX is used for both axes.
        strokeWidth = SizeUtils.dp2px(5) / scaleX;
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        setScaleY(scaleX);
        setScaleX(scaleX);
        invalidate();
    }
}
