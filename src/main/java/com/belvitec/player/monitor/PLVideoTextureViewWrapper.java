/*
 * Wraps a PLVideoTextureView so that playback statistics are collected and sent to a
 * MediaPlayerMonitorListener as Bundle events, while callers still receive the player callbacks.
 * The player's five callbacks are routed into this object, which updates counters and timers,
 * emits first-render, stall, error and end-of-play events, then forwards each callback to the
 * listener the caller registered. One playback's state (counts, timers, CDN IP, live flag) lives
 * in fields that reportEndPlay sends and then clears; it runs when a new source is set, on
 * stopPlayback and on completion. Stall events and buffering counts need the CDN IP, which is only
 * known after the first frame is rendered.
 */
package com.belvitec.player.monitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces itself so it can be installed as the player's listener for
 * every callback.
 */
public class PLVideoTextureViewWrapper extends PLVideoTextureView
        implements PLOnPreparedListener, PLOnInfoListener, PLOnCompletionListener, PLOnErrorListener,PLOnSeekCompleteListener {
    private PLOnInfoListener infoListener = null;
    private PLOnPreparedListener preparedListener = null;
    private PLOnErrorListener errorListener = null;
    private PLOnCompletionListener completionListener = null;
    private PLOnSeekCompleteListener seekCompleteListener = null;
    /**
     * Receives all monitoring events; each send first checks it for null.
     */
    private MediaPlayerMonitorListener monitorListener = MediaPlayerMonitorListenerWrapper.getInstance();
    /**
     * Source of the current playback; events are only sent while it is non-null, and reportEndPlay
     * still sees the old value because each source setter reports before replacing it.
     */
    private String videoPath = null;
    /**
     * Taken from the "ip" field of getResponseInfo() at first render; while null, buffering starts
     * are ignored and no stall event is sent.
     */
    private String cdnIp;
    private boolean isLive = false;
    private int seekCount = 0;
    private int catonCount = 0;
    private int pauseCount = 0;
    /**
     * Set by seekTo and cleared by onSeekComplete or a -4 error; copied into seekingAtStall when a
     * stall begins, so the stall event tells whether a seek was in progress.
     */
    private boolean isSeeking = false;
    /**
     * Timestamps hold -1 when unset; the checks use > 0, so any System.currentTimeMillis value
     * counts as set.
     */
    private long bufferingStartTime = -1;
    private long playStartTime = -1;
    private long pauseStartTime = -1;
    private boolean seekingAtStall = false;

    private int pauseTime = 0;
    private int videoDuration;
    private int catonTotalTime = -1; //卡顿总时长，-1为尚未开始卡顿
    /**
     * While true, further -3 errors send no network error event; a 702 or resetState clears it.
     */
    private boolean networkErrorReported = false;
    /**
     * Taken from the "mediacodec" AV option and not cleared by resetState, so it lasts across
     * sources.
     */
    private int hardwareDecode = 1;

    /**
     * Adds the fields every event carries; cdnIP is sent as the text "null" before the first
     * render.
     */
    private void putCommonInfo(Bundle b) {
        b.putString("videoPath", videoPath);
        b.putString("cdnIP", cdnIp == null ? "null" : cdnIp);
        b.putString("inIP", DeviceInfo.getIpAddress(getContext().getApplicationContext()));
        b.putString("cdnType", isLive ? "live" : "vod");
    }

    /**
     * Turns a player error code into the text sent with error events; codes outside the list get
     * the default text.
     */
    private String getErrorMessage(int what) {
        String errorMessage;
        switch (what) {
            case -2:
                errorMessage = "failed to open player !";
                break;
            case -3:
                errorMessage = "IO Error!";
                break;
            case -4:
                errorMessage = "failed to seek !";
                break;
            case -5:
                errorMessage = "failed to cache url !";
                break;
            case -9527:
                errorMessage = "version not match";
                break;
            case -4410:
                errorMessage = "create audio failed";
                break;
            case -2008:
                errorMessage = "player destroyed";
                break;
            case -2003:
                errorMessage = "hw decode fail";
                break;
            default:
                errorMessage = "unkonwn error";
                break;
        }
        return errorMessage;
    }

    public PLVideoTextureViewWrapper(Context context) {
        super(context);
        registerInternalListeners();
    }

    public PLVideoTextureViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerInternalListeners();
    }

    public PLVideoTextureViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerInternalListeners();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PLVideoTextureViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        registerInternalListeners();
    }

    /**
     * Uses the super setters because this class overrides them to store the caller's listener
     * instead; the player then calls the wrapper, which records statistics and forwards.
     */
    private void registerInternalListeners() {
        super.setOnInfoListener(this);
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
        super.setOnSeekCompleteListener(this);
        super.setOnErrorListener(this);
    }

    /**
     * Clears all per-playback statistics, including isLive, so setVideoType must be called after
     * the source is set or its value is lost; videoPath and hardwareDecode are kept.
     */
    private void resetState() {
        seekCount = 0;
        catonCount = 0;
        catonTotalTime = -1;
        bufferingStartTime = -1;
        playStartTime = -1;
        pauseStartTime = -1;
        pauseCount = 0;
        pauseTime = 0;
        cdnIp = null;
        videoDuration = 0;
        networkErrorReported = false;
        isSeeking = false;
        isLive = false;
        seekingAtStall = false;
    }

    /**
     * Adds the time since pause() to pauseTime and marks no pause open. Example: paused at 10000
     * ms and resumed at 13000 ms adds 3000.
     */
    private void accumulatePauseTime() {
        if (pauseStartTime > 0) {
            pauseTime += (int) (System.currentTimeMillis() - pauseStartTime);
        }
        pauseStartTime = -1;
    }

    @Override
    public void onCompletion() {
        Log.i("PLVideoTexViewWrapper", "Play Completed!");
        // The end-of-play report goes out before the caller's completion listener runs.
        reportEndPlay("autoCompletion");
        if (completionListener != null)
            completionListener.onCompletion();
    }

    @Override
    public boolean onError(int what) {
        boolean ret = false;
        // The caller's listener runs first and its result is what the player gets back; monitoring
        // does not change it.
        if (errorListener != null) {
            ret = errorListener.onError(what);
        }
        if (-4 == what) { // seek error
            isSeeking = false;
        }
        // Every error other than -3 is reported each time; -2003 goes out as a hardware decoder
        // event with the device model, other codes as player errors.
        if (-3 != what) {
            if (monitorListener != null && videoPath != null) {
                Bundle b = new Bundle();
                putCommonInfo(b);
                if (-2003 == what) {
                    b.putString("machine", Build.MODEL);
                    monitorListener.onEvent(MediaPlayerMonitorListener.eventType.MEDIAPLAYER_HWDECODER_ERROR, b);
                } else {
                    b.putInt("errorCode", what);
                    b.putString("errorStr", getErrorMessage(what));
                    monitorListener.onEvent(MediaPlayerMonitorListener.eventType.MEDIAPLAYER_PLAYER_ERROR, b);
                }
            }
        } else if (!networkErrorReported) {
            // A -3 error is reported as a network error only while the flag is clear, so a run of
            // -3 errors sends one event.
            if (monitorListener != null && videoPath != null) {
                Bundle b = new Bundle();
                putCommonInfo(b);
                b.putInt("errorCode", what);
                b.putString("errorStr", getErrorMessage(what));
                monitorListener.onEvent(MediaPlayerMonitorListener.eventType.MEDIAPLAYER_NETWORK_ERROR, b);
            }
            // Set even when nothing was sent, e.g. when videoPath is null.
            networkErrorReported = true;
        }
        return ret;
    }

    @Override
    public void onInfo(int what, int type) {
        switch (what) {
            case 701: // buffering start
                Log.i("PLVideoTexViewWrapper", "MEDIA_INFO_BUFFERING_START");
                // catonCount counts each start here, whether or not a 702 follows.
                if (cdnIp != null) { // if not playing, ignore buffering event
                    catonCount++;
                    bufferingStartTime = System.currentTimeMillis();
                    seekingAtStall = isSeeking;
                }
                break;
            case 702: // buffering end
                Log.i("PLVideoTexViewWrapper", "MEDIA_INFO_BUFFERING_END");
                // Closes the stall and sends a stall event with its length; clearing the flag lets
                // a later -3 error be reported again.
                endBuffering(true);
                networkErrorReported = false;
                break;
            case 200:
                // Suppresses network error events until the next buffering end.
                networkErrorReported = true;
                break;
            case 3: // first video frame rendered
                Log.i("PLVideoTexViewWrapper", "first video render time: " + type + "ms");
                String responseInfo = getResponseInfo();
                Log.i("PLVideoTexViewWrapper", "responseInfo: " + responseInfo);
                if (responseInfo != null) {
                    try {
                        // A parse error or a missing "ip" field is caught and logged, leaving
                        // cdnIp null so stalls stay unmonitored.
                        JSONObject jobj = new JSONObject(responseInfo);
                        cdnIp = jobj.getString("ip");

                        if (monitorListener != null && videoPath != null) {
                            Bundle b = new Bundle();
                            putCommonInfo(b);
                            b.putInt("firstRenderTime", type);
                            monitorListener.onEvent(MediaPlayerMonitorListener.eventType.MEDIAPLAYER_FIRST_RENDER, b);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

        if (infoListener != null) {
            infoListener.onInfo(what, type);
        }
    }

    @Override
    public void onPrepared(int meta) {
        Log.i("PLVideoTexViewWrapper", "onPrepared");
        if (preparedListener != null) {
            preparedListener.onPrepared(meta);
        }
        // Read after the caller's listener has run and kept for the end-of-play report.
        videoDuration = (int) getDuration();
    }

    @Override
    public void onSeekComplete() {
        isSeeking = false;
        if (seekCompleteListener != null)
            seekCompleteListener.onSeekComplete();
    }

    @Override
    public void pause() {
        super.pause();
        // pauseCount counts every call; the pause time runs from the latest call until start() or
        // the end report.
        pauseStartTime = System.currentTimeMillis();
        pauseCount++;
    }

    @Override
    public void seekTo(long time) {
        super.seekTo(time);
        seekCount++;
        // Stays true until onSeekComplete or a -4 error.
        isSeeking = true;
    }

    @Override
    public void setAVOptions(AVOptions avOptions) {
        if (avOptions != null) {
            // A missing key gives 1; a null options object leaves the previous value.
            hardwareDecode = avOptions.getInteger("mediacodec", 1);
        }
        super.setAVOptions(avOptions);
    }

    @Override
    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        // Ends the previous playback's report first, while videoPath still names the old source,
        // so the cleared state then belongs to the new one.
        reportEndPlay("ManualStop");
        videoPath = path;
        super.setVideoURI(Uri.parse(path), null);
    }

    public void setVideoType(boolean isLive) {
        this.isLive = isLive;
    }

    @Override
    public void setVideoURI(Uri uri) {
        reportEndPlay("ManualStop");
        videoPath = uri != null ? uri.toString() : null;
        super.setVideoURI(uri, null);
    }

    @Override
    public void start() {
        super.start();
        // Only the first start() after a reset sets the play start; later starts after pauses keep
        // it, and pause time is subtracted instead.
        if (playStartTime <= 0) {
            playStartTime = System.currentTimeMillis();
        }
        accumulatePauseTime();
    }

    @Override
    public void stopPlayback() {
        // Duration is read before the player is stopped and used in the report sent right after.
        videoDuration = (int) getDuration();
        super.stopPlayback();
        reportEndPlay("ManualStop");
    }

    @Override
    public void setVideoPath(String path, Map<String, String> headers) {
        reportEndPlay("ManualStop");
        videoPath = path;
        super.setVideoURI(Uri.parse(path), headers);
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        reportEndPlay("ManualStop");
        videoPath = uri != null ? uri.toString() : null;
        super.setVideoURI(uri, headers);
    }

    /**
     * Adds the open stall to catonTotalTime; with isCaton false, as from reportEndPlay, it is
     * counted but no stall event is sent. Example: start at 20000 ms, end at 21500 ms gives delta
     * 1500, and a total of -1 becomes 1500.
     */
    private void endBuffering(boolean isCaton) {
        if (bufferingStartTime > 0) {
            int delta = (int) (System.currentTimeMillis() - bufferingStartTime);
            catonTotalTime = Math.max(catonTotalTime, 0) + delta;
            if (isCaton && monitorListener != null && cdnIp != null) {
                Bundle b = new Bundle();
                putCommonInfo(b);
                b.putInt("catonCost", delta);
                b.putBoolean("isSeekStatus", seekingAtStall);
                monitorListener.onEvent(MediaPlayerMonitorListener.eventType.MEDIAPLAYER_CATON, b);
            }
        }
        bufferingStartTime = -1;
        seekingAtStall = false;
    }

    private void reportEndPlay(String action) {
        // Open stall and pause are closed first so their time is in the totals subtracted below.
        endBuffering(false);
        accumulatePauseTime();
        // Nothing is sent unless start() has run since the last reset, so replacing a source that
        // never played sends no report.
        if (videoPath != null && playStartTime > 0 && monitorListener != null) {
            // Wall time since the first start, minus the pause and stall totals. Example: 60000 ms
            // elapsed, pauseTime 10000 and catonTotalTime 5000 give 45000.
            int playingTime = (int) (System.currentTimeMillis() - playStartTime) - pauseTime - Math.max(catonTotalTime, 0);
            Bundle b = new Bundle();
            putCommonInfo(b);
            b.putString("triggerAction", action);
            b.putInt("videoDuration", videoDuration);
            b.putInt("playingTime", playingTime);
            b.putInt("pauseTime", pauseTime);

            b.putInt("pauseCount", pauseCount);
            b.putInt("seekCount", seekCount);
            b.putInt("catonCount", catonCount);
            b.putInt("isHWDecoder", hardwareDecode);
            monitorListener.onEvent(MediaPlayerMonitorListener.eventType.MEDIAPLAYER_ENDPLAY, b);
        }
        // State is cleared whether or not a report was sent.
        resetState();
    }
}
