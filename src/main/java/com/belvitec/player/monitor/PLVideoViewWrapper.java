/*
 * Adds playback monitoring to a PLVideoView: player callbacks come into this view first, feed
 * counters and timers, produce monitor events, and are then passed on to whatever listener the
 * caller set. Events travel as Bundles to a MediaPlayerMonitorListener, each carrying the source
 * path, CDN IP, local IP and live or vod type. One playback's figures are gathered in fields and
 * sent as an end-of-play event by reportEndPlay, which then clears them; a new source,
 * stopPlayback or completion triggers it. Until the first frame has rendered and the CDN IP is
 * parsed, buffering is not counted as a stall.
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
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acting as its own listener for all five player callbacks lets it see every event before the
 * caller does.
 */
public class PLVideoViewWrapper extends PLVideoView implements PLOnPreparedListener, PLOnInfoListener,
    PLOnCompletionListener, PLOnErrorListener, PLOnSeekCompleteListener {
  private PLOnInfoListener infoListener = null;
  private PLOnPreparedListener preparedListener = null;
  private PLOnErrorListener errorListener = null;
  private PLOnCompletionListener completionListener = null;
  private PLOnSeekCompleteListener seekCompleteListener = null;
  /**
   * Checked for null before each event is sent.
   */
  private MediaPlayerMonitorListener monitorListener = MediaPlayerMonitorListenerWrapper.getInstance();
  private String videoPath = null;
  /**
   * Set at first render; null means buffering starts and stall events are skipped.
   */
  private String cdnIp;
  private boolean isLive = false;
  private int seekCount = 0;
  private int catonCount = 0;
  private int pauseCount = 0;
  private boolean isSeeking = false;
  private long bufferingStartTime = -1;
  private long playStartTime = -1;
  private long pauseStartTime = -1;
  /**
   * Remembers whether a seek was in progress when the current stall began, for the stall event's
   * isSeekStatus.
   */
  private boolean seekingAtStall = false;

  private int pauseTime = 0;
  private int videoDuration;
  private int catonTotalTime = -1; //卡顿总时长，-1为尚未开始卡顿
  /**
   * Keeps repeated -3 errors to one network error event; cleared by a buffering end or resetState,
   * and set by info code 200.
   */
  private boolean networkErrorReported = false;
  /**
   * Read from the "mediacodec" option; resetState leaves it alone.
   */
  private int hardwareDecode = 1;

  private void putCommonInfo(Bundle b) {
    b.putString("videoPath", videoPath);
    // Sends the literal "null" until the CDN IP is known.
    b.putString("cdnIP", cdnIp == null ? "null" : cdnIp);
    b.putString("inIP", DeviceInfo.getIpAddress(getContext().getApplicationContext()));
    b.putString("cdnType", isLive?"live":"vod");
  }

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
      case  -2008:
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

  public PLVideoViewWrapper(Context context) {
    super(context);
    registerInternalListeners();
  }

  public PLVideoViewWrapper(Context context, AttributeSet attrs) {
    super(context, attrs);
    registerInternalListeners();
  }

  public PLVideoViewWrapper(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    registerInternalListeners();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public PLVideoViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    registerInternalListeners();
  }

  /**
   * Calls the super setters, since the overridden setters in this class only store the caller's
   * listener and never reach the player.
   */
  private void registerInternalListeners() {
    super.setOnInfoListener(this);
    super.setOnPreparedListener(this);
    super.setOnCompletionListener(this);
    super.setOnSeekCompleteListener(this);
    super.setOnErrorListener(this);
  }

  /**
   * Clears isLive too, so call setVideoType after setting the source; videoPath and hardwareDecode
   * survive.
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
   * Closes an open pause into pauseTime; a pause from 5000 ms to 9000 ms adds 4000. Does nothing
   * when no pause is open.
   */
  private void accumulatePauseTime() {
    if (pauseStartTime >0) {
      pauseTime += (int)(System.currentTimeMillis() - pauseStartTime);
    }
    pauseStartTime = -1;
  }

  @Override
  public void onCompletion() {
    Log.i("PLVideoViewWrapper", "Play Completed!");
    reportEndPlay("autoCompletion");
    if (completionListener != null)
      completionListener.onCompletion();
  }

  @Override
  public boolean onError(int what) {
    boolean ret = false;
    if (errorListener != null) {
      // The player gets the caller's return value, or false when no listener is set.
      ret = errorListener.onError(what);
    }
    if (-4 == what) { // seek error
      isSeeking = false;
    }
    // -3 goes to the network branch; all other codes are reported on every call.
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
      if (monitorListener != null && videoPath != null) {
        Bundle b = new Bundle();
        putCommonInfo(b);
        b.putInt("errorCode", what);
        b.putString("errorStr", getErrorMessage(what));
        monitorListener.onEvent(MediaPlayerMonitorListener.eventType.MEDIAPLAYER_NETWORK_ERROR, b);
      }
      // Marked even when no event was sent.
      networkErrorReported = true;
    }
    return ret;
  }

  @Override
  public void onInfo(int what, int type) {
    switch (what) {
      case 701: // buffering start
        Log.i("PLVideoViewWrapper", "MEDIA_INFO_BUFFERING_START");
        if (cdnIp != null) { // if not playing, ignore buffering event
          catonCount++;
          bufferingStartTime = System.currentTimeMillis();
          seekingAtStall = isSeeking;
        }
        break;
      case 702: // buffering end
        Log.i("PLVideoViewWrapper", "MEDIA_INFO_BUFFERING_END");
        // Ending the stall also lets the next -3 error be reported.
        endBuffering(true);
        networkErrorReported = false;
        break;
      case 200:
        networkErrorReported = true;
        break;
      case 3: // first video frame rendered
        Log.i("PLVideoViewWrapper", "first video render time: " + type + "ms");
        String responseInfo = getResponseInfo();
        Log.i("PLVideoViewWrapper", "responseInfo: " + responseInfo);
        if (responseInfo != null) {
          try {
            JSONObject jobj = new JSONObject(responseInfo);
            // A JSON error is logged and cdnIp stays null.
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
    if (preparedListener != null) {
      preparedListener.onPrepared(meta);
    }
    // Stored for the end-of-play report.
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
    // Each call counts; the open pause runs from the latest call.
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
    // Reports the old source before videoPath changes.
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
    // Set once per playback so pauses are subtracted rather than restarting the clock.
    if (playStartTime <= 0) {
      playStartTime = System.currentTimeMillis();
    }
    accumulatePauseTime();
  }

  @Override
  public void stopPlayback() {
    // Read while the player is still open, before it is stopped.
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
   * With isCaton false, as from reportEndPlay, the time is added without an event. Example:
   * buffering from 8000 ms to 8400 ms adds 400, turning a total of -1 into 400.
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
    endBuffering(false);
    accumulatePauseTime();
    // Requires a start() since the last reset; a source replaced before playing sends nothing.
    if (videoPath != null && playStartTime > 0 && monitorListener != null) {
      // Example: 30000 ms elapsed, pauseTime 5000 and catonTotalTime 2000 give 23000.
      int playingTime = (int)(System.currentTimeMillis() - playStartTime) - pauseTime - Math.max(catonTotalTime, 0);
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
    // Runs even when no report was sent.
    resetState();
  }
}
