/*
 * Builds a record widget by inflating a layout that holds a RecordProgressBackground and a Lottie
 * animation. It forwards color and progress to the background and plays the looping animation only
 * while the view is visible. The two shorter constructors chain to the three-argument one, so
 * inflating and binding happen once per instance.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import vchat.faceme.message.R;

public class RecordProgressView extends FrameLayout {


    private LottieAnimationView lottieView;
    private RecordProgressBackground progressBackground;

    public RecordProgressView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_record_progress, this);
        bindViews();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Also runs when an ancestor's visibility changes. VISIBLE plays, and every other
        // state pauses.
        if (visibility == VISIBLE) {
            lottieView.playAnimation();
        } else {
            lottieView.pauseAnimation();
        }
    }

    /**
     * Passes the color straight through, and the background picks it up on its next self-scheduled
     * draw.
     */
    public void setColor(int color) {
        progressBackground.setColor(color);
    }

    /**
     * Passes the progress straight through, so the 0–100 range rule of the background applies here
     * too.
     */
    public void setProgress(int progress) {
        progressBackground.setProgress(progress);
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void bindViews() {
        progressBackground = findViewById(R.id.record_progress_background);
        lottieView = findViewById(R.id.lottie_view);
        // Loads the animation from this asset file and repeats it without end, since a repeat
        // count of -1 means infinite. The visibility callback starts and pauses it.
        lottieView.setAnimation("voice.json");
        lottieView.setRepeatCount(-1);
    }
}
