/*
 * A frame that shows a 160dp image centered inside it and consumes every touch that reaches it, so
 * views underneath get none of those touches.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.utils.DensityUtil;

import vchat.faceme.message.R;

public class SayHiWidget extends FrameLayout {

    ImageView imageView;
    int size;

    public SayHiWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setSayhelloAnimationListener(ISayhelloAnimation listener) {
    }

    private void initView(Context context) {
        imageView = new ImageView(context);
        imageView.setBackgroundResource(R.mipmap.conversation_say_hi_anim);
        // The image is fixed at 160dp whatever the frame's own size, and the center gravity keeps
        // it in the middle.
        size = DensityUtil.dpToPx(context, 160.0F);
        int mask = DensityUtil.dpToPx(getContext(), 40.0F);
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        addView(imageView, params);
    }

    public SayHiWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returning true claims the whole gesture, so taps stop here and do not reach views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public interface ISayhelloAnimation {

    }

}
