/*
 * Shows one video message as a page of the media pager. initViews reads the bean and auto-play
 * flag, moves the close and mute buttons below the status bar, wires the listeners and schedules
 * hiding the controls after 2 s. playVideo picks a source in this order: a non-empty local file,
 * an earlier download of an http url, a new download, or any other mediaUrl played as is. A new
 * download spins the play button and reports the path back to VideoPlayerActivity by page
 * position. Touches show the controls and restart the 2 s timer. The activity calls pauseVideo and
 * cancelHideCallbacks when the page is left, and onDestroy releases the player.
 */
package vchat.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.kevin.core.imageloader.FaceImageView;

import java.io.File;

import vchat.common.base.view.BaseFragmentOlder;
import vchat.common.im.MessageFileDownloadManager;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.util.ImageLoaderUtil;
import vchat.common.util.SavePathUtils;
import vchat.common.widget.CommonToast;
import vchat.common.widget.FaceVideoView;

/**
 * @desc   视频预览
 */
public class VideoFragment extends BaseFragmentOlder {
    private FaceImageView imageView;
    private VideoPlayerBean playerBean;
    /**
     * Read from the "current" argument; VideoPlayerActivity sets it true only for the start page.
     */
    private boolean autoPlay;
    private FaceVideoView videoView;
    private AppCompatImageView playButton;
    private AppCompatImageView saveButton;
    /**
     * Visible only when setSilenceVisible(true) ran before the views were built; tapping it hides
     * it and sets full volume.
     */
    private AppCompatImageView silenceButton;
    private AppCompatImageView closeButton;
    /**
     * This handler is static, so every VideoFragment shares it. cancelHideCallbacks removes only
     * this fragment's hide task.
     */
    private static Handler uiHandler = new Handler();

    /**
     * Read once, in bindListeners, so a later change has no effect on views already built.
     */
    private boolean silenceVisible = false;

    /**
     * One Runnable per fragment, so removeCallbacks can find the exact task that was posted;
     * onDestroy clears it only after cancelling.
     */
    private Runnable hideControlsTask = this::hideControls;
    /**
     * This page's index in the activity's fragment list, passed back through updateVideoUrl.
     */
    private int position;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_video_player_video, null, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        imageView = view.findViewById(R.id.image);
        videoView = view.findViewById(R.id.video_view);
        // The listener reads playButton and closeButton only when touched, and by then they are
        // assigned below.
        setupTouchListener();
        playButton = view.findViewById(R.id.start);
        saveButton = view.findViewById(R.id.iv_down);
        silenceButton = view.findViewById(R.id.iv_silence);
        closeButton = view.findViewById(R.id.iv_close);
        if (getArguments() != null) {
            getArguments().getParcelable("message");
            position = getArguments().getInt("position", 0);
            // Under this key the fragment stores the auto-play flag, not a page index.
            autoPlay = getArguments().getBoolean("current");
            playerBean = (VideoPlayerBean) getArguments().getSerializable("video_bean");
        }

        // Each button sits 8 dp below the status bar. Example: a 63 px status bar at density 3
        // gives a top margin of 63 + 24 = 87 px.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            ViewGroup.MarginLayoutParams closeParams =
                    (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            closeParams.topMargin = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(8);
            closeButton.setLayoutParams(closeParams);

            ViewGroup.MarginLayoutParams silenceParams =
                    (ViewGroup.MarginLayoutParams) silenceButton.getLayoutParams();
            silenceParams.topMargin = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(8);
            silenceButton.setLayoutParams(silenceParams);
        }
        bindListeners(view);

        // The first hide runs 2 s after the views are built; if nothing is playing by then,
        // hideControls leaves the controls shown.
        uiHandler.postDelayed(hideControlsTask, 2000);
    }

    /**
     * Hides the controls only while the video plays, so a paused or finished video keeps its play
     * and close buttons. Any exception from the player is ignored.
     */
    private void hideControls() {
        try {
            if (videoView.isPlaying()) {
                playButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        if (videoView == null) {
            return;
        }
        // Returning false lets the video view still receive the event. Removing the task before
        // posting keeps at most one hide pending per fragment.
        videoView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                playButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(hideControlsTask);
                    uiHandler.postDelayed(hideControlsTask, 2000);
                }
            }
            return false;
        });
    }

    private void bindListeners(View view) {
        // The thumbnail stays on screen until a play path hides it and shows the video view.
        ImageLoaderUtil.getInstance().load(playerBean.thumbPath, imageView);
        videoView.setVideoPlayerListener(new FaceVideoView.IVideoPlayer() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPrepared() {
            }

            // At the end of playback the page returns to its idle state: start icon, controls
            // visible and thumbnail in place of the video.
            @Override
            public void onComplete() {
                playButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.mipmap.ic_video_start);
                imageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
            }
        });
        if (silenceVisible) {
            silenceButton.setVisibility(View.VISIBLE);
        } else {
            silenceButton.setVisibility(View.GONE);
        }

        // autoPlayStarted keeps auto-play to once per fragment instance, even though initViews
        // runs again whenever the view is recreated.
        if (!autoPlayStarted && autoPlay) {
            autoPlayStarted = true;
            playVideo(playerBean);
        }

        // A tap pauses a playing video. Otherwise it resumes a paused one, or else calls
        // playVideo, which resolves the source from scratch.
        playButton.setOnClickListener(v -> {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    playButton.setImageResource(R.mipmap.ic_video_start);
                    videoView.pause();
                } else {
                    videoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    if (!videoView.isPaused()) {
                        playButton.setImageResource(R.mipmap.ic_video_stop);
                        playVideo(playerBean);
                    } else {
                        playButton.setImageResource(R.mipmap.ic_video_stop);
                        videoView.resume();
                    }
                }
            }
        });


        closeButton.setOnClickListener(v -> getActivity().finish());

        silenceButton.setOnClickListener(v -> {
            silenceButton.setVisibility(View.GONE);
            videoView.setAudioVolume(1.0F);
        });

        saveButton.setOnClickListener(v -> {
            try {
                File file = new File(playerBean.localPath.replace("file:///", "/"));
                File desFile = new File(SavePathUtils.cameraPath + System.currentTimeMillis() + ".mp4");
                if (!FileUtils.copy(file, desFile)) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(desFile));
                context.sendBroadcast(intent);
                CommonToast.show(context.getString(R.string.video_save_path));
            } catch (Exception e) {
            }
        });
    }

    /**
     * Set the first time auto-play starts and never reset.
     */
    private boolean autoPlayStarted = false;

    /**
     * The hide task is cancelled while the field still holds it, and only then cleared; clearing
     * it first would leave the posted task on the shared handler.
     */
    @Override
    public void onDestroy() {
        pauseVideo();
        if (videoView != null) {
            videoView.release();
        }
        cancelHideCallbacks();
        hideControlsTask = null;
        super.onDestroy();
    }

    /**
     * Package-visible so VideoPlayerActivity can cancel this page's pending hide when the user
     * swipes away.
     */
    void cancelHideCallbacks() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(hideControlsTask);
        }
    }

    /**
     * Acts only while playing: it pauses, then shows the play and close buttons with the start
     * icon. It is safe to call before views exist because videoView is checked first.
     */
    public void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.mipmap.ic_video_start);
            closeButton.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The auto-play flag goes under "current" and the page index under "position"; initViews reads
     * both back.
     */
    public static VideoFragment newInstance(VideoPlayerBean playerBean, boolean autoPlay, int position, DisplayMessage message) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_bean", playerBean);
        bundle.putBoolean("current", autoPlay);
        bundle.putInt("position", position);
        bundle.putParcelable("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used on the play button: it stops the spin, restores the start icon and hides the button. A
     * successful download sets the stop icon afterwards.
     */
    private void hideLoading(AppCompatImageView loadingView) {
        loadingView.setImageResource(R.mipmap.ic_video_start);
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();
    }


    /**
     * Does nothing without a bean or when both mediaUrl and localPath are empty. Otherwise it
     * hides the play button and restarts the 2 s hide timer before picking a source.
     */
    private void playVideo(VideoPlayerBean bean) {
        if (bean == null) {
            return;
        }
        if (TextUtils.isEmpty(bean.mediaUrl)
                && TextUtils.isEmpty(bean.localPath)) {
            return;
        }
        playButton.setImageResource(R.mipmap.ic_video_stop);
        playButton.setVisibility(View.GONE);
        if (uiHandler != null) {
            uiHandler.removeCallbacks(hideControlsTask);
            uiHandler.postDelayed(hideControlsTask, 2000);
        }
        if (!TextUtils.isEmpty(bean.localPath)) {
            try {
                String file = bean.localPath;
                if (file.startsWith("file://")) {
                    file = file.replace("file://", "");
                }
                File f = new File(file);
                if (f.exists() && f.length() > 0) {
                    videoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    videoView.setVideoUrl(file);
                    videoView.play(false);
                    playButton.setImageResource(R.mipmap.ic_video_stop);
                    return;
                }
            } catch (Exception e) {
            }
        }
        // For http urls, getVideoPath maps the same url to the same file, so a video downloaded
        // once is played from disk on later calls.
        if (bean.mediaUrl != null) {
            if (bean.mediaUrl.startsWith("http")) {
                final String url = bean.mediaUrl;
                String destFileName = SavePathUtils.getVideoPath(url, ".mp4");
                File destFile = new File(destFileName);
                if (destFile.exists()) {
                    // Recording the path sends the next playVideo call straight to the local-file
                    // branch.
                    bean.localPath = destFile.getAbsolutePath();
                    videoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    videoView.setVideoUrl(bean.localPath);
                    videoView.play(false);
                    playButton.setImageResource(R.mipmap.ic_video_stop);
                } else {
                    // The play button is reused as the spinner while the download runs.
                    showLoading(playButton);
                    MessageFileDownloadManager messageFileDownloadManager = new MessageFileDownloadManager();
                    messageFileDownloadManager.download(url, destFileName, new MessageFileDownloadManager.IMessageDownload() {
                        @Override
                        public void onProgress(int progress, int max) {
                        }

                        @Override
                        public void onSuccess(String path) {
                            // When the page is not visible, the downloaded file stays at
                            // destFileName, and the destFile.exists branch finds it next time.
                            if (!isVisible()) {
                                return;
                            }
                            ((Activity) context).runOnUiThread(() -> {
                                if (videoView != null) {
                                    hideLoading(playButton);
                                    if (getActivity() != null) {
                                        ((VideoPlayerActivity) getActivity()).updateVideoUrl(VideoFragment.this.position, path);
                                    }
                                    // Setting both fields sends later plays of this bean to the
                                    // local-file branch.
                                    bean.mediaUrl = path;
                                    bean.localPath = path;
                                    videoView.setVideoUrl(path);
                                    videoView.play(false);
                                    videoView.setVisibility(View.VISIBLE);
                                    imageView.setVisibility(View.GONE);
                                    playButton.setImageResource(R.mipmap.ic_video_stop);
                                }
                            });

                        }

                        @Override
                        public void onFailure(Throwable e) {
                            // On failure the spinner stops and the play button is hidden with the
                            // start icon.
                            hideLoading(playButton);

                        }
                    });
                }
            } else {
                // A mediaUrl that does not start with "http" goes to the player unchanged, with no
                // download.
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoUrl(bean.mediaUrl);
                videoView.play(false);
                playButton.setImageResource(R.mipmap.ic_video_stop);
            }
        }
    }

    /**
     * Built once by showLoading and reused.
     */
    private RotateAnimation loadingAnimation;

    /**
     * Swaps in the loading icon and spins it a full turn every 1.5 s around its centre until
     * hideLoading clears it.
     */
    private void showLoading(AppCompatImageView loadingView) {
        if (loadingView != null) {
            loadingView.setImageResource(R.mipmap.ic_video_loading);
            loadingView.setVisibility(View.VISIBLE);
            if (loadingAnimation == null) {
                loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                loadingAnimation.setDuration(1500);
                loadingAnimation.setFillAfter(true);
                loadingAnimation.setInterpolator(new LinearInterpolator());
                loadingAnimation.setRepeatMode(Animation.RESTART);
                loadingAnimation.setRepeatCount(Animation.INFINITE);
            }
            loadingView.startAnimation(loadingAnimation);
        }
    }

    /**
     * Must be called before the view is created, because bindListeners reads the flag only once.
     */
    public void setSilenceVisible(boolean silence) {
        this.silenceVisible = silence;
    }


}
