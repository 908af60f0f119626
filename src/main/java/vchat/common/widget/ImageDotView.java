/*
 * An icon with a dot that is visible only while the view is selected. It inflates a layout holding
 * the image and the dot, and the setSelected override drives the dot's visibility.
 */
package vchat.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import vchat.common.R;

public class ImageDotView extends LinearLayout {

    private AppCompatImageView image;
    private AppCompatImageView dot;

    /**
     * This constructor reads no attributes, so the image stays empty until setImageView is called.
     */
    public ImageDotView(Context context) {
        super(context);
        inflateLayout(context);
    }


    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_image_dot_view, this);
        image = (AppCompatImageView) findViewById(R.id.image);
        dot = (AppCompatImageView) findViewById(R.id.dot);
    }

    public void setImageView(@DrawableRes int resId) {
        image.setImageResource(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setDotVisible(selected);
    }

    public ImageDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Inflation must come first, since the image field is needed below.
        inflateLayout(context);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageDotView);
        // Null when the src attribute is absent, which leaves the image blank.
        Drawable drawable = array.getDrawable(R.styleable.ImageDotView_src);
        array.recycle();
        image.setImageDrawable(drawable);
    }

    public ImageDotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void setDotVisible(boolean visible) {
        // INVISIBLE keeps the dot's space, so selecting the view doesn't shift the layout.
        dot.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
