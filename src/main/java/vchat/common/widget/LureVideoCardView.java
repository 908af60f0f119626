package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import vchat.common.R;
import vchat.common.entity.LureCoverUsers;

/**
 * A card playing one cover video of a lure offer, looped. The video is let go when the card
 * leaves the window.
 */
public class LureVideoCardView extends FrameLayout {
    private final LureVideoView videoView;

    public LureVideoCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_lure_video_card, this);
        videoView = findViewById(R.id.video);
    }

    public void setData(LureCoverUsers user) {
        videoView.setVideoUrl(user.getVideoUrl());
        videoView.prepare(true);
    }

    public void onHidden() {
        videoView.destroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onHidden();
    }
}
