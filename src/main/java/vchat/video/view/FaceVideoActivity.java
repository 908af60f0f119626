/*
 * Runs one voice or video call screen on an Agora RTC engine reached through VideoChatManager,
 * driven by an ImCallMessageBean read from the launch intent. onCreateActivity builds the
 * renderers and reads the intent. After permissions, the mIsCaller side starts the call flow at
 * once; the other side first fetches ChargeInfo and starts only if the balance covers one charge.
 * Engine callbacks in rtcEventHandler and taps in onViewClicked move the call from waiting to
 * connected, rearrange the local and remote windows through updateLayoutVisibility, and end it
 * through exitCall. Static fields on FaceVideoPresenter carry the call role and channel, and
 * onDestroy resets them.
 */
package vchat.video.view;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.brinotia.deercommon.basemvp.BasePresenter;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.plugin.rawdata.MediaDataObserverPlugin;
import io.agora.rtc.plugin.rawdata.MediaPreProcessing;
import io.rong.imlib.RongIMClient;
import io.rong.push.RongPushClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

import vchat.common.agora.VideoChatManager;
import vchat.common.analytics.Analytics;
import vchat.common.entity.ChargeInfo;
import vchat.common.event.HeadsetEvent;
import vchat.common.event.UpdateChargeInfoEvent;
import vchat.common.floatwindow.FloatWindow;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.helper.PermissionHelper;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.NotificationPermisChecker;
import vchat.common.manager.UserManager;
import vchat.common.provider.ProviderFactory;
import vchat.common.util.CharUtil;
import vchat.common.util.ImageLoaderUtil;
import vchat.common.util.MediaHelper;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ImageDotView;
import vchat.common.widget.dialog.VideoCallChargeDialog;
import vchat.common.widget.textdrawable.TextDrawable;
import vchat.video.R;
import vchat.video.R2;
import vchat.video.ShutVideoEvent;
import vchat.video.activity.AudioRecordActivity;
import vchat.video.contract.FaceVideoContract;
import vchat.video.presenter.FaceVideoPresenter;
import vchat.video.utils.FaceVideoHelper;
import vchat.video.utils.HeadsetReceiver;
import vchat.video.utils.OnDoubleClickListener;

@Route(path = "/video/face_video")
public class FaceVideoActivity extends BaseTouchableActivity implements FaceVideoContract.View,
        MediaDataObserverPlugin.RemoteCaptureCallback, FaceVideoHelper.TimerListener{

    /**
     * Player for calls whose message carries a video_url. startVideoPlayer creates it on first use
     * and onDestroy releases it, so it stays null for ordinary calls.
     */
    CallVideoView videoView;

    @BindView(2131428180)
    TextView audioCall;

    private FaceVideoPresenter presenter;
    /**
     * Size of the small video window, a quarter of each screen dimension, set in onCreateActivity.
     * For example, a 1080 by 2340 screen gives a 270 by 585 pixel window.
     */
    private int thumbWidth, thumbHeight;
    /**
     * Time of the last poor-network toast. onNetworkQuality uses it to limit that toast to one per
     * five minutes; it starts at zero, so the first bad report shows at once.
     */
    private long lastToastTime;

    /**
     * Engine wrapper obtained and initialised in onCreateActivity. Joining, muting, speaker
     * routing, ring sound and renderer binding all go through it, and onDestroy destroys its
     * engine.
     */
    private VideoChatManager chatManager;
    private SurfaceView localSurfaceView;
    /**
     * Renderer for the remote stream, created in initVideoViews and bound to a uid in
     * setupRemoteVideo. startVideoPlayer removes it from its container and puts the player there
     * instead.
     */
    SurfaceView remoteSurfaceView;

    @BindView(2131428005)
    RelativeLayout rlCallBefore;

    @BindView(2131427827)
    LinearLayout videoCall;

    private FaceVideoHelper helper;

    @BindView(2131427516)
    TouchRelativeLayout buttonLayout;

    @BindView(R2.id.iv_change_layout)
    AppCompatImageView ivChangeLayout;

    @BindView(2131427538)
    ConstraintLayout clBetweenCalling;

    @BindView(2131428046)
    View layoutShadow;

    @BindView(2131427802)
    ConstraintLayout layoutFaceUnity;

    @BindView(2131428215)
    TextView tvTitle;

    @BindView(2131427535)
    Chronometer chrTime;

    @BindView(R2.id.iv_mute)
    ImageDotView ivMute;

    @BindView(R2.id.iv_sound)
    ImageDotView ivSound;

    @BindView(R2.id.iv_mute_local_video_stream)
    ImageDotView ivMuteLocalVideoStream;

    @BindView(2131427761)
    FaceImageView ivAvatar;

    @BindView(R2.id.tv_to_message_layout)
    FrameLayout toSendMessage;

    @BindView(2131428202)
    TextView tvRemoteName;

    @BindView(2131428217)
    TextView tvUserName;

    @BindView(2131427808)
    FrameLayout layoutShare;

    @BindView(R2.id.small_video_view_container)
    FrameLayout localVideoViewContainer;

    @BindView(R2.id.big_video_view_container)
    FrameLayout remoteVideoViewContainer;

    @BindView(2131427548)
    View clickLayout;

    @BindView(R2.id.iv_switch_camera)
    AppCompatImageView ivSwitchCamera;

    @BindView(2131427545)
    ConstraintLayout clRefuseAccept;

    @BindView(2131428214)
    TextView tvTips;

    @BindView(2131428006)
    RelativeLayout rlUserInfo;

    @BindView(2131428213)
    TextView tvSwitchCamera;

    @BindView(R2.id.iv_end_call)
    AppCompatImageView ivEndCall;

    @BindView(2131427542)
    ConstraintLayout layoutHideWhenVideo;

    @BindView(2131427541)
    ConstraintLayout layoutHideWhenFaceUp;

    private Bitmap shareBitmap;
    /**
     * Set by onEvent(HeadsetEvent). While true, the connect paths skip enabling the speaker and
     * show the speaker button disabled.
     */
    private boolean isHeadsetPlugged;
    HeadsetReceiver headsetReceiver;
    /**
     * Balance and per-charge costs delivered to showChargeInfo. deductDiamond lowers its diamond
     * count locally, and the billing timer reads it every minute.
     */
    ChargeInfo chargeInfo = null;
    /**
     * Billing interval started in startCallTimer. cancelTimer unsubscribes it and nulls the field,
     * so ending paths can call cancelTimer more than once.
     */
    Subscriber timerSubscription;
    /**
     * Guards end-of-call work so refuse, end-call and player completion or stop hang up only once.
     * Set after the first of these runs and never cleared.
     */
    boolean hasEnded = false;
    /**
     * Seconds counted by the billing interval since the connection. It is reset to zero when the
     * interval starts, completes or fails.
     */
    long callSeconds = 0;

    /**
     * Engine callbacks passed to chatManager.init. UI changes are posted with runOnUiThread, and
     * most handlers return early once the activity is finishing.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            LogUtil.i("dev_call", "onConnectionLost");
            if (isFinishing()) {
                return;
            }
            // Only calls without a video_url are hung up here; a played-video call keeps going
            // after the engine connection drops. The hang-up is sent before exitCall leaves the
            // channel.
            if (!hasVideoUrl()) {
                presenter.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE, helper.getCallDuration(chrTime));
                exitCall(R.string.video_text_net_error, false);
            }

        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
            LogUtil.i("dev_call", "onFirstRemoteAudioFrame");
            if(hasVideoUrl()){
                presenter.addLog("收到对方第一帧音频");
            }

            // For the side where mIsCaller is false, the first remote audio frame marks the
            // connection. It sets isConnected, restarts the chronometer from zero and starts the
            // per-second billing timer, so billing begins here rather than at join time.
            if(!FaceVideoPresenter.mIsCaller){
                runOnUiThread(()->{
                    if (isFinishing()) {
                        return;
                    }
                    presenter.isConnected  = true;
                    FaceVideoPresenter.mChannelId = presenter.mCallMessage.channelId;
                    chrTime.setTextColor(Color.WHITE);
                    chrTime.setBase(SystemClock.elapsedRealtime());
                    chrTime.start();
                    startCallTimer();
                    rlCallBefore.setVisibility(View.INVISIBLE);
                    layoutHideWhenVideo.setVisibility(View.VISIBLE);
                    ivMute.setImageView(R.drawable.video_icon_audio);
                    ivMute.setSelected(false);
                    ivMuteLocalVideoStream.setImageView(R.drawable.video_icon_switch_audio);
                    ivMuteLocalVideoStream.setSelected(true);
                    // A voice call keeps the camera muted and routes audio to the earpiece; a
                    // video call unmutes the camera and selects the speaker button. The headset
                    // check that follows can still disable that button.
                    if (presenter.mCallMessage.callType != ImCallMessageBean.CallType.CALL_VIDEO) {
                        chatManager.muteLocalVideo(true);
                        chatManager.disableSpeaker();
                        helper.showViews(clBetweenCalling,ivSound,ivMute,ivMuteLocalVideoStream,rlUserInfo);
                        ivMuteLocalVideoStream.setSelected(false);
                    } else {
                        chatManager.muteLocalVideo(false);
                        ivSound.setSelected(true);
                        chatManager.muteLocalVideo(false);
                    }
                    if (isHeadsetPlugged) {
                        ivSound.setImageView(R.drawable.video_icon_sound_disable);
                        ivSound.setEnabled(false);
                    }
                    // Stops the ring sound started in onJoinChannelSuccess and unmutes the
                    // microphone that startChannelJoin muted before joining.
                    chatManager.stopAudioMixing();
                    helper.startHideTimer();
                    helper.showViews(tvTitle,chrTime);
                    toSendMessage.setVisibility(View.GONE);
                    tvTitle.setText(R.string.video_title_audio);
                    audioCall.setText(R.string.video_title_audio);
                    layoutShadow.setVisibility(View.GONE);
                    chatManager.muteLocalAudio(false);
                });
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            FaceVideoActivity.this.runOnUiThread(() -> {
                LogUtil.i("dev_call", "onFirstRemoteVideoDecoded");
                if(hasVideoUrl()){
                    presenter.addLog("收到对方第一帧画面");
                }
                if (isFinishing()) {
                    return;
                }
                rlUserInfo.setVisibility(View.INVISIBLE);
                // Binds the remote renderer to the sender's uid before rebuilding the layout.
                // isRemoteBig is set so updateLayoutVisibility uses the big/small arrangement, and
                // switching to the small container puts remote full screen and local in the
                // thumbnail.
                setupRemoteVideo(uid);
                isRemoteBig = true;
                if(!FaceVideoPresenter.mIsCaller){
                    rlCallBefore.setVisibility(View.INVISIBLE);
                    helper.showViews(layoutHideWhenVideo,ivMute,ivSound,ivMuteLocalVideoStream);
                    chatManager.muteLocalAudio(ivMute.isSelected());
                    switchVideoView(R.id.small_video_view_container);

                    if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO) {

                        // For video calls, mFaceGearEnable (camera off) decides whether the local
                        // stream is sent and whether the small window is shown.
                        chatManager.muteLocalVideo(presenter.mFaceGearEnable);
                        if(!presenter.mFaceGearEnable){
                            helper.showViews(localVideoViewContainer, localSurfaceView);
                        }else{
                            helper.hideViews(localVideoViewContainer, localSurfaceView);
                        }

                    } else {
                        // For a voice call the camera stays muted, and the thumbnail hidden,
                        // unless the call is connected with mFaceGearEnable false.
                        if(!presenter.isConnected || presenter.mFaceGearEnable){
                            chatManager.muteLocalVideo(true);
                            helper.hideViews(localVideoViewContainer, localSurfaceView);
                        }
                    }
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            LogUtil.i("dev_call", "加入房间成功");

            if (isFinishing()) {
                return;
            }
            if(hasVideoUrl()){
                presenter.addLog("加入房间成功");
            }

            // Compares the joined uid with the user's own id narrowed to int. Only the local join
            // triggers ringing, speaker routing and, on the mIsCaller false side, sending the call
            // message.
            if (uid == (int)UserManager.getInstance().getUserInfo().userId) {
                // 是自己
                if(!presenter.isConnected){
                    // The ring sound plays only while not connected. The file depends on
                    // mIsCaller, and stopAudioMixing stops it when the call connects or ends.
                    String fileName =  FaceVideoPresenter.mIsCaller ? "/assets/ring_in.mp3" :  "/assets/ring_out.mp3";
                    chatManager.startAudioMixing(fileName);
                }

                if (FaceVideoPresenter.mIsCaller) {
                    if(!isHeadsetPlugged){
                        chatManager.enableSpeaker();
                    }

                }else{
                    if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO
                            && !isHeadsetPlugged) {
                        chatManager.enableSpeaker();
                    } else {
                        chatManager.disableSpeaker();
                    }
                    // The call message is sent to the contact's ryId only after the channel is
                    // joined. A blacklist rejection ends the call with a toast; success, attach
                    // and other errors do nothing here.
                    RongyunUtily.getInstance().sendPrivateMessage(presenter.mCallMessage, presenter.mCallMessage.sendToContact.getRyId(), new RongyunUtily.RongMessageCallback() {
                        @Override
                        public void onSuccess(Object o) {

                        }

                        @Override
                        public void onAttached(Object o) {

                        }

                        @Override
                        public void onError(Object o, Object errorCode) {
                            if (errorCode == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) {
                                exitCall(R.string.you_have_been_blocked, false);
                            }
                        }
                    });
                }
            }

        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            LogUtil.i("dev_call", "onLeaveChannel");
            if(hasVideoUrl()){
                presenter.addLog("离开 onLeaveChannel");
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            LogUtil.i("dev_call", "onNetworkQuality rxQuality:" + rxQuality);
            // uid 0 means the local user in this callback. When connected and the receive quality
            // is 6 or more, a toast shows at most once per 300000 ms. For example, bad reports at
            // t=0 and t=200000 ms give one toast; the next can appear after t=300000.
            if (uid == 0 && presenter.isConnected && rxQuality >= 6) {
                long now = System.currentTimeMillis();
                if (now - lastToastTime > 5 * 60 * 1000) {
                    lastToastTime = now;
                    CommonToast.show(getString(R.string.video_text_net_vbad));
                }
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            LogUtil.i("dev_call", "onUserJoined uid：" + uid);
            // Stores the joined uid and registers a decode buffer for it with the raw-data
            // observer. onUserOffline removes that buffer again.
            remoteUid = uid;
            if(hasVideoUrl()){
                presenter.addLog("用户" + uid + "加入");
            }

            FaceVideoActivity.this.runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                if (chatManager.getMediaDataObserver() != null) {
                        chatManager.getMediaDataObserver().addDecodeBuffer(uid);
                };
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            LogUtil.i("dev_call", "onUserMuteVideo uid：" + uid);
            if (isFinishing()) {
                return;
            }
            // Passes the mute flag to onRemoteVideoMuteChanged on the UI thread, unless the
            // activity is already finishing.
            runOnUiThread(() -> onRemoteVideoMuteChanged(muted));
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            LogUtil.i("dev_call", "onUserOffline uid：" + uid);
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                if(hasVideoUrl()){
                    presenter.addLog("onUserOffline");
                }
                // Any remote user going offline ends the call: its decode buffer is dropped, and
                // showRemoteShutDown exits with the remote-shut-down message, which
                // NotificationPermisChecker may handle instead.
                if (chatManager.getMediaDataObserver() != null) chatManager.getMediaDataObserver().removeDecodeBuffer(uid);
                showRemoteShutDown();
            });
        }
    };

    /**
     * True selects the big/small window arrangement in updateLayoutVisibility; false selects the
     * fade branch. The change-layout button toggles it, and the mute handlers force it back to
     * true.
     */
    boolean isRemoteBig = true;
    /**
     * Read by setLocalVideoMuted when the camera is turned back on. True switches to a full-screen
     * local preview; false restores the big/small layout with the change-layout icon.
     */
    boolean isRemoteVideoEnabled = true;

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video;
    }

    @Override
    @Nullable
    protected BasePresenter createPresenter() {
        // Returns null because this activity builds its own FaceVideoPresenter in onCreateActivity
        // instead of through the base class.
        return null;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        // The presenter must exist before initVideoViews, which stores the call message on it.
        // EventBus registration here is matched by unregister in onDestroy.
        presenter = new FaceVideoPresenter(this);
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Show this activity above the lock screen
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        helper = new FaceVideoHelper(this);
        helper.init();
        RongPushClient.clearAllNotifications(this);
        thumbWidth = ScreenUtils.getScreenWidth() / 4;
        thumbHeight = ScreenUtils.getScreenHeight() / 4;

        // Public static flag set here and cleared in onDestroy, so other code can see that a call
        // screen is alive.
        isActive = true;

        setupTouchListener(buttonLayout);
        // The engine is set up before initVideoViews because initLocalRenderer binds the local
        // renderer through chatManager.
        chatManager = VideoChatManager.getInstance();
        chatManager.init(getBaseContext(), rtcEventHandler);

        initVideoViews();
        // hasVideoUrl reads the message that initVideoViews has just loaded from the intent, so
        // these log entries are written only for played-video calls.
        if (hasVideoUrl()) {
            presenter.addLog("通话时长：");
            presenter.addLog("进入通话页面");
            presenter.addLog("视频地址：" + presenter.mCallMessage.video_url);
            presenter.addLog("视频播放时长是：" + presenter.mCallMessage.close_second);
            presenter.addLog("用户id："+UserManager.getInstance().getUserInfo().userId);
        }
        PermissionHelper permissionHelper = new PermissionHelper(this);
        // On the side where mIsCaller is false, showChargeInfo decides whether startCallFlow runs.
        // If sendToContact is missing, no charge request is made and only the preview starts.
        permissionHelper.setPermissionSuccessListener(aBoolean -> {
            if (isFinishing()) {
                return;
            }

            if (FaceVideoPresenter.mIsCaller) {
                startCallFlow();
            } else {
                if (presenter.mCallMessage != null && presenter.mCallMessage.sendToContact != null) {
                    presenter.fetchChargeInfo(presenter.mCallMessage.sendToContact.getUserId());
                }
                chatManager.startPreview();
            }
        });

        // A refused permission hangs up with USER_CLOSE and closes the screen, but only when
        // chrTime is bound.
        permissionHelper.setPermissionFailListener((param, strings, results) -> {
            if (isFinishing()) {
                return;
            }
            if (chrTime != null) {
                presenter.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE, helper.getCallDuration(chrTime));
                finish();
            }
        });
        permissionHelper.requestPermissions("android.permission-group.CAMERA", "android.permission-group.STORAGE",
                "android.permission-group.MICROPHONE");


        helper.bringToFront(new View[]{clickLayout, clBetweenCalling, layoutFaceUnity});

        // Listens for headset plug broadcasts. The receiver is unregistered in onDestroy.
        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);

        // 该通话的频道已在通话消息列表中时，清空列表并关闭页面
        if (presenter.mCallMessage == null || !FaceVideoPresenter.mIsCaller || RongyunUtily.getInstance().getHangUpCalls() == null || RongyunUtily.getInstance().getHangUpCalls().size() <= 0) {
            return;
        }
        // Example: if this call's channelId already appears among getHangUpCalls, the call was
        // hung up before the screen finished opening. The cache is cleared and the screen closes
        // without a toast, because resId is 0.
        for (ImCallMessageBean bean : RongyunUtily.getInstance().getHangUpCalls()) {
            if (presenter.mCallMessage.channelId.equals(bean.channelId)) {
                RongyunUtily.getInstance().clearCallCache();
                exitCall(0, false);
                break;
            }
        }

    }

    private void initVideoViews() {
        // Any floating call window is dismissed first. An exception from it is swallowed so the
        // call screen still opens.
        try {
            FloatWindow.getDefaultFloatWindow().dismiss();
        }catch (Exception e){

        }

        remoteSurfaceView = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoViewContainer.addView(remoteSurfaceView);

        // A single tap brings the buttons back and restarts their hide timer when the chronometer
        // is hidden or neither video container is shown. Any touch reveals layoutHideWhenFaceUp.
        clickLayout.setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallback() {
            @Override
            public void onClick() {
                if (!chrTime.isShown() || (!localVideoViewContainer.isShown() && !remoteVideoViewContainer.isShown())) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    helper.startHideTimer();
                }
            }

            @Override
            public void onDoubleClick() {

            }

            @Override
            public void onTouch() {
                layoutHideWhenFaceUp.setVisibility(View.VISIBLE);
            }
        }));
        // The local renderer must exist before initCallData, which shows or hides localSurfaceView
        // depending on the call type.
        initLocalRenderer();
        initCallData();
    }

    /**
     * Joins the call's channel with local audio and video muted; the last joinChannel argument is
     * true for voice calls. The mIsCaller false side also shows the pre-call panel matching the
     * call type. Both sides log the same first-join event.
     */
    private void startChannelJoin() {
        if (FaceVideoPresenter.mIsCaller) {
            chatManager.muteLocalVideo(true);
            chatManager.muteLocalAudio(true);
            helper.joinChannel(chatManager, presenter.mCallMessage.channelId, presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VOICE);
            presenter.trackCallEvent("waitCall_FirstJoinChannel", "firstJoinPesrsonUserId", UserManager.getInstance().getUserInfo().userId + "");
        } else {
            chatManager.muteLocalVideo(true);
            rlCallBefore.setVisibility(View.VISIBLE);
            rlCallBefore.setVisibility(View.VISIBLE);
            layoutHideWhenVideo.setVisibility(presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO ? View.INVISIBLE : View.VISIBLE);
            videoCall.setVisibility(
                    presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO ? View.VISIBLE : View.GONE);
            audioCall.setVisibility(
                    presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO ? View.GONE : View.VISIBLE);
            if(presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VOICE){
                rlUserInfo.setVisibility(View.VISIBLE);
            }else{
                rlUserInfo.setVisibility(View.INVISIBLE);
            }

            chatManager.muteLocalAudio(true);
            helper.joinChannel(chatManager, presenter.mCallMessage.channelId, ImCallMessageBean.CallType.CALL_VOICE == presenter.mCallMessage.callType);
            presenter.trackCallEvent("waitCall_FirstJoinChannel", "firstJoinPesrsonUserId", UserManager.getInstance().getUserInfo().userId + "");
        }
    }

    /**
     * Starts the waiting chronometer, joins the channel and starts the camera preview. Called from
     * the permission callback or from showChargeInfo once the balance is enough.
     */
    private void startCallFlow() {
        startCallTimeoutCheck();
        startChannelJoin();
        chatManager.startPreview();

    }

    private void startCallTimeoutCheck() {
        // Matches the chronometer's formatted text, so it fires on the ticks that show 00:30 and
        // 01:00. Only the mIsCaller false side reacts, and only while not connected: a toast at 30
        // s, then a TIME_OUT_CLOSE hang-up and exit with the busy message at 60 s.
        chrTime.setOnChronometerTickListener(chronometer -> {
            if(!presenter.isConnected && !FaceVideoPresenter.mIsCaller){
                if ("00:30".contentEquals(chronometer.getText())) {
                    CommonToast.show(getString(R.string.video_mobile_is_left));
                } else if ("01:00".contentEquals(chronometer.getText())) {
                    presenter.hangUp(ImCallMessageBean.HangUpType.TIME_OUT_CLOSE, helper.getCallDuration(chrTime));
                    presenter.trackCallEvent("waitCall_FirstLeaveChannel", "firstJoinPesrsonUserId", UserManager.getInstance().getUserInfo().userId + "");
                    exitCall(R.string.video_he_is_busy, false);
                }
            }
        });
        chrTime.start();
    }

    private void initLocalRenderer() {
        // The local renderer goes in the small container with media-overlay z-order, so it draws
        // above the remote SurfaceView.
        localSurfaceView = RtcEngine.CreateRendererView(getBaseContext());
        localSurfaceView.setZOrderMediaOverlay(true);
        localVideoViewContainer.addView(localSurfaceView);
        chatManager.setupLocalVideo(localSurfaceView);
    }

    private void initCallData() {
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        BarUtils.setStatusBarLightMode(this, true);
        // Shifts three top-anchored views down by the status bar height plus 12 dp, 1 dp or
        // nothing, because the status bar is made transparent just above.
        if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) audioCall.getLayoutParams();
            params.topMargin = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(12);
            audioCall.setLayoutParams(params);
            ViewGroup.MarginLayoutParams remoteParms =
                    (ViewGroup.MarginLayoutParams) FaceVideoActivity.this.tvRemoteName.getLayoutParams();
            remoteParms.topMargin = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(1);
            FaceVideoActivity.this.tvRemoteName.setLayoutParams(remoteParms);
            ViewGroup.MarginLayoutParams ivChangeCamparms =
                    (ViewGroup.MarginLayoutParams) FaceVideoActivity.this.ivSwitchCamera.getLayoutParams();
            ivChangeCamparms.topMargin = BarUtils.getStatusBarHeight();
            FaceVideoActivity.this.ivSwitchCamera.setLayoutParams(ivChangeCamparms);
        }

        helper.setTimerListener(this);
        MediaHelper.getInstance().setCaptureCallback(this);

        // Reads the call and contact from the intent. mIsCaller takes the is_receiver extra and
        // defaults to true when that extra is absent.
        presenter.mCallMessage = getIntent().getParcelableExtra("im_message_bean");
        if (presenter.mCallMessage != null) {
            presenter.mCallMessage.sendToContact = getIntent().getParcelableExtra("contact_bean");
        }
        FaceVideoPresenter.mIsCaller = getIntent().getBooleanExtra("is_receiver", true);
        if (presenter.mCallMessage != null) {
            // When mIsCaller is true, the refuse/accept panel is shown. A voice invite hides the
            // audio-accept button and every video view; a video invite keeps the camera layout.
            // The contact's name then loads in the background.
            if (FaceVideoPresenter.mIsCaller) {
                FaceVideoPresenter.mChannelId = presenter.mCallMessage.channelId;
                layoutFaceUnity.setVisibility(View.INVISIBLE);
                clRefuseAccept.setVisibility(View.VISIBLE);
                if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VOICE) {
                    videoCall.setVisibility(View.GONE);
                    audioCall.setVisibility(View.VISIBLE);
                    audioCall.setText(getString(R.string.video_receive_audio_invite));
                    findViewById(R.id.iv_accept_with_audio).setVisibility(View.GONE);
                    ((AppCompatImageView) findViewById(R.id.iv_accept)).setImageResource(R.drawable.video_icon_audio_accept);
                    tvTitle.setText(getString(R.string.video_title_audio));
                    rlUserInfo.setVisibility(View.VISIBLE);
                    helper.hideViews(layoutFaceUnity,localVideoViewContainer,remoteVideoViewContainer,localSurfaceView, remoteSurfaceView);
                } else {
                    layoutFaceUnity.setVisibility(View.VISIBLE);
                    tvTitle.setText(getString(R.string.video_title_video));
                    rlUserInfo.setVisibility(View.INVISIBLE);
                    layoutHideWhenVideo.setVisibility(View.INVISIBLE);
                }
                rlCallBefore.setVisibility(View.VISIBLE);
                clBetweenCalling.setVisibility(View.INVISIBLE);
                loadContactInfo();
            } else {
                // The other side gets no pre-call panel. A video call starts with the local
                // preview full screen, because switching to the big container sets
                // isFullscreenSwapped, and with the camera on (mFaceGearEnable false).
                rlCallBefore.setVisibility(View.INVISIBLE);
                if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO) {
                    tvTitle.setText(getString(R.string.video_title_video));
                    switchVideoView(R.id.big_video_view_container);
                    presenter.mFaceGearEnable = false;
                    helper.hideViews(rlUserInfo,layoutHideWhenVideo,remoteSurfaceView, remoteVideoViewContainer);
                } else {
                    tvTitle.setText(getString(R.string.video_title_audio));
                    rlUserInfo.setVisibility(View.VISIBLE);
                    helper.hideViews(layoutFaceUnity,localVideoViewContainer,remoteVideoViewContainer,localSurfaceView, remoteSurfaceView);
                }

                // The placeholder shows the first character of the remark name when
                // CharUtil.isLetter accepts it, and '#' otherwise; for example, a name starting
                // with a digit gets '#'.
                if (presenter.mCallMessage.sendToContact != null
                        && !TextUtils.isEmpty(presenter.mCallMessage.sendToContact.getShowRemarkName())) {
                    TextDrawable avatarPlaceholder = TextDrawable.builder().build(
                            CharUtil.isLetter(
                                    presenter.mCallMessage.sendToContact.getShowRemarkName().substring(0, 1)) ? presenter.mCallMessage.sendToContact.getShowRemarkName()
                                    .substring(0, 1) : "#",
                            ContextCompat.getColor(this, R.color.common_color_primary_blue));
                    ImageLoaderUtil.getInstance().loadWithPlaceholder(presenter.mCallMessage.sendToContact.getThumbnailAvatar(), ivAvatar, avatarPlaceholder);

                }
            }
        } else {
            // Without a call message there is nothing to join, so the screen closes with a
            // connection-error toast.
            ToastUtil.showToast(this, getString(R.string.video_connect_error));
            finish();
        }
    }

    /**
     * Reads the contact's stored remark on a new thread, then fills in names, avatar and invite
     * text on the UI thread. When sendToContact is null, the names fall back to the common_fei_you
     * string.
     */
    private void loadContactInfo() {

        /**
         * 再次查库，更新备注名
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (presenter.mCallMessage.sendToContact != null) {
                    UserBase sendToContact = ProviderFactory.getInstance()
                            .getRelationProvider()
                            .findLocalUserBaseByRyId(presenter.mCallMessage.sendToContact.getRyId());
                    if (sendToContact != null) {
                        presenter.mCallMessage.sendToContact.setRemark(sendToContact.getRemark());
                    }
                }
                FaceVideoActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        final String realName = presenter.mCallMessage.sendToContact != null?  presenter.mCallMessage.sendToContact.getShowRemarkName() : getString(R.string.common_fei_you);
                        tvRemoteName.setText(realName);
                        tvUserName.setText(realName);

                        if (presenter.mCallMessage.sendToContact != null
                                && !TextUtils.isEmpty(realName)) {
                            TextDrawable avatarPlaceholder = TextDrawable.builder().build(
                                    CharUtil.isLetter(realName.substring(0, 1)) ? realName.substring(0, 1)
                                            : "#",
                                    ContextCompat.getColor(FaceVideoActivity.this, R.color.common_color_primary_blue));
                            ImageLoaderUtil.getInstance().loadWithPlaceholder(presenter.mCallMessage.sendToContact.getThumbnailAvatar(), ivAvatar,
                                    avatarPlaceholder);

                        }
                        // When mIsCaller is true, the tip shows the invite text for the call type.
                        // On the other side, a video call's title becomes the waiting-to-accept
                        // text.
                        if (FaceVideoPresenter.mIsCaller) {
                            tvTips.setText(getString(
                                    presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VOICE ?
                                            R.string.video_receive_audio_invite :
                                            R.string.video_receive_video_invite));
                        } else {
                            if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO) {
                                FaceVideoActivity.this.tvTitle.setText(R.string.video_waiting_to_accept);
                            }
                        }
                    }
                });

            }
        }).start();
    }

    private void showRemoteShutDown() {
        exitCall(R.string.video_remote_shut_down, true);
    }

    /**
     * Called from checkDiamondEnough when the balance no longer covers a charge. It stops billing,
     * hangs up, stops the ring and leaves the channel, then finishes with RESULT_OK and the extras
     * show_insufficitentdialog=true and is_video.
     */
    private void endCallAndReturn() {
        boolean isVideo = this.presenter.mCallMessage.callType  == ImCallMessageBean.CallType.CALL_VIDEO;
        cancelTimer();
        if(!FaceVideoPresenter.mIsCaller){
            if(!presenter.isConnected){
                presenter.trackPageAction("call_before_shutdown", "");
            }
        }

        this.presenter.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE, helper.getCallDuration(chrTime));
        if(presenter.isConnected){
            presenter.trackCallEvent("onCall_anyoneLeaveChannel", "firstLeavePersonUserId", UserManager.getInstance().getUserInfo().userId + "");
        }else{
            presenter.trackCallEvent("waitCall_FirstLeaveChannel", "firstJoinPesrsonUserId", UserManager.getInstance().getUserInfo().userId + "");
        }
        chatManager.stopAudioMixing();
        if (chatManager != null) {
            chatManager.leaveChannel();
        }
        Intent intent = new Intent();
        intent.putExtra("show_insufficitentdialog",true);
        intent.putExtra("is_video",isVideo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Last uid reported by onUserJoined.
     */
    private int remoteUid ;

    @OnClick({R2.id.small_video_view_container, R2.id.iv_refuse,
            R2.id.tv_to_message_layout,
            R2.id.iv_accept,
            R2.id.iv_mute, R2.id.iv_sound, R2.id.iv_switch_camera, R2.id.iv_end_call,
            R2.id.iv_mute_local_video_stream,
            R2.id.big_video_view_container,
            2131427516,
            R2.id.iv_change_layout, R2.id.iv_accept_with_audio})
    public void onViewClicked(View view) {
        int viewId = view.getId();
        // Tracking label for the camera-switch tap: the normal label once connected, otherwise a
        // pre-answer or pre-call label chosen by mIsCaller.
        String statusLog = presenter.isConnected ? "mediachat_normal_statuslog"
                : (FaceVideoPresenter.mIsCaller ? "answer_before_statuslogBtn" : "call_before_statuslogBtn");

        // Tapping the small container while remote is full screen (isFullscreenSwapped false)
        // makes local full screen. Tapping the big container while local is full screen swaps
        // back. Other taps on these containers only reveal layoutHideWhenFaceUp.
        if (viewId == R.id.small_video_view_container) {
            presenter.trackPageAction("mediachat_normal_switch_screen", "");
            if(!isFullscreenSwapped){
                isFullscreenSwapped = true;
                updateLayoutVisibility();
            }else{
                layoutHideWhenFaceUp.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.big_video_view_container) {
            presenter.trackPageAction("mediachat_normal_switch_screen", "");
                if (isFullscreenSwapped) {
                    isFullscreenSwapped = false;
                    updateLayoutVisibility();
                } else {
                    layoutHideWhenFaceUp.setVisibility(View.VISIBLE);
                }
        }else if (viewId == R.id.iv_mute) {
            presenter.trackPageAction("mediachat_normal_click_muteBtn", "");
            onLocalAudioMuteClicked(view);
        } else if (viewId == R.id.iv_sound) {
            presenter.trackPageAction("mediachat_normal_click_speakerphoneBtn", "");
            toggleSpeaker(view);
        } else if (viewId == R.id.iv_switch_camera) {
            presenter.trackPageAction("mirror_switch_camera", statusLog);
            chatManager.switchCamera();
        } else if (viewId == R.id.iv_end_call) {
            onEndCallClicked();
        } else if (viewId == R.id.iv_mute_local_video_stream) {
            toggleLocalVideo(view);
            presenter.trackPageAction("mediachat_normal_click_cameraBtn", "");
        } else if (viewId == R.id.iv_change_layout){
            presenter.trackPageAction("mediachat_normal_change_layout", "");
            // Flips between the big/small and fade arrangements and updates the icon to match; see
            // updateChangeLayoutIcon.
            isRemoteBig = !isRemoteBig;
            updateChangeLayoutIcon(isRemoteBig);
        } else if (viewId == R.id.iv_refuse) {
            // hasEnded makes refuse act once. Transferred calls (transformUserId non-zero) are
            // closed through the presenter and the screen stays open here. Other calls stop the
            // ring, hang up, log the cancel event and exit without a toast.
            if (!hasEnded) {
                if(presenter.mCallMessage.transformUserId != 0){
                    presenter.closeTransformCall(presenter.mCallMessage, helper.getCallDuration(chrTime));
                }else{
                    if(hasVideoUrl()){
                        presenter.addLog("用户拒绝");
                    }
                    presenter.trackPageAction("answer_before_cancelBtn", "");

                    chatManager.stopAudioMixing();
                    presenter.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE, helper.getCallDuration(chrTime));
                    presenter.trackCallEvent("waitCall_secondCancel", "secondPersonUserId", UserManager.getInstance()
                            .getUserInfo().userId + "");
                    exitCall(0, false);
                }

            }
            hasEnded = true;

        } else if (viewId == R.id.iv_accept || viewId == R.id.iv_accept_with_audio) {
            // Accept works only while not connected, so a second tap is ignored. It starts the
            // chronometer from zero, sets isConnected and sets camera and speaker: a voice call
            // keeps the camera off, a video accept turns it on, and an audio-only accept joins the
            // video call with the camera off.
            if (!presenter.isConnected) {
                if(hasVideoUrl()){
                    presenter.addLog("用户接受");
                    presenter.addLog("开始计时");
                }
                presenter.trackCallEvent("waitCall_SecondJoinChannel", "secondJoinPersonUserId", UserManager.getInstance()
                        .getUserInfo().userId + "");
                layoutShadow.setVisibility(View.GONE);
                chatManager.stopAudioMixing();
                chrTime.setTextColor(Color.WHITE);
                chrTime.setBase(SystemClock.elapsedRealtime());
                chrTime.start();
                helper.startHideTimer();
                helper.showViews(tvTitle,chrTime);
                presenter.isConnected = true;
                toSendMessage.setVisibility(View.GONE);
                audioCall.setText(R.string.video_title_audio);

                layoutShadow.setVisibility(View.GONE);
                ivMuteLocalVideoStream.setImageView(R.drawable.video_icon_switch_audio);
                ivMuteLocalVideoStream.setSelected(false);
                ivMute.setImageView(R.drawable.video_icon_audio);
                ivMute.setSelected(false);
                ivSound.setSelected(true);

                if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VOICE) {
                    presenter.trackPageAction("answer_before_answerBtn", "");
                    chatManager.muteLocalVideo(true);
                    rlUserInfo.setVisibility(View.VISIBLE);
                    chatManager.disableSpeaker();
                } else {
                    isRemoteVideoEnabled = false;
                    rlUserInfo.setVisibility(View.INVISIBLE);
                    ivSound.setSelected(true);
                    if (viewId == R.id.iv_accept_with_audio) {
                        presenter.trackPageAction("answer_before_audiochatBtn", "");
                        // Because connected is already true, this click flips the camera toggle
                        // and mFaceGearEnable through toggleLocalVideo. The next two lines then
                        // force the camera off whatever the toggle did.
                        ivMuteLocalVideoStream.performClick();
                        layoutFaceUnity.setVisibility(View.INVISIBLE);
                        chatManager.muteLocalVideo(true);
                        presenter.mFaceGearEnable = true;
                    } else {
                        presenter.trackPageAction("answer_before_answerBtn", "");
                        ivMuteLocalVideoStream.setSelected(true);
                        layoutFaceUnity.setVisibility(View.VISIBLE);
                        chatManager.muteLocalVideo(false);
                        presenter.mFaceGearEnable = false;
                    }
                }

                // A plugged headset overrides the speaker selection made above by disabling the
                // speaker button.
                if (isHeadsetPlugged) {
                    ivSound.setImageView(R.drawable.video_icon_sound_disable);
                    ivSound.setEnabled(false);
                }
                // Unmutes the microphone muted in startChannelJoin and swaps the waiting panels
                // for the in-call controls. For played-video calls the player starts before
                // acceptCall notifies the presenter.
                chatManager.muteLocalAudio(false);
                helper.hideViews(clRefuseAccept,rlCallBefore);
                layoutHideWhenVideo.setVisibility(View.VISIBLE);
                clBetweenCalling.setVisibility(View.VISIBLE);
                showVideoLayout();
                if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VOICE) {
                    ivChangeLayout.setVisibility(View.INVISIBLE);
                    rlUserInfo.setVisibility(View.VISIBLE);
                }
                if(hasVideoUrl()){
                    startVideoPlayer();
                }
                presenter.acceptCall(presenter.mCallMessage);
            }
        } else if (viewId == R.id.tv_to_message_layout) {
            // exitCall leaves the channel and calls finish, but finish does not stop this method.
            // The hang-up and the navigation still run: the recorder route through ARouter for
            // video calls, AudioRecordActivity otherwise.
            exitCall(0, false);
            presenter.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE, helper.getCallDuration(chrTime));
            ImCallMessageBean callBean = presenter.mCallMessage;
            if (callBean.callType  == ImCallMessageBean.CallType.CALL_VIDEO) {
                Postcard postcard = ARouter.getInstance().build("/video/Record");
                postcard.withInt("from", 0);
                postcard.withParcelable("contact_bean", presenter.mCallMessage.sendToContact);
                postcard.navigation();
            } else {
                startActivity(AudioRecordActivity.createIntent(this, callBean.sendToContact));
            }
        }
    }

    @Keep
    public void closeActivity() {
        exitCall(0, false);
    }

    @Override
    public void getRemoteBitmap(Bitmap bitmap) {
        if (isFinishing()) {
            return;
        }
        helper.composeShareImage(shareBitmap, bitmap, layoutShare);
    }

    @Override
    protected void onDestroy() {
        // The extra charge call runs only for played-video calls whose first frame was shown and
        // whose mChrTime is not zero.
        if(hasVideoUrl() && isFirstFrameShown()){
            if(presenter.mChrTime != 0){
                presenter.sendFakeCharge();
                presenter.addLog("调用改价接口");
            }
        }
        if(hasVideoUrl()){
            String b = presenter.isVideoLoaded ? ("页面销毁了，电话接通了，上报时长是："+ presenter.mChrTime +"s") : "页面销毁了，没有接通过";
            presenter.addLog(b);
            presenter.uploadLog();
        }
        cancelTimer();
        if(videoView != null){
            videoView.release();
        }
        presenter.detachView();
        // Static presenter fields outlive the activity, so they are cleared here. mChannelId is
        // cleared only after the event below.
        HeadsetReceiver.needReset = true;
        EventBus.getDefault().unregister(this);
        FaceVideoActivity.this.unregisterReceiver(headsetReceiver);
        FaceVideoPresenter.mCallPhoneNumber = "";
        FaceVideoPresenter.mBePhoneNumber = "";
        FaceVideoPresenter.mPageSwitch = "";

        // Buffers are cleared only while a raw-data observer exists. The engine is destroyed after
        // the ring sound stops and before the helper is released.
        if (chatManager.getMediaDataObserver() != null) {
            chatManager.stub();
            chatManager.getMediaDataObserver().removeAllBuffer();
        }
        MediaPreProcessing.releasePoint();
        chatManager.stopAudioMixing();
        /** 清理渲染view 释放资源*/
        RtcEngine.destroy();
        if (helper != null) {
            helper.release();
        }
        if (chatManager != null) {
            chatManager.destroyEngine();
        }

        isActive = false;
        super.onDestroy();
        // Posted before mChannelId is cleared, so the event carries this call's channel.
        EventBus.getDefault().post(new ShutVideoEvent(FaceVideoPresenter.mChannelId, presenter.isConnected));
        FaceVideoPresenter.mChannelId = "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeadsetEvent event) {
        chatManager.disableSpeaker();
        // State 1 means plugged. The speaker is turned off in both cases, and unplugging leaves
        // the speaker button unselected to match.
        isHeadsetPlugged = event.state == 1;
        if (isHeadsetPlugged) {
            ivSound.setImageView(R.drawable.video_icon_sound_disable);
            ivSound.setEnabled(false);
        } else {
            ivSound.setImageView(R.drawable.video_icon_sound);
            ivSound.setEnabled(true);
            ivSound.setSelected(false);
        }
    }

    @Override
    public void run() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> {
            if (localVideoViewContainer.isShown() || remoteVideoViewContainer.isShown()) {
                buttonLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key, so the call can only be left through the on-screen buttons or a
        // call event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showLoading() {
        if (isFinishing() || chrTime == null) {
            return;
        }
        finish();
    }

    @Override
    public void hideLoading() {
        exitCall(0, true);
    }

    /**
     * Makes a container full screen and keeps the face-unity controls above it.
     */
    private void moveToBig(View view) {
        helper.setFullScreen(view);
        layoutFaceUnity.bringToFront();
    }

    /**
     * Shrinks a container to the quarter-screen thumbnail, then restacks the click layer, controls
     * and that container on top.
     */
    private void moveToSmall(View view) {
        helper.setSmallWindow(view, thumbWidth, thumbHeight);
        helper.bringToFront(clickLayout, clBetweenCalling, layoutFaceUnity, view);
    }

    /**
     * False puts remote full screen with local in the thumbnail; true does the reverse. Set
     * through switchVideoView and the container taps.
     */
    private boolean isFullscreenSwapped = true;

    /**
     * Shows all four video views, then arranges them. Example: isRemoteBig true and
     * isFullscreenSwapped false put remote full screen with its overlay off and local in the
     * thumbnail. The click layer and controls are brought back in front afterwards so they still
     * receive touches.
     */
    private void updateLayoutVisibility() {
        helper.showViews(localVideoViewContainer,remoteVideoViewContainer,localSurfaceView, remoteSurfaceView);

        if (isRemoteBig) {
            if (!isFullscreenSwapped) {
                // 显示远程视频在大窗口，本地视频在小窗口
                moveToBig(remoteVideoViewContainer);
                // Re-adding the remote SurfaceView applies the new media-overlay flag, which a
                // surface picks up when it is attached. The flag is on only when remote is the
                // thumbnail.
                refreshSurfaceOverlay(remoteVideoViewContainer, false);
                moveToSmall(localVideoViewContainer);
            } else {
                // 显示本地视频在大窗口，远程视频在小窗口
                moveToBig(localVideoViewContainer);
                moveToSmall(remoteVideoViewContainer);
                refreshSurfaceOverlay(remoteVideoViewContainer, true);
            }
        } else {
            fadeView(localVideoViewContainer, false);
            fadeView(remoteVideoViewContainer, true);
        }

        // 更新点击层
        helper.bringToFront(new View[]{clickLayout, clBetweenCalling, layoutFaceUnity});
    }

    /**
     * The left/right icon is shown while isBig is true. isBig true switches to the small
     * container; false uses the left container id, which only triggers a relayout in
     * switchVideoView.
     */
    private void updateChangeLayoutIcon(boolean isBig){
        ivChangeLayout.setImageResource(!isBig ? R.drawable.video_icon_big_small : R.drawable.video_icon_left_right);
        switchVideoView(isBig ? R.id.small_video_view_container : R.id.left_video_view_container);
    }

    /**
     * Applies a camera on/off choice to the engine and the layout. In big/small mode with a remote
     * view present, turning the camera off hides the local thumbnail, or falls back to the
     * voice-style layout when remote video is not shown. Turning it on depends on
     * isRemoteVideoEnabled.
     */
    private void setLocalVideoMuted(boolean muted) {
        presenter.mFaceGearEnable = muted;

        chatManager.muteLocalVideo(muted);
        if (isRemoteBig) {
            // Layout changes apply only once the remote container holds a view.
            if (remoteVideoViewContainer.getChildCount() > 0) {
                if (muted) {
                    ivChangeLayout.setVisibility(View.INVISIBLE);

                    //如果对方是大图
                    if (remoteSurfaceView.isShown()) {
                        switchVideoView(R.id.small_video_view_container);
                        helper.hideViews(localSurfaceView, localVideoViewContainer);
                    } else {
                        switchLayoutMode(false);
                        ivChangeLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (isRemoteVideoEnabled) {
                        switchLayoutMode(true);
                        ivChangeLayout.setVisibility(View.INVISIBLE);
                        switchVideoView(R.id.big_video_view_container);
                        helper.hideViews(remoteSurfaceView, remoteVideoViewContainer);
                    } else {
                        ivChangeLayout.setVisibility(View.VISIBLE);
                        ivChangeLayout.setImageResource(R.drawable.video_icon_left_right);
                        switchVideoView(R.id.small_video_view_container);
                    }
                }
            }
        } else {
            // In fade mode, turning the camera off returns to big/small mode with remote full
            // screen and the local views hidden.
            if (muted) {
                ivChangeLayout.setVisibility(View.INVISIBLE);
                isRemoteBig = true;
                switchVideoView(R.id.small_video_view_container);
                helper.hideViews(localSurfaceView, localVideoViewContainer);
            }
        }
    }


    private void setupRemoteVideo(int uid) {
        chatManager.setupRemoteVideo(remoteSurfaceView,uid);
    }

    /**
     * Rearranges views when the remote side turns its camera off or on. Off hides the remote view
     * when the local thumbnail is showing, or else switches to the voice-style layout. On restores
     * remote full screen, except for played-video calls.
     */
    private void onRemoteVideoMuteChanged(boolean muted) {
        isRemoteVideoEnabled = muted;
        if (isRemoteBig) {
            if (muted) {
                ivChangeLayout.setVisibility(View.INVISIBLE);
                //如果本地小窗口显示了
                if (localSurfaceView.isShown()) {
                    switchVideoView(R.id.big_video_view_container);
                    helper.hideViews(remoteSurfaceView, remoteVideoViewContainer);
                } else {
                    switchLayoutMode(false);
                }
            } else {
                if (!hasVideoUrl()) {//播放地址的不走换图逻辑
                    // With the local camera off (mFaceGearEnable true), only the remote stream is
                    // shown and the change-layout button is hidden.
                    if (presenter.mFaceGearEnable) {
                        // 本地不开启摄像头，看对方的
                        helper.startHideTimer();
                        ivChangeLayout.setVisibility(View.INVISIBLE);
                        rlUserInfo.setVisibility(View.INVISIBLE);
                        switchVideoView(R.id.small_video_view_container);
                        helper.hideViews(localSurfaceView, localVideoViewContainer);
                    } else {
                        ivChangeLayout.setVisibility(View.VISIBLE);
                        ivChangeLayout.setImageResource(R.drawable.video_icon_left_right);
                        switchVideoView(R.id.small_video_view_container);
                        if(!presenter.isConnected){
                            helper.hideViews(localSurfaceView, localVideoViewContainer);
                        }
                    }
                }
            }
        } else {
            // In fade mode, a remote camera going off returns to big/small mode with local full
            // screen and the remote views hidden.
            if (muted) {
                ivChangeLayout.setVisibility(View.INVISIBLE);
                isRemoteBig = true;
                switchVideoView(R.id.big_video_view_container);
                helper.hideViews(remoteSurfaceView, remoteVideoViewContainer);
            }
        }
    }

    /**
     * The button's selected state is the source of truth: selected turns the speaker on,
     * unselected routes audio to the earpiece.
     */
    private void toggleSpeaker(View view) {
        ImageDotView btn = (ImageDotView) view;
        btn.setSelected(!btn.isSelected());
        if (btn.isSelected()) {
            chatManager.enableSpeaker();
        } else {
            chatManager.disableSpeaker();
        }
    }

    /**
     * Ignored until connected. The selected state means muted and is passed straight to
     * muteLocalAudio.
     */
    public void onLocalAudioMuteClicked(View view) {
        if(!presenter.isConnected){
            return;
        }
        ImageDotView btn = (ImageDotView) view;
        btn.setSelected(!btn.isSelected());
        chatManager.muteLocalAudio(btn.isSelected());
    }

    /**
     * Lowers the locally held balance by one charge and broadcasts it keyed by the contact's ryId.
     * Example: diamond 100 and a charge of 30 leave 70 in the posted ChargeInfo.
     */
    private void deductDiamond(long deductDiamond) {
        long diamond = this.chargeInfo.getDiamond();
        this.chargeInfo.setDiamond(diamond - deductDiamond);
        UpdateChargeInfoEvent updateChargeInfoEvent = new UpdateChargeInfoEvent();
        updateChargeInfoEvent.setChargeOrderId(presenter.mCallMessage.sendToContact.getRyId());
        updateChargeInfoEvent.setChargeInfo(chargeInfo);
        EventBus.getDefault().post(updateChargeInfoEvent);
    }

    /**
     * Ignored until connected. Each toggle bumps mExchangeId, flips mFaceGearEnable (true means
     * camera off), shows face-unity controls only with the camera on, and restarts the hide timer
     * when the button becomes selected.
     */
    private void toggleLocalVideo(View view) {
        if(!presenter.isConnected){
            return;
        }
        presenter.mExchangeId ++;
        // mFaceGearEnable true means the local camera is off; setLocalVideoMuted stores the same
        // value again.
        presenter.mFaceGearEnable = !presenter.mFaceGearEnable;
        setLocalVideoMuted(presenter.mFaceGearEnable);
        layoutFaceUnity.setVisibility(presenter.mFaceGearEnable ? View.INVISIBLE : View.VISIBLE);
        ImageDotView btn = (ImageDotView) view;
        btn.setSelected(!btn.isSelected());
        if(btn.isSelected()){
            helper.startHideTimer();
        }
    }

    /**
     * hasEnded makes this act once. Transferred calls are closed through the presenter. Other
     * calls hang up, log which leave event applies by isConnected, and exit with the notification
     * check enabled.
     */
    public void onEndCallClicked() {
        if(!hasEnded){
            if(presenter.mCallMessage.transformUserId!=0){
                presenter.closeTransformCall(presenter.mCallMessage, helper.getCallDuration(chrTime));
            }else{
                if(hasVideoUrl()){
                    presenter.addLog("用户结束通话");
                }
                LogUtil.d("dev_video", "onEndCallClicked");
                if(!FaceVideoPresenter.mIsCaller){
                    if(!presenter.isConnected){
                        presenter.trackPageAction("call_before_shutdown", "");
                    }
                }
                presenter.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE, helper.getCallDuration(chrTime));
                if(presenter.isConnected){
                    presenter.trackCallEvent("onCall_anyoneLeaveChannel", "firstLeavePersonUserId", UserManager.getInstance().getUserInfo().userId + "");
                }else{
                    presenter.trackCallEvent("waitCall_FirstLeaveChannel", "firstJoinPesrsonUserId", UserManager.getInstance().getUserInfo().userId + "");
                }
                exitCall(0, true );
            }
        }
        hasEnded = true;
    }

    /**
     * The big container id sets isFullscreenSwapped (local full screen); the small container id
     * clears it (remote full screen). Any other id keeps the flag and only relayouts.
     */
    private void switchVideoView(@IdRes int viewId) {
        if (viewId == R.id.big_video_view_container) {
            isFullscreenSwapped = true;
            updateLayoutVisibility();
        } else if (viewId == R.id.small_video_view_container) {
            isFullscreenSwapped = false;
            updateLayoutVisibility();
        } else {
            updateLayoutVisibility();
        }
    }

    /**
     * true shows all video views with face-unity controls; false hides every video view, shows the
     * user info and buttons, and so gives a voice-style screen.
     */
    public void switchLayoutMode(boolean canChange) {
        layoutFaceUnity.setVisibility(canChange ? View.VISIBLE : View.INVISIBLE);
        rlUserInfo.setVisibility(canChange ? View.INVISIBLE: View.VISIBLE );
        if(canChange){
            helper.showViews(localSurfaceView, remoteSurfaceView, localVideoViewContainer, remoteVideoViewContainer);
        }else{
            buttonLayout.setVisibility(View.VISIBLE);
            helper.hideViews(localSurfaceView, remoteSurfaceView, localVideoViewContainer, remoteVideoViewContainer);
        }

    }

    /**
     * True when a call message exists with a non-empty video_url. This marks a played-video call,
     * which adds log entries and replaces the remote stream with a player.
     */
    private boolean hasVideoUrl(){
        return presenter.mCallMessage != null && !TextUtils.isEmpty(presenter.mCallMessage.video_url);
    }

    /**
     * Delegates to the helper's fade with the given flag.
     */
    private void fadeView(View view, boolean isFade) {
        helper.fade(view, isFade);
    }

    /**
     * Detaches and re-adds the first child so a changed setZOrderMediaOverlay value takes effect.
     * An empty or null container is left alone.
     */
    private void refreshSurfaceOverlay(FrameLayout frameLayout, boolean isOn) {
        if (frameLayout != null && frameLayout.getChildCount() > 0) {
            View view = frameLayout.getChildAt(0);
            frameLayout.removeAllViews();
            if (view instanceof SurfaceView) {
                ((SurfaceView) view).setZOrderMediaOverlay(isOn);
            }
            frameLayout.addView(view);
        }
    }

    public static boolean isActive = false;

    /**
     * Copies the field before unsubscribing and then nulls it, so a second call does nothing.
     */
    private void cancelTimer() {
        Subscriber temSubscription = timerSubscription;
        if (temSubscription != null) {
            temSubscription.unsubscribe();
            timerSubscription = null;
        }
    }

    /**
     * Common exit path: stops billing and the ring, leaves the channel and finishes. A resId of 0
     * shows no toast. When isCheckCallResume is true, the toast appears only if
     * NotificationPermisChecker.checkForFaceVideo returns false.
     */
    private void exitCall(final int resId, boolean isCheckCallResume) {
        cancelTimer();
        chatManager.stopAudioMixing();
        if (chatManager != null) {
            chatManager.leaveChannel();
        }

        if (!isCheckCallResume || !NotificationPermisChecker.getInstance()
                .checkForFaceVideo(resId)) {
            if (resId != 0) {
                CommonToast.show(getString(resId));
            }
        }
        finish();
    }

    /**
     * A touch on the button layout reveals layoutHideWhenFaceUp. Once connected, if the
     * chronometer and a video container are visible, it also hides the buttons at once and cancels
     * the pending hide timer.
     */
    private void setupTouchListener(TouchRelativeLayout layout) {
        layout.setTouchListener(() -> {
            layoutHideWhenFaceUp.setVisibility(View.VISIBLE);
            if(!presenter.isConnected){
                return;
            }
            if (chrTime.isShown() && (localVideoViewContainer.isShown()
                    || remoteVideoViewContainer.isShown())) {
                buttonLayout.setVisibility(View.INVISIBLE);
                helper.cancelHideTimer();
            }
        });
    }

    /**
     * Shows the in-call buttons. For video calls it also shows both streams with remote full
     * screen and, when the camera button is selected, reapplies the current camera state through
     * setLocalVideoMuted.
     */
    private void showVideoLayout() {
        helper.showViews(ivMute,ivMuteLocalVideoStream,ivSound,ivChangeLayout);
        if (presenter.mCallMessage == null) {
            return;
        }
        if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO) {//显示视频页面
            helper.showViews(localVideoViewContainer, remoteVideoViewContainer,
                    localSurfaceView, remoteSurfaceView);
            switchVideoView(R.id.small_video_view_container);

            if (ivMuteLocalVideoStream.isSelected()) {
                setLocalVideoMuted(presenter.mFaceGearEnable);
            }
        }
    }

    /**
     * Called from the player's onPrepared. The views are reset to the in-call layout before
     * playback starts.
     */
    private void startVideoPlayback() {
        resetCallViews();
        videoView.startPlaying();
        LogUtil.d("dev_videoplayer","开始播放");
        LogUtil.d("dev_video", "width:" + videoView.getWidth() + " height:" + videoView.getHeight());
    }

    /**
     * Puts the screen into the connected video layout with remote full screen and the camera
     * unmuted, unless the activity is finishing.
     */
    private void resetCallViews() {
        if (isFinishing()) {
            return;
        }

        helper.startHideTimer();
        rlUserInfo.setVisibility(View.INVISIBLE);
        isRemoteBig = true;
        rlCallBefore.setVisibility(View.INVISIBLE);
        helper.showViews(ivMute, ivSound, ivMuteLocalVideoStream);

        switchVideoView(R.id.small_video_view_container);
        chatManager.muteLocalVideo(false);
        helper.showViews(localVideoViewContainer);
        helper.showViews(remoteVideoViewContainer);
    }

    /**
     * 接通后播放视频的逻辑
     */
    private void startVideoPlayer() {
        // Records the call start time, mounts the player in place of the remote renderer and
        // starts loading video_url. Listener callbacks drive playback start, first-frame
        // bookkeeping and the end of the call.
        presenter.mCallStartTime = System.currentTimeMillis();
        if(hasVideoUrl()){
            presenter.addLog("开始准备播放视频");
        }
        /**
         * 如果没有加载videoview，就加载到容器中
         */
        if (videoView == null) {
            videoView = new CallVideoView(this);
            videoView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            videoView.setBackgroundColor(ContextCompat.getColor(this,R.color.black));
            videoView.setPlayDuration(presenter.mCallMessage.close_second);
        }

        // Removing the remote container's children detaches remoteSurfaceView; the player then
        // fills the container and is stacked under the thumbnail and controls.
        remoteVideoViewContainer.removeAllViews();
        remoteVideoViewContainer.addView(videoView);
        remoteVideoViewContainer.setForegroundGravity(Gravity.CENTER);

        helper.showViews(localVideoViewContainer);
        helper.showViews(remoteVideoViewContainer);
        helper.bringToFront(remoteVideoViewContainer,localVideoViewContainer, clickLayout,  clBetweenCalling, layoutFaceUnity);

        videoView.setVideoListener(new CallVideoView.IVideoListener() {
            @Override
            public void onPrepared() {
                LogUtil.d("dev_video", "width:" + videoView.getWidth() + " height:" + videoView.getHeight());
                if(hasVideoUrl()){
                    presenter.addLog("开始播放视频");
                }
                startVideoPlayback();
            }

            @Override
            public void onFirstFrame() {
                if(hasVideoUrl()){
                    presenter.addLog("显示视频第一帧");
                }
                // isVideoLoaded is what onDestroy checks through isFirstFrameShown before calling
                // sendFakeCharge.
                presenter.isVideoLoaded = true;
                presenter.mVideoLoadTime = System.currentTimeMillis();
            }

            @Override
            public void onBufferingUpdate(int percentage) {
                LogUtil.d("dev_videoplayer", "buffering :" + percentage);
            }

            // Completion and stop end the call the same way. hasEnded makes sure only the first of
            // them, or a prior user hang-up, sends the hang-up.
            @Override
            public void onCompletion() {
                LogUtil.d("dev_videoplayer", "播放完成");
                if (!FaceVideoActivity.this.hasEnded) {
                    if(hasVideoUrl()){
                        presenter.addLog("视频正常播放完成");
                    }
                    presenter.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE, helper.getCallDuration(chrTime));
                    exitCall(R.string.video_remote_shut_down, false);
                }
                FaceVideoActivity.this.hasEnded = true;
            }

            @Override
            public void onStop() {
                LogUtil.d("dev_videoplayer", "播放结束");
                if (!FaceVideoActivity.this.hasEnded) {
                    if(hasVideoUrl()){
                        presenter.addLog("时间到了，停止播放");
                    }
                    presenter.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE, helper.getCallDuration(chrTime));
                    exitCall(R.string.video_remote_shut_down, false);
                }
                FaceVideoActivity.this.hasEnded = true;
            }
        });
        videoView.playVideo(presenter.mCallMessage.video_url);
    }

    /**
     * 视频通话时长
     *
     **/
    private void startCallTimer() {
        // Runs only on the connected mIsCaller false side. Each one-second tick counts
        // callSeconds; charges fall on ticks 5, 65, 125 and so on, and balance checks on ticks 60,
        // 120 and so on.
        if (presenter.isConnected && !FaceVideoPresenter.mIsCaller) {
            callSeconds = 0;
            timerSubscription = RxTools.startInterval(1, new RxTools.IRxInterval() {
                @Override
                public void onTick() {
                    callSeconds++;
                    LogUtil.d("dev_call", "sencond:" + callSeconds);
                    // Charging happens 5 s into each minute. Example: at tick 65, 65 % 60 is 5, so
                    // one video or voice charge is deducted locally and reported through
                    // chargeCall.
                    if (callSeconds % 60 == 5) {
                        LogUtil.i("dev_call", "该扣费了");
                        if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO) {
                            deductDiamond(chargeInfo.getVideo_charge_num());
                            presenter.chargeCall(FaceVideoPresenter.mChannelId,
                                    presenter.mCallMessage.sendToContact.getUserId(), true);
                        } else {
                            deductDiamond(chargeInfo.getVoice_charge_num());
                            presenter.chargeCall(FaceVideoPresenter.mChannelId,
                                    presenter.mCallMessage.sendToContact.getUserId(), false);
                        }
                    }
                    // Checks at each full minute, 55 s after the charge. Example: at tick 120 with
                    // 20 diamonds left and a charge of 30, endCallAndReturn ends the call.
                    if (callSeconds >= 60 && callSeconds % 60 == 0) {
                        checkDiamondEnough();
                    }
                }

                @Override
                public void onComplete() {
                    callSeconds = 0;
                }

                @Override
                public void onError() {

                    callSeconds = 0;
                }
            });
        }
    }

    /**
     * Ends the call when the remaining diamonds are below one charge for the call type; equal is
     * enough to continue.
     */
    private void checkDiamondEnough() {
        LogUtil.i("dev_call", "检查是否余额够用");
        if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO) {
            if (this.chargeInfo.getDiamond() < chargeInfo.getVideo_charge_num()) {
                endCallAndReturn();
            }
        } else {
            if (this.chargeInfo.getDiamond() < chargeInfo.getVoice_charge_num()) {
                endCallAndReturn();
            }
        }
    }


    /**
     * True once the player has shown its first frame.
     */
    private boolean isFirstFrameShown() {
        return presenter.isVideoLoaded;
    }

    @Override
    public void showChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
        if (this.chargeInfo == null) {
            finish();
            return;
        }
        if (presenter.mCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO) {
            if (chargeInfo.getDiamond()
                    >= chargeInfo.getVideo_charge_num()) { // 如果钻石数大于扣费金额 可以直接跑流程

                startCallFlow();
            } else {
                VideoCallChargeDialog dialog = new VideoCallChargeDialog(this,
                        presenter.mCallMessage.sendToContact, chargeInfo.getVideo_charge_num(),
                        chargeInfo.getDiamond());
                dialog.setListener(new VideoCallChargeDialog.IVideoCallCharge() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        LocalH5Provider.getInstance().openRecharge(FaceVideoActivity.this, "", "?from=2");
                        finish();
                    }

                    @Override
                    public void onClose() {
                        dialog.dismiss();
                        Analytics.getInstance().trackEvent("303");
                        finish();
                    }
                });
                dialog.show();
            }
        } else {
            if (chargeInfo.getDiamond()
                    >= chargeInfo.getVoice_charge_num()) { // 如果钻石数大于扣费金额 可以直接跑流程

                startCallFlow();
            } else {
                VideoCallChargeDialog dialog = new VideoCallChargeDialog(this,
                        presenter.mCallMessage.sendToContact, chargeInfo.getVoice_charge_num(),
                        chargeInfo.getDiamond());
                dialog.setListener(new VideoCallChargeDialog.IVideoCallCharge() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        LocalH5Provider.getInstance().openRecharge(FaceVideoActivity.this, "", "?from=2");
                        finish();
                    }

                    @Override
                    public void onClose() {
                        dialog.dismiss();
                        Analytics.getInstance().trackEvent("302");
                        finish();
                    }
                });
                dialog.show();
            }
        }
    }
}
