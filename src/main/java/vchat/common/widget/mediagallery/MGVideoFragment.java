/*
 * Gallery page for a video. In thumbnail mode it only shows a cropped thumbnail whose taps reach
 * the callback once the image has loaded. In full mode it builds a player bound to the video view,
 * prepares the video at once, and runs a small state machine. togglePlayback picks pause, resume
 * or a fresh start from player.isPlaying() and the paused flag, while player events hide the
 * thumbnail and loading indicator or reset to the start. Leaving the page, pausing the fragment or
 * finishing the clip returns to a prepared, stopped state, and destroying the view releases the
 * player.
 */
package vchat.common.widget.mediagallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.imageloader.OnImageLoadedListener;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import rx.Subscriber;

import sdk.android.innoplayer.playercore.InnoMediaPlayer;
import sdk.android.innoplayer.playercore.InnoPlayerListener;
import sdk.android.innoplayer.playercore.view.InnoVideoView;

import vchat.common.R;

public class MGVideoFragment extends BaseMgFragment {
    /**
     * Timer that hides the play button; pausing, resetting, starting a new countdown and
     * destroying the view each unsubscribe the previous one, so an older timer cannot hide the
     * button later.
     */
    Subscriber countDownSubscription;

    FaceImageView thumbnail;
    AppCompatImageView playButton;
    boolean thumbnailLoaded = false;
    /**
     * Separates a paused clip, which a tap resumes, from a stopped one, which a tap starts over
     * with the loading indicator.
     */
    boolean paused = false;

    InnoVideoView videoView;
    /**
     * Created only in full mode and null in thumbnail mode, which is why the lifecycle hooks check
     * thumbnailMode before touching it.
     */
    InnoMediaPlayer player;
    View foregroundLayout;
    LottieAnimationView loadingView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mg_video;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        LogUtil.info("alex_player", "current pos:" + position);
        LogUtil.info("alex_player", "isVisibleToUser :" + isVisibleToUser);

        // When a full-mode page leaves view, a playing clip is paused and any other clip is reset
        // to the start; this uses player, which initViews creates.
        if (!thumbnailMode) {
            if (!isVisibleToUser) {
                if (player.isPlaying()) {
                    pausePlayback();
                } else {
                    stopPlayback();
                }
            }
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        thumbnail = view.findViewById(R.id.thumbnail);
        playButton = view.findViewById(R.id.video_play_btn);
        videoView = view.findViewById(R.id.video_view);
        foregroundLayout = view.findViewById(R.id.forground_layout);
        loadingView = view.findViewById(R.id.loading_view);

        if (thumbnailMode) {
            thumbnail.scaleType(ImageView.ScaleType.CENTER_CROP)
                    .placeholder(new ColorDrawable(0xFFF5F5F5))
                    .listener(new OnImageLoadedListener() {
                        @Override
                        public void onLoadSuccess(int width, int height) {
                            LogUtil.debug("alex_mgvideo", "set img success");
                            thumbnailLoaded = true;
                        }

                        @Override
                        public void onLoadFailed(Throwable throwable) {
                            LogUtil.debug("alex_mgvideo", "set img failed");
                            thumbnailLoaded = false;
                        }
                    })
                    .load(mediaInfo.getThumbnail());
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thumbnailLoaded && callback != null) {
                        callback.onItemClick(position);
                    }
                }
            });
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thumbnailLoaded && callback != null) {
                        callback.onItemClick(position);
                    }
                }
            });
        } else {
            videoView.setVisibility(View.VISIBLE);
            // The loading animation is drawn at half size from a bundled asset and repeats until
            // cancelled.
            loadingView.setScale(0.5f);
            loadingView.setAnimation("pulltorefresh_animation.json");
            loadingView.setRepeatCount(-1);

            player = new InnoMediaPlayer(KlCore.getContext());
            player.enableHardwareDecode(false);
            videoView.setRenderMode(0);
            // The view is attached and the listener installed before the path is set and
            // preparation starts.
            player.setPlayerView(videoView);
            setupPlayerListener();

            // The transparent foreground is made visible so that taps over the video land on it
            // and close the activity.
            foregroundLayout.setVisibility(View.VISIBLE);
            foregroundLayout.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.common_transparent));
            playButton.setVisibility(View.VISIBLE);
            // The thumbnail covers the video until event 2001 hides it.
            thumbnail.load(mediaInfo.getThumbnail());

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });

            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            foregroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            // The play button stays visible while the clip is only prepared.
            setControlsVisible(true);
            videoView.setKeepScreenOn(true);

            player.setVideoPath(mediaInfo.getVideoUrl());
            // Preparing at once means the first press of play only has to call startPlay.
            player.prepareForPlay();
        }
    }

    /**
     * Example: the first press, with nothing playing and not paused, starts from the beginning and
     * shows the loading indicator; a second press while playing pauses; a third resumes and starts
     * the hide countdown.
     */
    private void togglePlayback() {
        if (player.isPlaying()) {
            pausePlayback();
        } else if (paused) {
            resumePlayback();
        } else {
            startPlaybackFromStart();
            // The loading indicator appears only on a fresh start, and the first-frame event or a
            // pause hides it.
            showLoading();
        }
    }

    private void showLoading() {
        loadingView.playAnimation();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The controls are hidden at once here, unlike resumePlayback, which leaves them up until the
     * countdown ends.
     */
    private void startPlaybackFromStart() {
        paused = false;
        setControlsVisible(false);
        playButton.setImageResource(R.mipmap.ic_video_stop);
        player.startPlay();
    }

    private void hideLoading() {
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void setControlsVisible(boolean visible) {
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // hides the play button three seconds after playback resumes
    private void startCountDown() {
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
        }
        countDownSubscription =
                RxTools.countDown(3, new RxTools.IRxCountDown() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onTick(int seconds) {
                    }

                    @Override
                    public void onComplete() {
                        setControlsVisible(false);
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * Public entry used by the page-visibility hook, onPause and the error event; it always goes
     * through resetPlayback.
     */
    public void stopPlayback() {
        resetPlayback();
    }

    public void pausePlayback() {
        // Does nothing unless the player is playing, so paused is set only for a clip that was
        // actually running.
        if (player.isPlaying()) {
            paused = true;

            if (countDownSubscription != null) {
                countDownSubscription.unsubscribe();
            }
            // Brings back the play image and the button, and stops any pending countdown so it
            // cannot hide them again.
            playButton.setImageResource(R.mipmap.media_gallery_video_btn);
            setControlsVisible(true);
            player.pause();
            hideLoading();
        }
    }

    /**
     * Reached only from togglePlayback while paused; it switches to the stop icon and restarts the
     * countdown, so the button disappears three seconds later unless paused first.
     */
    private void resumePlayback() {
        paused = false;
        playButton.setImageResource(R.mipmap.ic_video_stop);
        player.startPlay();

        startCountDown();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Full mode resets rather than pauses, so returning to the page shows the thumbnail and
        // play button again.
        if (!thumbnailMode) {
            stopPlayback();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only full mode owns a player and a countdown; the countdown is unsubscribed as well, so
        // its completion cannot touch the released views.
        if (!thumbnailMode) {
            if (player != null) {
                player.destroy();
            }
            if (countDownSubscription != null) {
                countDownSubscription.unsubscribe();
            }
        }
    }

    /**
     * Rewinds and prepares the same video again so the next press starts fresh, then restores the
     * thumbnail, play icon and visible button and hides the loading indicator; clearing paused
     * sends the next toggle down the start-from-beginning path.
     */
    private void resetPlayback() {
        paused = false;
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
        }
        player.stopPlay();
        player.seekTo(0, 0);
        player.setVideoPath(mediaInfo.getVideoUrl());
        player.prepareForPlay();
        thumbnail.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.mipmap.media_gallery_video_btn);
        setControlsVisible(true);
        hideLoading();
    }

    private void setupPlayerListener() {
        player.setPlayListener(new InnoPlayerListener() {
            @Override
            public void onPlayerEvent(int what, int msg1, int msg2) {
                // Event 2001 hides the thumbnail and loading indicator, 3000 and 1006 both end in
                // resetPlayback, 1009 shows the loading indicator and hides the controls, and 1011
                // hides the loading indicator; the other listed codes only log or do nothing.
                switch (what) {
                    case 1008:
                        break;
                    case 2003:
                        LogUtil.debug("alex_player", "seek frame display");
                        break;
                    case 2001:
                        LogUtil.debug("alex_player", "显示第一帧了");
                        // 隐藏背景图
                        thumbnail.setVisibility(View.GONE);
                        hideLoading();
                        break;
                    case 1003:
                        LogUtil.debug("alex_player", "play back");
                        break;
                    case 1001:
                        LogUtil.debug("alex_player", "prepareing");
                        break;
                    case 1002:
                        LogUtil.debug("alex_player", "prepared");
                        break;
                    case 3000:
                        LogUtil.debug("alex_player", "error");
                        // stopPlayback leaves the page prepared and ready for another try from the
                        // start.
                        stopPlayback();
                        break;
                    case 1006:
                        LogUtil.debug("alex_player", "complete");
                        resetPlayback();
                        break;
                    case 1007:
                        break;
                    case 1010:
                        LogUtil.debug("alex_player", "buffering");
                        break;
                    case 1009:
                        LogUtil.debug("alex_player", "buffering begin");
                        showLoading();
                        setControlsVisible(false);
                        break;
                    case 1011:
                        LogUtil.debug("alex_player", "buffering end");
                        // 隐藏缓冲图标
                        hideLoading();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
