/*
 * Plays a video path in an embedded player view and caps how long it plays. After playVideo sets
 * the path, the player listener starts playback once the player reports the event that the log
 * marks as prepared. The first-frame event starts a countdown of maxPlayDuration seconds, which
 * pauses playback once playDuration seconds have passed or the countdown completes. Stopping only
 * pauses the player and notifies the registered IVideoListener. release must come last, as it
 * cancels the countdown and destroys the player.
 */
package vchat.video.view;

import android.content.Context;
import android.util.AttributeSet;

import com.kevin.core.app.KlCore;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import rx.Subscriber;

import sdk.android.innoplayer.playercore.InnoMediaPlayer;
import sdk.android.innoplayer.playercore.InnoPlayerListener;
import sdk.android.innoplayer.playercore.view.InnoVideoView;

public class CallVideoView extends InnoVideoView {
    InnoMediaPlayer mediaPlayer;
    String videoPath = "";
    /**
     * Static, so a change applies to every instance and to any countdown started afterwards.
     */
    public static int maxPlayDuration = 20;
    /**
     * Kept so that a restarted countdown or release can cancel the one already running.
     */
    Subscriber countDownSubscriber;
    /**
     * Seconds of playback allowed after the first frame; it stays 0 unless setPlayDuration is
     * called.
     */
    int playDuration;
    IVideoListener listener = null;

    public CallVideoView(Context context) {
        this(context, null);
    }

    public CallVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);

    }

    public CallVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The player is created in the constructor, so each instance owns one until release.
        initPlayer();
    }

    private void initPlayer() {
        mediaPlayer = new InnoMediaPlayer(KlCore.getContext());
        mediaPlayer.enableHardwareDecode(false);//关闭硬解
        setRenderMode(1);
        mediaPlayer.setPlayerView(this);
        setPlayerListener();
    }

    private void setPlayerListener() {
        mediaPlayer.setPlayListener(new InnoPlayerListener() {
            @Override
            public void onPlayerEvent(int event, int param1, int param2) {
                // Event codes not listed here are ignored; the log label beside each case is the
                // only description of its code.
                switch (event) {
                    case 1001:
                        LogUtil.info("alex_videoplayer", "prepareing");
                        break;

                    case 1002:
                        LogUtil.info("alex_videoplayer", "prepared");
                        // Playback starts by itself once the player is prepared, before the
                        // listener is told.
                        startPlaying();
                        if (listener != null) {
                            listener.onPrepared();
                        }
                        break;

                    case 1009:
                        LogUtil.info("alex_videoplayer", "buffering begin");
                        break;

                    case 1010:
                        LogUtil.info("alex_videoplayer", "buffering");
                        if (listener != null) {
                            listener.onBufferingUpdate(param1);
                        }
                        break;

                    case 1011:
                        LogUtil.info("alex_videoplayer", "buffering end");
                        break;

                    case 1003:
                        LogUtil.info("alex_videoplayer", "play back");
                        break;

                    case 1006:
                        LogUtil.info("alex_videoplayer", "complete");
                        if (listener != null) {
                            listener.onCompletion();
                        }
                        break;
                    case 2001:
                        //第一帧显示了
                        LogUtil.info("alex_videoplayer", "显示第一帧了");
                        // The play limit is timed from the first displayed frame, not from the
                        // start call.
                        startCountDown();
                        if (listener != null) {
                            listener.onFirstFrame();
                        }
                        break;

                    case 2003:
                        LogUtil.info("alex_videoplayer", "seek frame display");
                        break;

                    case 3000:
                        LogUtil.info("alex_videoplayer", "error");
                        // On the error event, playback is paused and the listener gets onStop, the
                        // same path as a normal stop.
                        stopPlayback();
                        break;
                }
            }
        });
    }

    private void startCountDown() {
        // Cancels any countdown still running, so repeated first-frame events do not stack timers.
        if (countDownSubscriber != null) {
            countDownSubscriber.unsubscribe();
        }
        countDownSubscriber = RxTools.countDown(maxPlayDuration, new RxTools.IRxCountDown() {
            @Override
            public void onTick(int secondLeft) {
                LogUtil.debug("alex_videoplayer", "还剩:" + secondLeft + "s");
                // Elapsed seconds are maxPlayDuration - secondLeft. With a limit of 20 and
                // playDuration of 5, the tick that reports 15 left stops playback; with
                // playDuration left at 0, the first tick with secondLeft at or below 20 does.
                if (playDuration <= maxPlayDuration - secondLeft) {
                    if (countDownSubscriber != null) {
                        countDownSubscriber.unsubscribe();
                    }
                    stopPlayback();
                }
            }

            @Override
            public void onComplete() {
                LogUtil.debug("alex_videoplayer", "时间到了关闭播放");
                // If no tick reaches playDuration, the countdown's completion still stops
                // playback.
                stopPlayback();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onStart() {

            }
        });
    }


    /**
     * Must be the last call on this view: the countdown is cancelled, the play listener is
     * detached and the player is destroyed, and no method here creates a new one.
     */
    public void release() {
        if (countDownSubscriber != null) {
            countDownSubscriber.unsubscribe();
        }
        mediaPlayer.setPlayListener(null);
        mediaPlayer.destroy();
    }

    public void startPlaying() {
        mediaPlayer.startPlay();
    }

    public void stopPlayback() {
        // Pauses rather than stops, and only when the player reports that it is playing; the
        // listener gets onStop either way.
        pausePlayback();
        if (listener != null) {
            listener.onStop();
        }
    }

    public void pausePlayback() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public void playVideo(String videoPath) {
        LogUtil.info("alex_videoplayer", "start play init");
        this.videoPath = videoPath;
        // Only sets the source; playback begins from the listener when the player reports that it
        // is prepared.
        mediaPlayer.setVideoPath(this.videoPath);
    }

    public void setVideoListener(IVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the player listener and the countdown; onStop fires when the limit is reached,
     * when the countdown ends, on error, or on an explicit stopPlayback.
     */
    public interface IVideoListener {
        void onPrepared();

        void onFirstFrame();

        void onBufferingUpdate(int percent);

        void onCompletion();

        void onStop();
    }
}
