/*
 * Keeps one process-wide Agora RtcEngine and wraps the calls the video chat screens need. init
 * must run first. It reads the server encoder settings, releases VoiceEngineManager, creates the
 * engine, sets up a daily log file and applies the channel, audio and video encoder settings. Most
 * other methods do nothing, or return -1, false or null, while the engine is absent. destroyEngine
 * clears the field so that the next session must call init again.
 */
package vchat.common.agora;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.plugin.rawdata.MediaDataObserverPlugin;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vchat.common.R;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.util.SavePathUtils;

public class VideoChatManager {

  private static final VideoChatManager instance = new VideoChatManager();
  private static final String LOG_TAG = VideoChatManager.class.getSimpleName();
  /**
   * Null until init succeeds and again after destroyEngine; the null checks in most methods rely
   * on this.
   */
  private RtcEngine rtcEngine;
  /**
   * Loaded in init from the server config; applyConfig dereferences it, so it must be set before
   * the engine is configured.
   */
  private ConfigInfo.Encoder encoderConfig;

  private VideoChatManager() {
  }

  public static VideoChatManager getInstance() {
    return instance;
  }

  private boolean isSpeakerOn() {
    if (rtcEngine == null) {
      return false;
    }
    return rtcEngine.isSpeakerphoneEnabled();
  }

  private void applyConfig() {
    if (rtcEngine == null) {
      return;
    }
    rtcEngine.setChannelProfile(1);
    rtcEngine.setClientRole(1);
    // Audio profile and scene come straight from the server's encoder settings.
    rtcEngine.setAudioProfile(encoderConfig.aprofile, encoderConfig.ascene);
    rtcEngine.enableVideo();
    // Width, height and bitrate are taken as given; the fps is snapped by toFrameRate, and
    // orientation is fixed to portrait.
    rtcEngine.setVideoEncoderConfiguration(
        new VideoEncoderConfiguration(new VideoEncoderConfiguration.VideoDimensions(
            encoderConfig.width, encoderConfig.height), toFrameRate(
            encoderConfig.fps), encoderConfig.bitrate,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
  }

  /**
   * 视频显示界面
   */
  public View createUserView(long uid) {
    SurfaceView videoSurface = RtcEngine.CreateRendererView(KlCore.getContext());
    // The id is compared with the signed-in user's id to choose local or remote setup; this method
    // needs init to have run, as it has no engine null check.
    if (uid == UserManager.getInstance().getUserInfo().userId) {
      // The cast to int keeps only the low 32 bits of the long uid.
      rtcEngine.setupLocalVideo(
          new VideoCanvas(videoSurface, VideoCanvas.RENDER_MODE_HIDDEN, (int)uid));
    } else {
      rtcEngine.setupRemoteVideo(
          new VideoCanvas(videoSurface, VideoCanvas.RENDER_MODE_HIDDEN, (int)uid));
    }
    return videoSurface;
  }

  /**
   * 当muted参数为true时，我们希望停止本地视频的发送，发送端将不再发送视频码流；
   * 当为false时，重新开始视频的发送。 默认视频流是正在发送。
   *
   * @param muted
   * @return 0: 方法调用成功。<0：方法调用失败。
   */
  public int muteLocalVideo(boolean muted) {
    if (rtcEngine == null) {
      return -1;
    }
    return rtcEngine.muteLocalVideoStream(muted);
  }

  /**
   * 离开当前频道，结束通话
   */
  public void leaveChannel() {
    if (rtcEngine == null) {
      return;
    }
    rtcEngine.leaveChannel();
  }

  /**
   * 释放引擎。如果目前App有频道，App必须在调用此方法前，调用leaveChannel 离开频道；否则，此方法会自动同步调用 leaveChannel： 这个方法释放引擎所使用的所有资源。
   */
  public void destroyEngine() {
    RtcEngine.destroy();
    // Clearing the field turns later calls into no-ops until init creates a new engine.
    rtcEngine = null;
  }

  /**
   * 把音频路由到外放喇叭
   */
  public void enableSpeaker() {
    if (rtcEngine == null) {
      return;
    }
    // The speakerphone is only toggled when its state differs, and disableSpeaker mirrors this.
    if (!isSpeakerOn()) {
      rtcEngine.setEnableSpeakerphone(true);
    }
  }

  public Integer startPreview() {
    if (rtcEngine == null) {
      // Null signals that there is no engine, kept apart from the SDK's integer result.
      return null;
    }
    return rtcEngine.startPreview();
  }

  public void stopAudioMixing() {
    if (rtcEngine == null) {
      return;
    }
    try {
      rtcEngine.stopAudioMixing();
    } catch (Exception e) {
      // SDK 异常被忽略
    }
  }

  public void switchCamera() {
    if (rtcEngine == null) {
      return;
    }
    rtcEngine.switchCamera();
  }

  /**
   * 切换音频输出设备。
   *
   * @param defaultToSpeaker 默认使用扬声器：true；默认使用听筒：false
   */
  public void setDefaultToSpeaker(boolean defaultToSpeaker) {
    if (rtcEngine != null) {
      rtcEngine.setDefaultAudioRoutetoSpeakerphone(defaultToSpeaker);
    }
  }

  /**
   * 初始化RTCEngine
   *
   * @param context
   * @param rtcEventHandler
   */
  public void init(Context context, IRtcEngineEventHandler rtcEventHandler) {
    try {
      encoderConfig =
          ConfigManager.getInstance().getConfigInfo().getServerConfig(context).encoder;
      // The voice engine is released before a new RtcEngine is created.
      VoiceEngineManager.getInstance().release();
      rtcEngine = RtcEngine.create(context, context.getString(R.string.agora_app_id),
          rtcEventHandler);
      rtcEngine.setLocalVideoMirrorMode(1);
      rtcEngine.setLogFilter(2063);
      // One log file per day, named by the eight-digit year-month-day plus .log under rtcLogDir.
      String currentDate =
          new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
      String logFilePath = SavePathUtils.rtcLogDir + currentDate + ".log";
      LogUtil.info("rtc_dev", "" + logFilePath);
      rtcEngine.setLogFile(logFilePath);
      // Runs last so that the engine and encoderConfig are both set when it reads them.
      applyConfig();
    } catch (Exception e) {
      Log.e(LOG_TAG, Log.getStackTraceString(e));
      // Any failure is rethrown unchecked with the stack trace in the message, so a broken init
      // stops the caller instead of failing quietly.
      throw new RuntimeException("NEED TO check rtc sdk init fatal error\n"
          + Log.getStackTraceString(e));
    }
  }

  /**
   * 开启/关闭本地视频的预览界面
   * <p>
   * 本地视频需更新界面时都可以通过此方法设置；SDK 仅支持一个 SurfaceView 实例作为本地预览视图，再次传入时界面会被刷新.
   * <p>
   * 在加入频道前后，都可以调用此方法。离开频道后，预览视图仍然存在。 如果要结束预览，需要调用 destroyRendererView。
   *
   * @param surfaceView
   */
  public void setupLocalVideo(SurfaceView surfaceView) {
    if (rtcEngine == null) {
      return;
    }
    VideoCanvas canvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0);
    rtcEngine.setupLocalVideo(canvas);
  }

  private VideoEncoderConfiguration.FRAME_RATE toFrameRate(int fps) {
    // Maps 1, 7, 10, 15, 24 and 30 to the matching SDK rate; any other value, e.g. 20 or 0, falls
    // back to 15 fps.
    switch (fps) {
      case 1:
        return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1;
      case 7:
        return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
      case 10:
        return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10;
      case 15:
        return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
      case 24:
        return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
      case 30:
        return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
      default:
        return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
    }
  }

  public int muteLocalAudio(boolean muted) {
    if (rtcEngine == null) {
      return -1;
    }
    return rtcEngine.muteLocalAudioStream(muted);
  }

  /**
   * 加入多方通话
   *
   * @param token
   * @param channelName
   * @param optionalInfo
   * @param optionalUid
   * @return
   */
  public boolean joinChannel(String token, String channelName, String optionalInfo,
      int optionalUid) {
    if (rtcEngine == null) {
      return false;
    }
    /**
     *  启用 Web SDK 互通功能。
     *  该方法的功能为启用/关闭与声网 Web SDK 的互通功能。启用 Web SDK 互通后，声网 Native SDK 和 Web SDK 的用户可以互相通话。
     *  请在加入频道前调用该方法。
     */
    rtcEngine.enableWebSdkInteroperability(true);
    rtcEngine.joinChannel(token, channelName, optionalInfo, optionalUid);  // 如果不指定 uid, 可以将 uid 传 0
    // True only means the request reached the engine; the join outcome arrives through the event
    // handler given to init.
    return true;
  }

  public void setupRemoteVideo(SurfaceView surfaceView, int uid) {
    if (rtcEngine == null) {
      return;
    }
    /** Sets the remote video view. */
    surfaceView.setTag(uid);
    rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
  }

  public void disableSpeaker() {
    if (rtcEngine == null) {
      return;
    }
    if (isSpeakerOn()) {
      rtcEngine.setEnableSpeakerphone(false);
    }
  }

  public void startAudioMixing(String assetsAudioPath) {
    if (rtcEngine == null) {
      return;
    }

    try {
      // Any SDK exception is swallowed, so a bad asset path fails without a sign to the caller.
      rtcEngine.startAudioMixing(assetsAudioPath, true, true, -1);
    } catch (Exception e) {
      // SDK 异常被忽略
    }
  }

  public void stub() {
  }

  public MediaDataObserverPlugin getMediaDataObserver() {
    return null;
  }
}
