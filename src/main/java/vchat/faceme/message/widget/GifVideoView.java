/*
 * Muted video view that replays a clip until about seven seconds of playback have run, so a short
 * clip loops like a GIF. When the player is prepared, the clip duration sets loopTimes. Each
 * completion either replays and raises currentTimes or, once the count is reached, reports
 * onCompletion to the IGifVideoView listener. lastVideoPath keeps the last clip, so a tap on a
 * stopped view restarts it. playFromStart resets the counters and reinstalls the listeners that
 * resetState removes.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belvitec.player.monitor.PLVideoTextureViewWrapper;
import com.kevin.core.utils.LogUtil;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;

public class GifVideoView extends PLVideoTextureViewWrapper {
    public GifVideoView(Context context) {
        this(context, null);
    }

    public GifVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GifVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    private void initPlayer() {
        setDisplayAspectRatio(2);
        // Both channels are set to zero volume.
        setVolume(0f, 0f);
        setupListeners();
        registerInternalListeners();
    }

    private void setupListeners() {
        setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                LogUtil.debug("jordan_gifvideoview", "onComplteion");
                // A loopTimes of 0 means the loop count is not known yet, so playback keeps
                // looping. playFromStart starts currentTimes at 1 to count the first pass.
                if (currentTimes >= loopTimes && loopTimes != 0) {
                    if (playListener != null) {
                        playListener.onCompletion();

                    }
                    LogUtil.info("jordan_gifvideoview", "times over");

                } else {
                    LogUtil.info("jordan_gifvideoview", "current times:" + currentTimes);
                    // replay counts this pass before restarting.
                    GifVideoView.this.replay();

                }

            }
        });
        setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int arg) {
                LogUtil.debug("jordan_gifvideoview", "onPrepared");
                // Loop count is seven seconds divided by the duration, rounded up. A 2.5 s clip
                // gives 7 / 2.5 = 2.8, so 3 passes; a 3.5 s clip gives exactly 2; clips of 7 s or
                // more play once. If the duration is not positive, loopTimes keeps its value,
                // which is 0 after playFromStart, so looping goes on.
                long dura = getDuration();
                if (dura > 0) {
                    float seconds = dura / 1000f;
                    if (seconds >= 7) {
                        loopTimes = 1;
                    } else {
                        float leftTimes = 7f / seconds;

                        // Rounds up by hand: any fractional part adds one pass to the truncated
                        // value.
                        loopTimes = leftTimes - (int) leftTimes > 0 ? (int) leftTimes + 1 : (int) leftTimes;

                    }
                    LogUtil.info("jordan_gifvideoview", "mLoopTimes :" + loopTimes);

                }

                // onReady is reported even when the duration was unknown and no loop count was
                // set.
                if (playListener != null) {
                    playListener.onReady();
                }

            }
        });
        setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                LogUtil.debug("jordan_gifvideoview", "onError:" + errorCode);


                return false;
            }
        });
    }

    /**
     * The listeners are installed again because resetState removes them. seekTo(0) follows start()
     * so playback begins at the first frame.
     */
    public void playFromStart(String path) {
        LogUtil.debug("jordan_gifvideoview", "start play");
        lastVideoPath = path;
        loopTimes = 0;
        currentTimes = 1;
        setupListeners();
        setVideoPath(lastVideoPath);
        start();
        seekTo(0);
    }

    String lastVideoPath = "";

    /**
     * Public and also called from initPlayer; each call replaces the view's click listener.
     */
    public void registerInternalListeners() {
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                LogUtil.debug("jordan_gifvideoview", "click");
                // Taps during playback do nothing, and an empty path means no clip has been played
                // yet.
                if (!isPlaying() && !TextUtils.isEmpty(lastVideoPath)) {
                    playFromStart(lastVideoPath);
                }
            }
        });
    }

    /**
     * With the completion and prepared listeners removed, neither looping nor onReady happens
     * again until playFromStart.
     */
    public void resetState() {
        stopPlayback();
        setOnCompletionListener(null);
        setOnPreparedListener(null);
    }

    int loopTimes = 1;
    int currentTimes = 0;

    public void replay() {
        currentTimes++;
        start();
        seekTo(0);
    }

    /**
     * Setting loopTimes to 0 puts the completion handler back in its keep-looping state. The
     * listener gets onReset even if nothing was playing.
     */
    public void stopAndReset() {
        currentTimes = 0;
        loopTimes = 0;
        pause();
        if (playListener != null) {
            playListener.onReset();
        }
    }

    /**
     * Pausing is passed on only while playing, so stopAndReset can be called on a stopped player.
     */
    @Override
    public void pause() {
        if (isPlaying()) {
            super.pause();
        }
    }

    IGifVideoView playListener;

    public void setGifPlayListener(IGifVideoView playListener) {
        this.playListener = playListener;
    }

    public interface IGifVideoView {
        void onCompletion();

        void onReady();

        void onReset();

    }
}
