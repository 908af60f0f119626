/*
 * A FrameLayout that can fix its height from its width using an aspect ratio (width divided by
 * height), set from an XML attribute or from setAspectRatio. When the ratio is positive, both
 * dimensions are measured exactly; otherwise measuring falls back to the normal FrameLayout
 * behavior.
 */
package vchat.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import vchat.common.R;

public class BFrameLayout extends FrameLayout {
    /**
     * -1 or any value that is not positive turns the ratio sizing off.
     */
    private float aspectRatio = -1f;

    public BFrameLayout(Context context) {
        this(context, null);
    }

    public BFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // attrs is null when the view is built from code, and the ratio then stays at -1. recycle
        // hands the TypedArray back for reuse.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BFrameLayout, 0, 0);
            setAspectRatio(a.getFloat(R.styleable.BFrameLayout_aspectRatio, -1f));
            a.recycle();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            // Example: with width 300 and ratio 1.5, the height is 300 / 1.5 = 200, and children
            // are measured against a fixed 300x200 box. The width is taken from the spec size
            // whatever its mode is.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / aspectRatio);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }

    public void setAspectRatio(float aspectRatio) {
        // Relayout is requested only when the value actually changes.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
