/*
 * Frame that stacks a RecordDeleteProgressBackground under a looping Lottie animation. It passes
 * colour and progress on to the background and runs the animation only while visible. All
 * constructors lead to initView, which inflates the layout. bindViews then looks up both children
 * and loads voice.json with infinite repeat.
 */
package vchat.faceme.message.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import vchat.faceme.message.R;

public class RecordDeleteProgressView extends FrameLayout {
    public RecordDeleteProgressView(@NonNull Context context) {
        this(context, null);
    }

    public RecordDeleteProgressView(@NonNull Context context,
                                    @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordDeleteProgressView(@NonNull Context context,
                                    @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_record_delete_progress, this);
        bindViews();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // changedView may be this view or one of its ancestors, and the animation follows
        // whichever visibility change is reported. Pausing keeps the current frame, so a later
        // play carries on from there.
        if (visibility == View.VISIBLE) {
            lottieView.playAnimation();
        } else {
            lottieView.pauseAnimation();
        }
    }

    public void setColor(int color) {
        progressBackground.setColor(color);
    }

    public void setProgress(int progress) {
        progressBackground.setProgress(progress);
    }

    /**
     * Must run after inflation, since both lookups search the inflated children, and the casts
     * fail if the layout holds other view types under these ids.
     */
    private void bindViews() {
        progressBackground = (RecordDeleteProgressBackground) findViewById(R.id.record_progress_background);
        lottieView = (LottieAnimationView) findViewById(R.id.lottie_view);
        lottieView.setAnimation("voice.json");
        lottieView.setRepeatCount(ValueAnimator.INFINITE);
    }

    private RecordDeleteProgressBackground progressBackground;
    private LottieAnimationView lottieView;
}
