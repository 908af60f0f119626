// Part of the stand-in for the Pili player (com.pili.pldroid.player.widget): what PLVideoView and
// PLVideoTextureView share. A plain FrameLayout that decodes and draws nothing: a source is
// "prepared" on the next main-loop turn (a local file that does not exist fails to open instead),
// and playing runs a clock that reports completion after CLIP_DURATION_MS, the length every
// source is given since none is read. Listener calls come on the main thread.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;

import java.io.File;
import java.util.Map;

abstract class VideoPlayerFrame extends FrameLayout {
    static final long CLIP_DURATION_MS = 5000;
    private static final int ERROR_CODE_OPEN_FAILED = -2;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private Runnable preparing;

    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;
    private PLOnErrorListener errorListener;
    private PLOnInfoListener infoListener;
    private PLOnSeekCompleteListener seekCompleteListener;

    private int state = STATE_IDLE;
    private boolean startWhenPrepared;
    /** Position when the clock last stopped or started. */
    private long position;
    private long playingSince;

    VideoPlayerFrame(Context context) {
        super(context);
    }

    VideoPlayerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    VideoPlayerFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    VideoPlayerFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    /**
     * The options are ignored in this stub, whereas the Pili player applies them when it opens a
     * source.
     */
    public void setAVOptions(AVOptions options) {
    }

    /**
     * The aspect ratio mode is ignored in this stub, while the Pili player scales the picture by
     * it.
     */
    public void setDisplayAspectRatio(int ratio) {
    }

    /**
     * Volume is ignored in this stub, while the Pili player sets the left and right playback
     * volume from these values.
     */
    public void setVolume(float left, float right) {
    }

    public void setVideoPath(String path) {
        open(path == null ? null : Uri.parse(path));
    }

    /**
     * The headers are dropped in this stub, while the Pili player sends them with its request for
     * the source.
     */
    public void setVideoPath(String path, Map<String, String> headers) {
        open(path == null ? null : Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        open(uri);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        open(uri);
    }

    private void open(final Uri uri) {
        reset();
        if (uri == null) {
            return;
        }
        state = STATE_PREPARING;
        final long openedAt = SystemClock.uptimeMillis();
        preparing = () -> {
            preparing = null;
            if (!canOpen(uri)) {
                state = STATE_ERROR;
                if (errorListener != null) {
                    errorListener.onError(ERROR_CODE_OPEN_FAILED);
                }
                return;
            }
            state = STATE_PREPARED;
            if (preparedListener != null) {
                preparedListener.onPrepared((int) (SystemClock.uptimeMillis() - openedAt));
            }
            if (startWhenPrepared && state == STATE_PREPARED) {
                play();
            }
        };
        handler.post(preparing);
    }

    /** A local file must exist; other sources are taken as reachable. */
    private static boolean canOpen(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            return path != null && new File(path).isFile();
        }
        return true;
    }

    private void reset() {
        if (preparing != null) {
            handler.removeCallbacks(preparing);
            preparing = null;
        }
        handler.removeCallbacks(completion);
        state = STATE_IDLE;
        startWhenPrepared = false;
        position = 0;
    }

    private boolean isPrepared() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED
                || state == STATE_COMPLETED;
    }

    public void start() {
        if (state == STATE_PREPARING) {
            startWhenPrepared = true;
        } else if (isPrepared() && state != STATE_PLAYING) {
            if (state == STATE_COMPLETED) {
                position = 0;
            }
            play();
        }
    }

    private void play() {
        state = STATE_PLAYING;
        playingSince = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, CLIP_DURATION_MS - position);
    }

    private long currentPosition() {
        if (state == STATE_PLAYING) {
            return Math.min(CLIP_DURATION_MS,
                    position + SystemClock.uptimeMillis() - playingSince);
        }
        return position;
    }

    private void complete() {
        state = STATE_COMPLETED;
        position = CLIP_DURATION_MS;
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (state == STATE_PLAYING) {
            position = currentPosition();
            handler.removeCallbacks(completion);
            state = STATE_PAUSED;
        }
    }

    public void seekTo(long msec) {
        if (!isPrepared()) {
            return;
        }
        position = Math.max(0, Math.min(CLIP_DURATION_MS, msec));
        if (state == STATE_PLAYING) {
            play();
        } else if (state == STATE_COMPLETED && position < CLIP_DURATION_MS) {
            state = STATE_PAUSED;
        }
        handler.post(() -> {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete();
            }
        });
    }

    public void stopPlayback() {
        reset();
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public long getDuration() {
        return isPrepared() ? CLIP_DURATION_MS : 0;
    }

    /** Details of the server answer; there is none here. */
    public String getResponseInfo() {
        return null;
    }
}
