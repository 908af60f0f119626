/*
 * Stacks an image, a play button, a spinning progress icon and a percentage label in one frame.
 * The isVideo attribute, read once at creation, decides whether the play button is shown.
 * setProgress then drives the label and the spinner, and for videos it swaps the play button out
 * while progress is shown. Rotation is stopped when the view leaves the window.
 */
package vchat.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.R;

/**
 * 带进度带播放按钮的 ImageView
 */
public class ProcessImageView extends FrameLayout {
    private FaceImageView ivContent;
    private boolean isVideo = false;//是否是视频，默认是图片

    AppCompatImageView ivPlay;
    private ImageView ivProgress;
    private TextView tvProgress;
    private RotateAnimation rotateAnimation;

    public ProcessImageView(Context context) {
        this(context, null);
    }

    public ProcessImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.common_view_image_process, this, true);

        ivContent = (FaceImageView) root.findViewById(R.id.iv_content);
        // When attrs is null, as with the one-argument constructor, the attribute falls back to
        // false and the view behaves as an image.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProcessImageView, defStyleAttr, 0);
        if (ta != null) {
            isVideo = ta.getBoolean(R.styleable.ProcessImageView_isVideo, false);
            ta.recycle();
        }
        ivPlay = (AppCompatImageView) root.findViewById(R.id.iv_play);
        ivProgress = (ImageView) root.findViewById(R.id.iv_progress);
        tvProgress = (TextView) root.findViewById(R.id.tv_progress);

        if (isVideo) {
            ivPlay.setVisibility(VISIBLE);
        } else {
            ivPlay.setVisibility(GONE);
        }

    }

    /**
     * 设置显示进度
     *
     * @param process 0~100 进度
     */
    public void setProgress(int process) {
        // Only values strictly between 0 and 100 show progress. For example, 45 shows "45%" and
        // spins the icon, while 0, 100 or any out-of-range value clears the label and stops the
        // spinner.
        boolean processVisible = process > 0 && process < 100;
        if (processVisible) {
            tvProgress.setText(process + "%");
            startRotation();
        } else {
            tvProgress.setText("");
            stopRotation();
        }
        setProgressVisible(processVisible);

    }

    /**
     * 设置进度是否显示，显示且是视频时会同时隐藏播放按钮
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            // The play button is toggled only when the label's visibility actually changes, so
            // repeated calls with the same state leave the button as it is.
            if (tvProgress.getVisibility() != VISIBLE) {
                tvProgress.setVisibility(VISIBLE);
                if (isVideo) {
                    ivPlay.setVisibility(GONE);
                }
            }
        } else {
            if (tvProgress.getVisibility() != GONE) {
                tvProgress.setVisibility(GONE);
                if (isVideo) {
                    ivPlay.setVisibility(VISIBLE);
                }
            }
        }
    }

    public FaceImageView getIvContent() {
        return ivContent;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRotation();
        super.onDetachedFromWindow();
    }

    /**
     * Replaces the play button's icon; setPlayViewResource does the same.
     */
    public void setPlayImageResource(int playImageResource) {
        ivPlay.setImageResource(playImageResource);
    }

    public void setPlayViewResource(int playImageResource) {
        ivPlay.setImageResource(playImageResource);
    }

    /**
     * 设置进度图标可见性
     */
    public void setProgressIconVisible(boolean visibility) {
        int vs = visibility ? VISIBLE : GONE;
        ivProgress.setVisibility(vs);
    }

    /**
     * Also hides the progress icon and drops the animation, so the next startRotation builds a new
     * one. startRotation does not make the icon visible again; setProgressIconVisible controls
     * that.
     */
    public void stopRotation() {
        if(rotateAnimation != null) {
            rotateAnimation.cancel();
            if(ivProgress != null && ivProgress.getAnimation() != null) {
                ivProgress.clearAnimation();
            }
            rotateAnimation = null;
        }
        if(ivProgress != null) {
            ivProgress.setVisibility(GONE);
        }
    }

    public void startRotation() {
        if(ivProgress != null) {
            if(rotateAnimation == null) {
                // One full turn every 1500 ms around the icon's centre, at constant speed. A
                // repeat count of -1 makes it repeat without end.
                rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration((long)1500);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setRepeatCount(-1);
            }
            // Skips restarting while already running, since setProgress calls this on every update
            // between 1 and 99.
            if(!rotateAnimation.hasStarted()) {
                ivProgress.startAnimation(rotateAnimation);
            }
        }
    }
}
