/*
 * Runs one video match as a single shared instance, tracking whether it is matching, in a call,
 * charging or charged. It asks the server to start, cancel, accept, refuse, hang up and charge a
 * match, and joins a voice room through startVoice. The creation time of the VoiceStatus from
 * startVoice is the clock for every call-length and charge-threshold calculation. Once enterCall
 * sees a ready match, a repeating timer checks whether the call has reached the configured charge
 * start time and then charges once. End paths queue a main-thread message that runs handleCallEnd,
 * which may reopen matching or post an end event before resetState clears the call and tells
 * registered listeners LEAVE_VIDEO_PAGE.
 */
package vchat.common.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.app.AppManager;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import rx.Subscriber;

import vchat.common.R;
import vchat.common.agora.AbsEngineRoomInfo;
import vchat.common.agora.VoiceEngineManager;
import vchat.common.entity.matchvideo.MatchConfig;
import vchat.common.entity.matchvideo.MatchInfo;
import vchat.common.entity.response.AcceptMatchVideoResponse;
import vchat.common.entity.response.VideoChargeResponse;
import vchat.common.event.MatchCountChangeEvent;
import vchat.common.event.MatchVideoHangupEvent;
import vchat.common.event.VideoCallEndEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.CommonToast;

public class VideoMatchManager implements ISingleTask, AbsEngineRoomInfo.EngineRoomListener {

    private static final String TAG = "videomatch";

    /**
     * Holder-class idiom: the JVM creates the instance lazily and exactly once, when getInstance
     * first touches HOLDER.
     */
    private final static class HOLDER {
        public final static VideoMatchManager instance = new VideoMatchManager();
    }

    /**
     * Current partner and channel; resetState and clearMatchInfo set it to null, so readers check
     * it before use.
     */
    @Nullable
    MatchInfo matchInfo;
    /**
     * Filled by fetchMatchConfig; isMatchReady needs it, and its charge start time in seconds is
     * the threshold for charging.
     */
    MatchConfig matchConfig;
    /**
     * Read by notifyListeners only when the queued message is handled, so two quick setAction
     * calls both deliver the later value.
     */
    VideoMatchActionEnum action;

    /**
     * Call length in seconds recorded by the last finishCharge; forceLeave records zero.
     */
    long duration;
    boolean isDirectCall;

    boolean isVideoPending = false;
    boolean isMatching = false;
    boolean inCall = false;
    boolean blocked = false;

    /**
     * Cleared together with the other call flags by resetState, resetMatchState and enterCall.
     */
    boolean downloadingVideo = false;   //是否正在下载视频
    /**
     * Set only when a charge request returns while still in a call with a match; it blocks any
     * second charge in chargeChannel and makes openMatchPage post an end event instead of
     * reopening matching.
     */
    boolean charged = false;
    /**
     * True while a charge request is in flight; chargeMatch uses it to run one request at a time,
     * and finishCharge waits for it to clear.
     */
    boolean charging = false;
    /**
     * 0 means no sex filter; for a VIP, isFilterValid requires a non-zero value.
     */
    int filterSex = 0;
    /**
     * Subscription of the charge-check interval; cancelTimer unsubscribes it but keeps the
     * reference.
     */
    Subscriber timer;
    /**
     * Room this manager is registered on, kept so resetState can remove the listener.
     */
    AbsEngineRoomInfo engineRoom = null;
    VipManager.VipInfo vipInfo;
    /**
     * Whole seconds of call time last computed by checkChargeTime or handleCallEnd.
     */
    long callDuration = 0;
    private int matchMode;
    private int matchCount;

    /**
     * Message 0 delivers the current action to listeners, 1 runs end-of-call cleanup, 2 handles a
     * dropped peer by hanging up with a server report; posting moves these onto the main thread
     * even when triggered from worker threads or engine callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LogUtil.verbose(TAG, "事件通知");
                notifyListeners();
            } else if (msg.what == 1) {
                LogUtil.verbose(TAG, "视频结束回收");
                handleCallEnd();
            } else if (msg.what == 2) {
                LogUtil.verbose(TAG, "对方掉线了");
                notifyHangup(true);
            }
        }
    };

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getMatchMode() {
        return matchMode;
    }

    public void setDirectCall(boolean directCall) {
        isDirectCall = directCall;
    }

    public int getMatchCount() {
        return matchCount;
    }

    /**
     * 获取视频通话配置
     */
    public boolean fetchMatchConfig() {
        LogUtil.info(TAG, "获取匹配配置信息");
        final RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/GetVideoMatchConfig");
        // Assigns whatever the request returns to matchConfig; the method reports true regardless
        // of that result.
        matchConfig = builder.buildSync(MatchConfig.class).execute();
        return true;
    }

    public boolean isDirectCallState() {
        return isDirectCall;
    }

    public VipManager.VipInfo getVipInfo() {
        return vipInfo;
    }

    /**
     * Joins the room with the token and channel through the voice engine and wraps the returned
     * room in a new VoiceStatus, starting the call clock; userId is only logged.
     */
    private VoiceStatus createVoiceStatus(long userId, final String channelId, final String token) {
        LogUtil.debug("voice_status", "[" + userId + "] [" + channelId + "]" + "[" + token + "]");
        return new VoiceStatus(VoiceEngineManager.getInstance().joinRoomWithFlag(token, channelId, false));
    }

    public MatchConfig getMatchConfig() {
        return matchConfig;
    }

    @Nullable
    public MatchInfo getMatchInfo() {
        return matchInfo;
    }

    public boolean isInCall() {
        return inCall;
    }

    /**
     * Decides whether charging and automatic reopening of matching apply: a VIP with filterSex 0
     * is never ready, so enterCall starts no charge timer for that call.
     */
    public boolean isMatchReady() {
        return matchInfo != null && matchConfig != null && isFilterValid() && matchInfo.getScene() == 0;
    }

    public boolean isVideoPendingState() {
        return isVideoPending;
    }

    public boolean isMatchingState() {
        return isMatching;
    }

    public void stopVoiceEngine() {
        VoiceEngineManager.getInstance().release();
    }

    //需要给后台上报
    public void endMatchByUser() {
        // matchInfo must still be set here; message 1 then runs handleCallEnd and resetState on
        // the main thread after the engine is released.
        refuseMatch(matchInfo.getChannelId(), matchInfo.getUserBase().getUserId());
        stopVoiceEngine();
        handler.sendEmptyMessage(1);
    }

    public void onPeerHangup() {
        // Passes false so the server is not told about a hangup the peer already made.
        LogUtil.info(TAG, "对方挂断了");
        notifyHangup(false);
    }

    public void onAppBackground() {
        LogUtil.verbose(TAG, "home去后台了");
        // Only an active matching session is cancelled; the cancel runs through
        // RxTools2Kt.subscribe with its success and error both ignored.
        if (isMatchingState()) {
            LogUtil.verbose(TAG, "home去后台了取消匹配");
            CommonToast.show(KlCore.getContext().getString(R.string.you_left_videomatch));
            RxTools2Kt.subscribe(new IExec<Object>() {

                @Override
                public Object execute() throws Exception {
                    cancelMatch();
                    return null;
                }

                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onError(@NotNull LocaleException e) {

                }
            }, VideoMatchManager.class);
        }
    }

    public void clearMatchInfo() {
        // resetState also nulls matchInfo and broadcasts LEAVE_VIDEO_PAGE, so callers of this
        // method trigger listeners too.
        matchInfo = null;
        resetState();
    }

    public void setDownloadingVideo(boolean downloadingVideo) {
        this.downloadingVideo = downloadingVideo;
    }

    public void refuseMatch(String channel_id, long target_user_id) {
        // Tells the server this user declined the match on the given channel; the response is not
        // read.
        final RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/VideoMatchRefuse");
        builder.addParam("channel_id", channel_id);
        builder.addParam("target_user_id", target_user_id);
        builder.buildSync(BaseResponse.class).execute();
    }

    public void setVideoPending(boolean video) {
        isVideoPending = video;
    }

    public long getDuration() {
        return duration;
    }

    public void setVipInfo(VipManager.VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    private boolean isFilterValid() {
        // Non-VIPs always pass; a VIP passes only with a filter chosen, e.g. filterSex 2 gives
        // true and filterSex 0 gives false.
        if (vipInfo != null && vipInfo.isVip()) {
            if (filterSex != 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 开始匹配
     */

    public boolean startMatching(int filterSex) {
        // The request runs before any local change, so if execute throws, isMatching stays false,
        // filterSex is kept and no START_MATCHING is broadcast.
        LogUtil.info(TAG, "开始匹配：filter_sex:" + filterSex);
        final RestClientBuilder builder = RestClient.builder();
        builder.addParam("filter_sex", filterSex);
        builder.setUrl("/matche/user/userApi/GetVideoMatchUsers");
        builder.buildSync(BaseResponse.class).execute();
        markMatching();
        setAction(VideoMatchActionEnum.START_MATCHING);
        this.filterSex = filterSex;
        return true;
    }

    private void markMatching() {
        isMatching = true;
    }

    public void enterVideoPage(Context context) {
        // Navigates first, then enterCall marks the call and may start the charge timer, then
        // listeners get ENTER_VIDEO_PAGE.
        ARouter.getInstance().build("/video/data").navigation(context);
        enterCall();
        setAction(VideoMatchActionEnum.ENTER_VIDEO_PAGE);
    }

    /**
     * 取消匹配
     */

    public boolean cancelMatch() {
        LogUtil.info(TAG, "取消匹配 是否在下载视频中：" + downloadingVideo);
        // During a video download the server cancel is skipped, but local match state is still
        // reset and CANCEL_MATCHINTG is still broadcast.
        if (!downloadingVideo) {
            final RestClientBuilder builder = RestClient.builder();
            builder.setUrl("/matche/user/userApi/VideoMatchCancel");
            builder.buildSync(BaseResponse.class).execute();
        }

        resetMatchState();
        setAction(VideoMatchActionEnum.CANCEL_MATCHINTG);
        return true;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    /**
     * 挂断
     */
    public boolean hangupVideo(String channelId, long userId) {
        // Length is whole seconds since the VoiceStatus was created, e.g. 65 400 ms elapsed gives
        // 65; without a voice status it is 0.
        long second = 0L;
        if (voiceStatus != null) {
            long length = SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt();
            second = length / 1000;
        }
        LogUtil.info(TAG, "挂断视频");
        try {
            final RestClientBuilder builder = RestClient.builder();
            builder.setUrl("/matche/user/userApi/VideoMatchHangup");
            builder.addParam("channel_id", channelId);
            builder.addParam("target_user_id", userId);
            builder.addParam("duration", second);
            builder.buildSync(BaseResponse.class).execute();
        } catch (Exception e) {

        }
        stopVoiceEngine();
        finishCharge(second);
        // Resets directly instead of queueing message 1, so handleCallEnd's reopen and end-event
        // logic does not run on this path.
        resetState();
        return true;
    }

    /**
     * 挂断视频并上报通话时长
     */
    public boolean prepareHangup(String channelId, long userId) {
        LogUtil.info(TAG, "准备调挂断接口");
        long duration = 0L;      //需要通话时长
        if (voiceStatus != null) {
            long length = SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt();
            duration = length / 1000;
        }
        // The server is told only while a match exists; the call is still ended locally either
        // way.
        if (matchInfo != null) {
            LogUtil.info(TAG, "挂断视频,时长：" + duration);
            final RestClientBuilder builder = RestClient.builder();
            builder.setUrl("/matche/user/userApi/VideoMatchHangup");
            builder.addParam("channel_id", channelId);
            builder.addParam("target_user_id", userId);
            builder.addParam("duration", duration);
            builder.buildSync(BaseResponse.class).execute();
        }
        stopVoiceEngine();
        finishCharge(duration);
        // Unlike hangupVideo, cleanup goes through message 1, so handleCallEnd sees matchInfo and
        // voiceStatus before resetState clears them.
        handler.sendEmptyMessage(1);
        return true;
    }

    public void reportHangup(String channelId, long userId) {
        try {
            final RestClientBuilder builder = RestClient.builder();
            builder.setUrl("/matche/user/userApi/VideoMatchHangup");
            builder.addParam("channel_id", channelId);
            builder.addParam("target_user_id", userId);
            // Reports a zero duration; used when the peer dropped, and any error is ignored.
            builder.addParam("duration", 0);
            builder.buildSync(BaseResponse.class).execute();
        } catch (Exception e) {

        }
    }

    /**
     * 接受匹配
     */
    public boolean acceptMatch(String channelId, long userId) {
        LogUtil.info(TAG, "mcn接受匹配");
        final RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche/user/userApi/VideoMatchAccept");
        builder.addParam("channel_id", channelId);
        builder.addParam("target_user_id", userId);
        // The response is not read; acceptance only changes local state through enterCall, which
        // may start the charge timer.
        AcceptMatchVideoResponse data = builder.buildSync(AcceptMatchVideoResponse.class).execute();
        enterCall();
        return true;
    }

    public void notifyHangup(final boolean reportServer) {
        RxTools2Kt.subscribe(new IExec<Object>() {

            @Override
            public Object execute() throws Exception {
                // The server is told only when asked and a match still exists.
                if (matchInfo != null && reportServer) {
                    reportHangup(matchInfo.getChannelId(), matchInfo.getUserBase().getUserId());
                }
                stopVoiceEngine();
                long duration = 0L;
                if (voiceStatus != null) {
                    duration = (SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt()) / 1000;
                }
                // Waits for any in-flight charge before the job completes, so the hangup event and
                // cleanup below follow the charge outcome.
                finishCharge(duration);
                return null;
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // Both outcomes post the hangup event and queue message 1, so cleanup happens even
                // when the job fails.
                MatchVideoHangupEvent event = new MatchVideoHangupEvent();
                EventBus.getDefault().post(event);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(Object o) {
                MatchVideoHangupEvent event = new MatchVideoHangupEvent();
                EventBus.getDefault().post(event);
                handler.sendEmptyMessage(1);
            }
        }, VideoMatchManager.class);
    }

    private void notifyListeners() {
        // The set is copy-on-write, so a listener may add or remove listeners from inside onAction
        // without breaking this loop.
        if (listeners != null) {
            for (IMatchActionListener listener : listeners) {
                listener.onAction(action);
            }
        }
    }

    public void setAction(VideoMatchActionEnum action) {
        this.action = action;

        handler.sendEmptyMessage(0);
    }

    public void setMatchInfo(MatchInfo matchInfo) {
        this.matchInfo = matchInfo;
    }

    public void setMatchMode(int matchMode) {
        this.matchMode = matchMode;
    }

    /**
     * Returns the manager to idle: with voiceStatus null, later duration calculations give 0;
     * isMatching is left to resetMatchState and enterCall.
     */
    private void resetState() {
        cancelTimer();
        voiceStatus = null;
        inCall = false;
        matchInfo = null;
        charged = false;
        charging = false;
        downloadingVideo = false;
        callDuration = 0l;
        filterSex = 0;
        if (engineRoom != null) {
            engineRoom.removeListener(this);
            engineRoom = null;
        }

        // Always broadcast, including from clearMatchInfo.
        setAction(VideoMatchActionEnum.LEAVE_VIDEO_PAGE);
    }

    private void resetMatchState() {
        // Touches only matching flags; in-call and charge state stay as they are.
        isMatching = false;
        filterSex = 0;
        downloadingVideo = false;
    }

    //声音和摄像头控制
    public static final class VoiceStatus {

        /**
         * Per-call audio and camera state exposed as LiveData for the UI; createdAt uses
         * elapsedRealtime, which is monotonic and unaffected by wall-clock changes.
         */
        private final long createdAt = SystemClock.elapsedRealtime();
        @Nonnull
        private MutableLiveData<Boolean> micLiveData = new MutableLiveData<>(false);
        @Nonnull
        private MutableLiveData<Boolean> cameraLiveData = new MutableLiveData<>(false);
        @Nonnull
        private MutableLiveData<Boolean> earphone = new MutableLiveData<>(false);
        @Nonnull
        private MutableLiveData<Boolean> mute = new MutableLiveData<>(false);
        /**
         * Hold the last requested values at once, since postValue updates the LiveData later on
         * the main thread; setMicEnabled and setCameraOn compare against these.
         */
        private volatile boolean micRequested = false;
        private volatile boolean cameraRequested = false;
        private final AbsEngineRoomInfo engineRoom;

        private VoiceStatus(AbsEngineRoomInfo engineRoom) {
            this.engineRoom = engineRoom;
        }

        public void setMic(boolean enable) {
            // The flag is set before posting so a repeated request is skipped even before
            // observers see the new value.
            micRequested = enable;
            micLiveData.postValue(enable);
        }

        public void setCamera(Boolean value) {
            cameraRequested = value;
            cameraLiveData.postValue(value);
        }

        public LiveData<Boolean> getCameraLiveData() {
            return cameraLiveData;
        }

        public LiveData<Boolean> getMicLiveData() {
            return micLiveData;
        }

        public MutableLiveData<Boolean> getEarphone() {
            return earphone;
        }

        public MutableLiveData<Boolean> getMute() {
            return mute;
        }

        public AbsEngineRoomInfo getEngineRoom() {
            return engineRoom;
        }

        public long getCreatedAt() {
            return createdAt;
        }

    }

    public VoiceStatus startVoice(long userId, final String channelId, final String token) {
        // Replaces any previous voiceStatus and engineRoom; resetState removes the listener added
        // here.
        voiceStatus = createVoiceStatus(userId, channelId, token);       //voice初始化
        engineRoom = voiceStatus.getEngineRoom();
        voiceStatus.getEngineRoom().addListener(this);                    //监听加入channel和离开校验
        return voiceStatus;
    }

    /**
     * Null outside a call; hangups read its creation time to compute call length.
     */
    public VoiceStatus voiceStatus = null;

    /**
     * Skips the engine call when the requested state already matches the last value requested.
     */
    public void setMicEnabled(final boolean enableMic) {
        // Needs a started call, because voiceStatus is dereferenced here.
        if (voiceStatus.micRequested == enableMic)
            return;

        VoiceEngineManager.getInstance().setLocalAudioEnabled(enableMic);
        voiceStatus.setMic(enableMic);
    }

    public void setCameraOn(final boolean checked) {
        // Same rule as for the microphone: repeated requests for the current camera state do not
        // reach the engine.
        if (voiceStatus.cameraRequested == checked)
            return;

        VoiceEngineManager.getInstance().setCameraEnabled(checked);
        voiceStatus.setCamera(checked);
    }

    @Override
    public void onUserOn(final long agoraUid) {

    }

    /**
     * Only a drop triggers the hangup; message 2 moves it to the main thread, where
     * notifyHangup(true) also reports it to the server.
     */
    @Override
    public void onUserOff(final long agoraUid, boolean dropped) {
        if (dropped)
            handler.sendEmptyMessage(2);
    }

    /**
     * Every room exit, whatever its error code, is handled as a lost connection.
     */
    @Override
    public void onExit(final int error_code) {
        onConnectionLost();
    }

    @Override
    public void onAudioFirstFrame(final long agoraUid) {

    }

    /**
     * Registered action listeners; notifyListeners calls each with the latest action.
     */
    private Set<IMatchActionListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(IMatchActionListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(IMatchActionListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public interface IMatchActionListener {
        void onAction(VideoMatchActionEnum action);
    }

    /**
     * Clears matching and download flags; the charge timer starts only for a ready match, so a
     * call that is not ready is never charged by the timer.
     */
    private void enterCall() {
        inCall = true;
        isMatching = false;
        downloadingVideo = false;
        if (isMatchReady()) {
            startTimer();
        }
    }

    public void onConnectionLost() {
        LogUtil.info(TAG, "连接丢失挂断");
        // The hangup event is posted at once; forceLeave then runs through RxTools2Kt.subscribe
        // with results ignored.
        MatchVideoHangupEvent event = new MatchVideoHangupEvent();
        EventBus.getDefault().post(event);
        RxTools2Kt.subscribe(new IExec<Object>() {

            @Override
            public Object execute() throws Exception {
                forceLeave();
                return null;
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        }, VideoMatchManager.class);
    }

    public void forceLeave() {
        // Does not report to the server and records a zero duration, then queues message 1 for
        // cleanup.
        LogUtil.info(TAG, "强制离开");
        stopVoiceEngine();
        finishCharge(0L);
        handler.sendEmptyMessage(1);
    }

    /**
     * Stops the timer so no new charge starts, then polls charging every 200 ms at most 10 times,
     * waiting about 2 s for an in-flight charge before going on; an interrupt is logged and the
     * wait continues.
     */
    private void finishCharge(long second) {
        duration = second;
        cancelTimer();
        if (charging) {
            LogUtil.info(TAG, "等待扣费完成");
        }
        int count = 0;
        while (charging) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
            if (count >= 10) {
                break;
            }
        }
        LogUtil.info(TAG, "扣费完成");
    }

    private void startTimer() {
        // Cancelling first keeps a single interval active; each tick calls checkChargeTime.
        cancelTimer();
        timer = RxTools.startInterval(1, new RxTools.IRxInterval() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onTick() {
                LogUtil.verbose(TAG, "ontime");
                checkChargeTime();
            }

            @Override
            public void onError() {
            }
        });
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.unsubscribe();
        }
    }

    private void chargeMatch() {
        // The flag is set before the job starts so ticks and callers during the request return
        // early; both outcomes clear it.
        if (charging) {
            return;
        }
        charging = true;
        LogUtil.info(TAG, "开始扣费");
        RxTools2Kt.subscribe(new IExec<VideoChargeResponse>() {
            @Override
            public VideoChargeResponse execute() throws Exception {
                return matchInfo != null ? chargeChannel(matchInfo.getChannelId()) : null;
            }

            @Override
            public void onSuccess(VideoChargeResponse videoChargeResponse) {
                charging = false;
                // A null response means matchInfo was gone or the channel was already charged;
                // otherwise today's free match count is posted and VIP info refreshed.
                if (videoChargeResponse != null) {
                    MatchCountChangeEvent event = new MatchCountChangeEvent(videoChargeResponse.getToday_free_match());
                    EventBus.getDefault().post(event);
                    refreshVip();
                }

            }

            @Override
            public void onError(@NotNull LocaleException e) {
                charging = false;
            }
        }, VideoMatchManager.class);
    }

    /**
     * Synchronized so two callers cannot both pass the charged check and charge the same channel
     * twice.
     */
    public synchronized VideoChargeResponse chargeChannel(String channelId) {
        if (!charged) {
            LogUtil.verbose(TAG, "开始扣费 channelId:" + channelId);
            final RestClientBuilder builder = RestClient.builder();
            builder.addParam("channel_id", channelId);
            builder.setUrl("/matche/user/userApi/VideoMatchCharge");
            VideoChargeResponse videoChargeResponse = builder.buildSync(VideoChargeResponse.class).execute();
            // If the call ended while the request ran, charged stays false.
            if (inCall && matchInfo != null) {
                charged = true;
            }
            return videoChargeResponse;
        }
        return null;
    }

    private void checkChargeTime() {
        // Example: charge start time 30 and a call created 31.4 s ago give callDuration 31, so the
        // timer stops and one charge begins; callDuration > 0 needs a full second even if the
        // configured time is 0.
        if (isMatchReady() && !charged && !charging) {
            if (voiceStatus != null && inCall) {
                long chargTime = matchConfig.getChargeStartTime();
                final long length = SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt();
                callDuration = length / 1000;
                LogUtil.verbose(TAG, "calltime:" + callDuration + " config time:" + chargTime);
                if (callDuration > 0 && callDuration >= chargTime) {
                    cancelTimer();
                    chargeMatch();
                }
            }
        }
    }

    private void openMatchPage() {     //打开匹配页面
        // Matching reopens only with nothing charged, no charge in flight and not blocked; if
        // charging or blocked but not charged, nothing happens.
        if (!charging && !charged && !blocked) {
            VideoMatchManager.getInstance().setVideoPending(true);
            Postcard postcard = ARouter.getInstance().build("/video/match/matching");
            postcard.withBoolean("to_match", true);
            postcard.navigation(AppManager.getInstance().getTopActivity());
        } else if (charged) {
            VideoCallEndEvent event = new VideoCallEndEvent();
            event.setMatchInfo(matchInfo);
            EventBus.getDefault().post(event);
        }
    }

    private void handleCallEnd() {
        // Runs on the main thread from message 1, before resetState, so matchInfo and voiceStatus
        // are still readable here.
        if (isMatchReady()) {
            openMatchPage();
        } else {
            // For a VIP whose match was not ready, e.g. filterSex 0, charge start time 30 and a 45
            // s call, an end event is still posted; matchConfig must be loaded for this check.
            if (vipInfo != null && vipInfo.isVip()) {
                if (voiceStatus != null) {
                    long chargTime = matchConfig.getChargeStartTime();
                    final long length = SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt();
                    callDuration = length / 1000;
                    LogUtil.verbose(TAG, "calltime:" + callDuration + " config time:" + chargTime);
                    if (callDuration > 0 && callDuration >= chargTime) {
                        LogUtil.verbose(TAG, "这是vip达到时间了，需要通知弹窗");
                        VideoCallEndEvent event = new VideoCallEndEvent();
                        event.setMatchInfo(matchInfo);
                        EventBus.getDefault().post(event);
                    }
                }
            }

        }
        resetState();
    }

    private void refreshVip() {
        // Refreshes VIP info through RxTools2Kt.subscribe with results ignored.
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
                VipManager.Companion.getInstance().refreshVip();
                return null;
            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        }, VideoMatchManager.class);
    }

    /**
     * Returns the one shared instance created by HOLDER.
     */
    public static VideoMatchManager getInstance() {
        return HOLDER.instance;
    }
}
