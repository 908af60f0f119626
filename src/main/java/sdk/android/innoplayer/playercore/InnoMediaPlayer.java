/*
 * Drives one platform MediaPlayer at a time for one video path and turns its callbacks into
 * numbered events posted to the main thread. setVideoPath or prepareForPlay open the path and
 * prepare it asynchronously. A seekTo or startPlay made before preparation is remembered and
 * carried out in the prepared callback. stopPlay and destroy release the player and any cache
 * proxy; a later open builds a new MediaPlayer. The attached view's surface changes are passed on
 * to the current player.
 */
package sdk.android.innoplayer.playercore;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import cache.proxy.server.ProxyCacheServer;

import sdk.android.innoplayer.playercore.view.InnoVideoView;

/**
 * Plays one video into an InnoVideoView and reports what happens as InnoPlayerListener events.
 * Online videos are read through VideoCache's proxy, so what is played is cached as well. Decoding
 * is left to the platform's MediaPlayer.
 */
public class InnoMediaPlayer {

    private static final String TAG = "InnoMediaPlayer";

    /**
     * These are the codes passed as the first argument of onPlayerEvent; arg1 holds the buffering
     * percent for 1010, the position in milliseconds for 2003, and MediaPlayer's what for 3000,
     * with extra as arg2.
     */
    private static final int EVENT_PREPARING = 1001;
    private static final int EVENT_PREPARED = 1002;
    private static final int EVENT_PLAYING = 1003;
    private static final int EVENT_COMPLETE = 1006;
    private static final int EVENT_BUFFERING_BEGIN = 1009;
    private static final int EVENT_BUFFERING = 1010;
    private static final int EVENT_BUFFERING_END = 1011;
    private static final int EVENT_FIRST_FRAME = 2001;
    private static final int EVENT_SEEK_FRAME = 2003;
    private static final int EVENT_ERROR = 3000;

    private final Context mContext;
    /**
     * Every event goes through this main-looper handler, so listeners run on the main thread
     * whichever thread MediaPlayer calls back on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private ProxyCacheServer mProxy;
    private InnoVideoView mPlayerView;
    private InnoPlayerListener mListener;
    /**
     * Kept after stopPlay so prepareForPlay can reopen the same video.
     */
    private String mVideoPath;
    private boolean mLooping;
    private float mVolume = 1f;
    /**
     * Kept for the decoder choice; the platform player picks its decoders itself.
     */
    private boolean mHardwareDecode = true;
    /**
     * True only from the prepared callback until the next release; calls that need a prepared
     * player check it first.
     */
    private boolean mPrepared;
    /**
     * Records a startPlay made before preparation; pause and stopPlay cancel it.
     */
    private boolean mStartWhenPrepared;
    /**
     * Holds a pending seek; 0 means none, so a seek to 0 made before preparation is not replayed.
     */
    private int mSeekPosition;
    private int mSeekMode;

    public InnoMediaPlayer(Context context) {
        mContext = context;
    }

    public void enableHardwareDecode(boolean enable) {
        mHardwareDecode = enable;
    }

    public void setPlayerView(InnoVideoView view) {
        // Detaching from the old view keeps its surface changes from reaching this player.
        if (mPlayerView != null) {
            mPlayerView.setSurfaceListener(null);
        }
        mPlayerView = view;
        if (view != null) {
            view.setSurfaceListener(this::setSurface);
            // Applies the view's current surface at once; when no video is open this does nothing,
            // and open picks up the surface later.
            setSurface(view.getSurface());
        }
    }

    private void setSurface(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    public void setPlayListener(InnoPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Before the video is prepared the position is kept and applied once it is.
     */
    public void seekTo(int position, int mode) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(position, mode);
        } else {
            mSeekPosition = position;
            mSeekMode = mode;
        }
    }

    /**
     * Opens the video and starts preparing it (1001, then 1002 when ready).
     */
    public void setVideoPath(String path) {
        mVideoPath = path;
        open();
    }

    public void prepareForPlay() {
        // Does nothing while a player exists, so a video that is already opening is not restarted.
        if (mPlayer == null && mVideoPath != null) {
            open();
        }
    }

    public void startPlay() {
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
            post(EVENT_PLAYING, 0, 0);
        } else {
            // The prepared callback will start playback; opening here covers a player that was
            // stopped or never opened.
            mStartWhenPrepared = true;
            prepareForPlay();
        }
    }

    public void pause() {
        // Clearing the flag first means a pause during preparation keeps the video from starting
        // once it is ready.
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    /**
     * 0 until the video is prepared.
     */
    public int getVideoWidth() {
        return mPlayer != null && mPrepared ? mPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mPlayer != null && mPrepared ? mPlayer.getVideoHeight() : 0;
    }

    /**
     * 0 is silent, 1 full; kept for a video opened later.
     */
    public void setVolume(float volume) {
        mVolume = volume;
        if (mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Stops and lets the decoder go; setVideoPath or prepareForPlay open the video again.
     */
    public void stopPlay() {
        mStartWhenPrepared = false;
        release();
    }

    public void destroy() {
        stopPlay();
        // Drops events still queued, so none reach the listener after destroy.
        mHandler.removeCallbacksAndMessages(null);
        setPlayerView(null);
        mListener = null;
    }

    private void open() {
        // Each open starts from a new MediaPlayer; the old one and its proxy are let go first.
        release();
        if (mVideoPath == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        post(EVENT_PREPARING, 0, 0);
        player.setOnPreparedListener(mp -> {
            // A player replaced by a later open must not mark the new one prepared or start it.
            if (mp != mPlayer) {
                return;
            }
            mPrepared = true;
            // The pending seek is issued before EVENT_PREPARED is posted, so the listener learns
            // of preparation with the seek already requested.
            if (mSeekPosition > 0) {
                mp.seekTo(mSeekPosition, mSeekMode);
                mSeekPosition = 0;
            }
            post(EVENT_PREPARED, 0, 0);
            if (mStartWhenPrepared) {
                mStartWhenPrepared = false;
                mp.start();
                post(EVENT_PLAYING, 0, 0);
            }
        });
        player.setOnCompletionListener(mp -> post(EVENT_COMPLETE, 0, 0));
        player.setOnBufferingUpdateListener((mp, percent) -> post(EVENT_BUFFERING, percent, 0));
        player.setOnSeekCompleteListener(mp -> post(EVENT_SEEK_FRAME, mp.getCurrentPosition(), 0));
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (mPlayerView != null) {
                mPlayerView.setVideoSize(width, height);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    post(EVENT_FIRST_FRAME, 0, 0);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    post(EVENT_BUFFERING_BEGIN, 0, 0);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    post(EVENT_BUFFERING_END, 0, 0);
                    break;
                default:
                    break;
            }
            // Returning true marks the info as handled; codes not listed above produce no event.
            return true;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            post(EVENT_ERROR, what, extra);
            // Returning true tells MediaPlayer the error was handled, so it does not go on to call
            // the completion listener.
            return true;
        });
        try {
            // For an http or https path this may be the proxy's local address rather than the path
            // itself.
            player.setDataSource(toPlayUrl(mVideoPath));
            player.setLooping(mLooping);
            player.setVolume(mVolume, mVolume);
            if (mPlayerView != null) {
                player.setSurface(mPlayerView.getSurface());
            }
            // Preparation runs asynchronously; the prepared or error listener reports how it ends.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + mVideoPath, e);
            // This is reported as event 3000 with both arguments 0, unlike errors reported by
            // MediaPlayer itself.
            post(EVENT_ERROR, 0, 0);
        }
    }

    /**
     * Online videos go through the cache proxy that VideoCache hands out (the one already prefetching
     * the URL, if any); local paths are played as they are.
     */
    private String toPlayUrl(String path) {
        // The scheme test is case-sensitive and only these two prefixes go through the proxy; when
        // VideoCache returns no proxy, the plain path is played.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            ProxyCacheServer proxy = VideoCache.getInstance(mContext).getProxyURL(path);
            if (proxy != null) {
                // Kept so that release shuts this proxy down together with the player.
                mProxy = proxy;
                return proxy.getProxyUrl(path);
            }
        }
        return path;
    }

    private void release() {
        mPrepared = false;
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            // mPlayer is cleared before reset and release, so a late prepared callback from this
            // player fails the identity check in open.
            mPlayer = null;
            player.reset();
            player.release();
        }
        if (mProxy != null) {
            mProxy.shutdown();
            mProxy = null;
        }
    }

    private void post(int what, int arg1, int arg2) {
        mHandler.post(() -> {
            // The listener is read when the event runs, not when it was posted, so a listener
            // cleared in between receives nothing.
            InnoPlayerListener listener = mListener;
            if (listener != null) {
                listener.onPlayerEvent(what, arg1, arg2);
            }
        });
    }
}
