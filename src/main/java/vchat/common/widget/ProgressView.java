/*
 * Draws a horizontal progress bar: a translucent rounded background fills the view, and inside it
 * sits a rounded bar filled with a tiled bitmap whose width follows a 0..1 progress value. The
 * height is fixed at 22 dp, with a 16 dp bar centred in it. onMeasure and every progress change
 * recompute the bar's rectangle before a redraw. setProgress can jump to a value or animate to it
 * over 100 ms, and a running animation is cancelled by a new value or on detach.
 */
package vchat.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.DensityUtil;

import vchat.common.R;

public class ProgressView extends View implements ValueAnimator.AnimatorUpdateListener {
    private int viewHeight = DensityUtil.dpToPx(KlCore.getContext(), 22);
    private int barHeight = DensityUtil.dpToPx(KlCore.getContext(), 16);
    /**
     * Gap between the bar and the background edges. At density 2, viewHeight is 44 and barHeight
     * is 32, so barOffset is 22 - 16 = 6 px.
     */
    private int barOffset = viewHeight / 2 - barHeight / 2;
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bgRect = new RectF();
    private RectF progressRect = new RectF();

    private ValueAnimator animator;

    private float progress = 0;

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0x336656F5);

        // The cast requires the progress_bar resource to be a bitmap. The scale makes one tile
        // exactly barHeight tall, and the shader repeats it along both axes.
        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.progress_bar);
        float scale = barHeight * 1.0f / drawable.getBitmap().getHeight();
        bgPaint.setColor(0x336656F5);
        Matrix matrix = new Matrix();
        BitmapShader shader = new BitmapShader(drawable.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);

        progressPaint.setShader(shader);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is always forced to viewHeight, whatever the parent asks for.
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));

        bgRect.right = getMeasuredWidth();
        bgRect.bottom = getMeasuredHeight();
        updateProgressRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(bgRect, viewHeight, viewHeight, bgPaint);
        // The bar rectangle is laid out from y = 0, so the canvas is shifted down by barOffset to
        // centre it and shifted back afterwards.
        canvas.translate(0, barOffset);
        canvas.drawRoundRect(progressRect, barHeight, barHeight, progressPaint);
        canvas.translate(0, -barOffset);
    }

    private void updateProgressRect() {
        progressRect.left = barOffset;
        progressRect.top = 0;
        progressRect.bottom = progressRect.top + barHeight;
        int space = barOffset * 2;
        // The bar is inset by barOffset on both sides. With width 300, barOffset 6 and progress
        // 0.5: right = 6 + 288 * 0.5 = 150.
        progressRect.right = progressRect.left + (getMeasuredWidth() - space) * progress;
    }

    public void setProgress(@FloatRange(from = 0f, to = 1f) float progress, boolean animate) {
        // Compares against the value now shown, which during an animation is the intermediate
        // value, not the target.
        if (this.progress == progress) return;
        if (animate) {
            cancelAnimation();
            animator = ValueAnimator.ofFloat(this.progress, progress);
            animator.addUpdateListener(this);
            animator.setDuration(100);
            animator.start();
        } else {
            // Cancelling first stops a running animator from overwriting the new value on its next
            // frame.
            cancelAnimation();
            this.progress = progress;
            updateProgressRect();
            invalidate();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame stores the value, resizes the bar and redraws.
        this.progress = (float) animation.getAnimatedValue();
        updateProgressRect();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }
}
