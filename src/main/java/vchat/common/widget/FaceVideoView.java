package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.imageloader.FaceImageView;

import sdk.android.innoplayer.playercore.InnoMediaPlayer;
import sdk.android.innoplayer.playercore.InnoPlayerListener;
import sdk.android.innoplayer.playercore.view.InnoVideoView;

/**
 * Plays one video (setVideoUrl, then prepare or play) with a cover image over it until the first
 * frame shows. Subclasses decide through the hooks when a prepared video starts by itself
 * (canAutoPlay, isCurrentVisible, isTabActive) and hear the player's events.
 */
public class FaceVideoView extends FrameLayout implements InnoPlayerListener {
    private static final int EVENT_PREPARED = 1002;
    private static final int EVENT_PLAYING = 1003;
    private static final int EVENT_COMPLETE = 1006;
    private static final int EVENT_BUFFERING_BEGIN = 1009;
    private static final int EVENT_BUFFERING_END = 1011;
    private static final int EVENT_FIRST_FRAME = 2001;
    private static final int EVENT_SEEK_FRAME = 2003;
    private static final int EVENT_ERROR = 3000;

    public interface IVideoPlayer {
        void onStart();

        void onPrepared();

        void onComplete();
    }

    protected InnoVideoView videoView;
    protected InnoMediaPlayer player;
    protected FaceImageView coverView;
    protected boolean isPrepared;
    protected boolean isPaused;
    protected boolean isStopped;
    private String videoUrl;
    private boolean loop;
    private float volume = 1f;
    private IVideoPlayer videoPlayerListener;

    public FaceVideoView(@NonNull Context context) {
        this(context, null);
    }

    public FaceVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new InnoVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new FaceImageView(context);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    public void setThumbnail(String url) {
        coverView.load(url);
    }

    public void setVideoPlayerListener(IVideoPlayer listener) {
        videoPlayerListener = listener;
    }

    /**
     * Opens the video set with setVideoUrl in a new player. Once prepared it starts by itself
     * when canAutoPlay, isCurrentVisible and isTabActive all agree.
     */
    public void prepare(boolean loop) {
        release();
        this.loop = loop;
        isStopped = false;
        coverView.setVisibility(View.VISIBLE);
        videoView.setRenderMode(getViewType());
        player = new InnoMediaPlayer(getContext());
        player.setLooping(isLoopEnabled());
        player.setVolume(volume);
        player.setPlayerView(videoView);
        player.setPlayListener(this);
        player.setVideoPath(videoUrl);
    }

    /**
     * Opens the video and starts it as soon as it is prepared.
     */
    public void play(boolean loop) {
        prepare(loop);
        startPlay();
    }

    /**
     * Plays the video again from its start.
     */
    public void restart(boolean loop) {
        stop();
        play(loop);
    }

    public void startPlay() {
        if (player != null) {
            isPaused = false;
            isStopped = false;
            player.startPlay();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            isPaused = true;
        }
    }

    public void resume() {
        if (isPaused && player != null) {
            isPaused = false;
            player.startPlay();
        }
    }

    /**
     * Lets the decoder go and shows the cover again; play or restart open the video anew.
     */
    public void stop() {
        if (player != null) {
            player.stopPlay();
        }
        isPrepared = false;
        isPaused = false;
        isStopped = true;
        coverView.setVisibility(View.VISIBLE);
    }

    public void release() {
        if (player != null) {
            player.destroy();
            player = null;
        }
        isPrepared = false;
        isPaused = false;
    }

    /**
     * release, and no more events reach the listener.
     */
    public void destroy() {
        release();
        videoPlayerListener = null;
    }

    public void onPause() {
        pause();
    }

    public void onResume() {
        resume();
    }

    public void onStop() {
        stop();
    }

    public void onDestroy() {
        destroy();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * 0 is silent, 1 full.
     */
    public void setAudioVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public boolean canAutoPlay() {
        return true;
    }

    public boolean isCurrentVisible() {
        return true;
    }

    public boolean isTabActive() {
        return true;
    }

    /**
     * The render mode of the video view: 0 keeps the whole video inside the view, 1 fills the view.
     */
    protected int getViewType() {
        return 0;
    }

    protected boolean isLoopEnabled() {
        return loop;
    }

    protected void onPrepared() {
        onPrepareListener();
        if (canAutoPlay() && isCurrentVisible() && isTabActive()) {
            startPlay();
        }
    }

    protected void onPrepareListener() {
    }

    /**
     * The player's size is known from here on.
     */
    protected void onVideoSizeChanged() {
    }

    protected void onPlayStart() {
    }

    protected void onPlayEnd() {
    }

    /**
     * Buffering began or ended, or a frame after a seek was shown.
     */
    protected void onVideoInfo(int what, int extra, int value) {
    }

    public void onError(int what, int extra, int errorCode) {
    }

    @Override
    public void onPlayerEvent(int what, int arg1, int arg2) {
        switch (what) {
            case EVENT_PREPARED:
                isPrepared = true;
                onVideoSizeChanged();
                if (videoPlayerListener != null) {
                    videoPlayerListener.onPrepared();
                }
                onPrepared();
                break;
            case EVENT_PLAYING:
                onPlayStart();
                if (videoPlayerListener != null) {
                    videoPlayerListener.onStart();
                }
                break;
            case EVENT_FIRST_FRAME:
                coverView.setVisibility(View.GONE);
                break;
            case EVENT_COMPLETE:
                onPlayEnd();
                if (videoPlayerListener != null) {
                    videoPlayerListener.onComplete();
                }
                break;
            case EVENT_BUFFERING_BEGIN:
            case EVENT_BUFFERING_END:
            case EVENT_SEEK_FRAME:
                onVideoInfo(what, arg1, arg2);
                break;
            case EVENT_ERROR:
                onError(what, arg1, arg2);
                break;
            default:
                break;
        }
    }
}
