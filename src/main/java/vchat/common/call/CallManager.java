/*
 * Holds the one active call as a CallOperator and runs its lifecycle. startCall and prepareCall
 * create the operator, applying the stored free-chance limits when the message's tag_id is 1.
 * Hang-up, cancel and transfer-close paths end in release, which posts events and clears the
 * operator and the stored free chance. Server requests are built with RestClient's buildSync path
 * and their responses are returned to the caller, while call signals and text go out through
 * RongyunUtily. isBusy combines the operator's state with a flag that only reset clears.
 * checkBlacklist blocks its caller on the shared lock until the IM send callback wakes it.
 */
package vchat.common.call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.R;
import vchat.common.constant.Values;
import vchat.common.entity.CallPayResponse;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.FreeChanceResponse;
import vchat.common.event.FreeChanceFinishEvent;
import vchat.common.event.GetMessageEvent;
import vchat.common.event.UserChargeInfoChangeEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.NotifyUserException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;

public class CallManager {
    /**
     * Used so blacklist error handling in checkBlacklist runs on the main looper before the
     * waiting thread is woken.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Monitor shared by checkBlacklist and its send callbacks; the waiting thread and every
     * notifyAll synchronize on this same object.
     */
    public final Object lock = new Object();
    private CallOperator operator = null;
    /**
     * Set by markBusyOverride and cleared only in reset. release leaves it alone, so isBusy stays
     * true after a hang-up until reset is called.
     */
    private boolean busyOverride = false;

    /**
     * Stored by setFreeChance and read when an operator with tag_id 1 is created; release sets it
     * back to null.
     */
    FreeChanceResponse freeChance;

    public static CallManager getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * Reads the operator into a local first and does nothing when there is none. A free-chance
     * call (tag_id 1) posts FreeChanceFinishEvent only if it actually ran (duration above 0). A
     * non-direct call that ran refreshes charge info. The operator and free chance are always
     * dropped last, so both checks still see the call's data.
     */
    private synchronized void release() {
        CallOperator temp = this.operator;
        if (temp == null) {
            return;
        }
        if (temp.callMessage.tag_id == 1 && temp.getDurationMillis() > 0L) {
            FreeChanceFinishEvent event = new FreeChanceFinishEvent();
            EventBus.getDefault().post(event);
        }

        if (!temp.isDirectCall() && temp.getDurationMillis() > 0L) {
            this.refreshChargeInfo(temp);
        }

        this.operator = null;
        this.freeChance = null;
    }

    private void refreshVipStatus() {
        // Runs refreshVip through RxTools2Kt and ignores both the result and any error;
        // fetchCostByTime calls it after each cost request.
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
        });
    }

    /**
     * Replaces any current operator without releasing it. The operator gets no ChargeInfo, so
     * isFreeCall is true and hasEnoughDiamonds always passes. Free-chance limits apply only if
     * setFreeChance ran earlier, otherwise they stay 0.
     */
    public void prepareCall(@NotNull ImCallMessageBean callMessageBean, Context activityContext) {
        this.operator = new CallManager.CallOperator((ChargeInfo) null, callMessageBean);

        if (this.operator.callMessage.tag_id == 1 && freeChance != null) {
            this.setCallLimits(freeChance.getMaxCallDuration(), freeChance.getCountdownTime());
        }
    }


    /**
     * Ends the current call through release and is the only place that clears busyOverride.
     */
    public void reset() {
        this.release();
        this.busyOverride = false;
    }

    public void closeCallActivity() {
        EventBus.getDefault().post(new CloseCallActivityEvent());
    }

    public CallManager.CallOperator getOperator() {
        return this.operator;
    }

    /**
     * Duration is reported in whole seconds, truncated: 65,900 ms gives 65. A transfer call
     * (transformUserId not 0) is closed on the server; any other call sends a hang-up signal,
     * marking video as started when the duration is above 0.
     */
    public void hangUp() {
        CallOperator temp = this.operator;
        if (temp == null) {
            return;
        }
        if (temp.callMessage.transformUserId != 0L) {
            this.closeTransformCall((int) (temp.getDurationMillis() / 1000L));
        } else {
            this.hangUpCall(temp.getDurationMillis() > 0L, ImCallMessageBean.HangUpType.USER_CLOSE, (int) (temp.getDurationMillis() / 1000L));
        }

    }

    public boolean isBusy() {
        // An operator that never connected and is 60 s or older counts as not busy. For example,
        // created 70 s ago with connectTime 0, isUnanswered is true, so the result is false unless
        // busyOverride is set.
        return this.busyOverride || this.operator != null && !this.operator.isUnanswered();
    }

    public void showBusyToast() {
        ToastUtils.showShort(R.string.common_video_busy);
        closeCallActivity();
    }

    /**
     * Same routing as hangUp, but always reports 0 seconds and no video start.
     */
    public void cancelCall() {
        CallOperator temp = this.operator;
        if (temp == null) {
            return;
        }
        if (temp.callMessage.transformUserId != 0L) {
            this.closeTransformCall(0);
        } else {
            this.hangUpCall(false, ImCallMessageBean.HangUpType.USER_CLOSE, 0);
        }

    }

    /**
     * Throws if there is no call. A free-chance call carrying a video_url skips the check.
     * Otherwise it sends the call message itself and throws NotifyUserException unless the send
     * succeeded.
     */
    public void checkBlacklist() {
        CallOperator temp = this.operator;
        if (temp == null) {
            throw new RuntimeException("");
        }

        if (temp.callMessage.tag_id == 1 && !TextUtils.isEmpty(temp.callMessage.video_url)) {
            return;
        }

        final CallManager.RongyunStatus status = new CallManager.RongyunStatus();
        // Blocks the calling thread until the send callback reports back
        synchronized (lock) {
            // The send starts while this thread holds lock. The callbacks' synchronized blocks can
            // only enter once wait() below gives up the monitor, so their notifyAll cannot slip in
            // before the wait begins.
            RongyunUtily.getInstance().sendPrivateMessage(temp.callMessage, temp.callMessage.sendToContact.getRyId(), new RongyunUtily.RongMessageCallback() {
                @Override
                public void onSuccess(Object o) {
                    // 80000 is the only code the check after the wait accepts; RongyunStatus.code
                    // starts at 0, so any path that doesn't set it throws.
                    status.setCode(80000);
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                @Override
                public void onAttached(Object o) {
                }

                @Override
                public void onError(Object o, final Object o1) {
                    // Only REJECTED_BY_BLACKLIST stores a code and the blocked-user message. Any
                    // other error just wakes the waiter with code still 0, so NotifyUserException
                    // is thrown with a null message.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (o1 == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) {
                                status.setCode(((RongIMClient.ErrorCode) o1).getValue());
                                status.setMessage(KlCore.getContext().getString(R.string.you_have_been_blocked));
                            }

                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                    });
                }
            });
            try {
                // An interrupt only prints the trace; the method then goes on to check whatever
                // status was recorded.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (status.code != 80000) {
            throw new NotifyUserException(status.message);
        }
    }


    public void setFreeChance(FreeChanceResponse freeChance) {
        this.freeChance = freeChance;
    }

    public void openFaceVideo(Context context) {
        ARouter.getInstance().build("/video/face_video_v2").navigation(context);
    }

    public void markBusyOverride() {
        this.busyOverride = true;
    }

    /**
     * Returns null when there is no call or no contact. transform_by_user_id is sent only for
     * transfer calls, and tag_id only for free-chance calls.
     */
    public BaseResponse acceptCall() {
        CallOperator temp = this.operator;
        if (temp == null || temp.callMessage.sendToContact == null) {
            return null;
        }
        Map map = new HashMap();
        map.put("channel_id", this.operator.callMessage.channelId);
        map.put("to_user_id", this.operator.callMessage.sendToContact.getUserId());
        if (this.operator.callMessage.transformUserId != 0L) {
            map.put("transform_by_user_id", this.operator.callMessage.transformUserId);
        }

        if (this.operator.callMessage.tag_id == 1) {
            map.put("tag_id", 1);
        }

        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche.message/messageApi/acceptCall");
        builder.setParams(map);
        BaseResponse result = (BaseResponse) builder.buildSync(BaseResponse.class).execute();
        return result;
    }

    /**
     * Returns null with no call. release runs in finally, so the operator is cleared even when the
     * request throws.
     */
    public BaseResponse closeTransformCall(int seconds) {
        CallOperator temp = this.operator;
        if (temp == null) {
            return null;
        }

        try {
            Map map = new HashMap();
            map.put("transform_by_user_id", temp.callMessage.transformUserId);
            map.put("channel_id", temp.callMessage.channelId);
            map.put("call_user_id", temp.callMessage.sendToContact.getUserId());
            // Video calls are sent as 1, any other call type as 0.
            map.put("call_type", temp.callMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO ? 1 : 0);
            map.put("contact_time", seconds);
            if (this.operator.callMessage.tag_id == 1) {
                map.put("tag_id", 1);
            }

            RestClientBuilder builder = RestClient.builder();
            builder.setUrl("/matche.message/messageApi/closeTransformCall");
            builder.setParams(map);
            BaseResponse result = (BaseResponse) builder.buildSync(BaseResponse.class).execute();
            return result;
        } finally {
            this.release();
        }
    }

    public BaseResponse fetchCostByTime(String channelId, long calleeUserId, boolean isVideo) {
        // The current time in milliseconds, sent as a string in random_key.
        long seed = System.currentTimeMillis();
        String path = "/matche.paycenter/payCenterApi/costByTime";
        Map map = new HashMap();
        map.put("channel_id", channelId);
        map.put("random_key", seed + "");
        map.put("to_user_id", calleeUserId);
        if (isVideo) {
            map.put("is_video", 1);
        }

        RestClientBuilder builder = RestClient.builder();
        builder.setUrl(path);
        builder.setParams(map);
        // The body is parsed as CallPayResponse but returned typed as BaseResponse. The VIP
        // refresh starts only after this request returns normally.
        BaseResponse result = (BaseResponse) builder.buildSync(CallPayResponse.class).execute();
        this.refreshVipStatus();
        return result;
    }

    /**
     * Skips free-chance calls. On success the new ChargeInfo is posted as
     * UserChargeInfoChangeEvent for the contact's user id. A null result, which execute gives when
     * there is no contact, posts nothing, and errors are dropped.
     */
    public void refreshChargeInfo(final CallManager.CallOperator operator) {
        if (operator == null) {
            return;
        }

        if (operator.callMessage.tag_id == 1) {
            return;
        }

        RxTools2Kt.subscribe(new IExec<ChargeInfo>() {
            @Override
            public void onSuccess(ChargeInfo chargeInfo) {
                if (chargeInfo != null) {
                    UserChargeInfoChangeEvent event = new UserChargeInfoChangeEvent();
                    event.setUserId(operator.callMessage.sendToContact.getUserId());
                    event.setChargeInfo(chargeInfo);
                    EventBus.getDefault().post(event);
                }

            }

            @Override
            public ChargeInfo execute() throws Exception {
                if (operator.callMessage.sendToContact != null) {
                    String path = "/matche.paycenter/payCenterApi/setFakeChargeInfo";
                    Map map = new HashMap();
                    map.put("channel_id", operator.callMessage.channelId);
                    map.put("to_user_id", operator.callMessage.sendToContact.getUserId());
                    RestClientBuilder builder = RestClient.builder();
                    builder.setUrl(path);
                    builder.setParams(map);
                    ChargeInfo result = (ChargeInfo) builder.buildSync(ChargeInfo.class).execute();
                    return result;
                } else {
                    return null;
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        });
    }



    /**
     * Records the hang-up under the current user's id, or under the contact's id when the call has
     * no ChargeInfo. It then turns the same call bean into a CALL_HANG_UP signal, sends it with no
     * callback, and releases the call.
     */
    public void hangUpCall(boolean videoStart, ImCallMessageBean.HangUpType type, int seconds) {
        CallOperator temp = this.operator;
        if (temp == null) {
            return;
        }

        long userId = UserManager.getInstance().getUserInfo().userId;
        if (temp.isFreeCall()) {
            userId = temp.callMessage.sendToContact.getUserId();
        }
        temp.callMessage.setHangUpInfo(userId, videoStart ? 1 : 0, type, seconds);
        temp.callMessage.callType = ImCallMessageBean.CallType.CALL_HANG_UP;
        RongyunUtily.getInstance().sendPrivateMessage(temp.callMessage, temp.callMessage.sendToContact.getRyId(), null);
        release();
    }

    /**
     * The text bean itself is built by ImMessageUtily for the given user.
     */
    public ImTextBean createTextMessage(String content, UserBase toUser) {
        System.currentTimeMillis();
        RongIMClient.getInstance().getDeltaTime();
        return ImMessageUtily.getInstance().createTextBean(content, toUser);
    }

    /**
     * Sends to the current contact over IM; does nothing without a call, and success and error are
     * both ignored.
     */
    public void sendTextMessage(ImTextBean textBean) {
        if (operator == null) {
            return;
        }

        if (operator.callMessage != null) {
            RongyunUtily.getInstance().sendTextMessage(operator.callMessage.sendToContact.getRyId(),
                    textBean, new RongyunUtily.RongResultCallBack<DisplayMessage>() {
                        @Override
                        public void onSuccess(DisplayMessage message) {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode code) {

                        }
                    });
        }
    }

    /**
     * 发送消息
     */
    public void sendCallMessage(final Context context, final String content) {
        if (operator == null) {
            return;
        }

        if (operator.callMessage != null) {
            //如果是转接则直接转接走消息转接逻辑;
            if (operator.callMessage.transformUserId != 0) {
                final ImTextBean bean = createTextMessage(content, operator.callMessage.sendToContact);
                // For transfers the bean goes to the server first, as JSON with object_name TEXT.
                // It is sent over IM through sendTextMessage only after that request succeeds; a
                // failed request sends nothing.
                RxTools2Kt.subscribe(new IExec<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        sendTextMessage(bean);
                    }

                    @Override
                    public BaseResponse execute() throws Exception {
                        String path = "/matche.message/messageApi/sendMessage";
                        RestClientBuilder builder = RestClient.builder();
                        builder.setUrl(path);
                        builder.addParam("to_user_id", operator.callMessage.sendToContact.getUserId());
                        builder.addParam("transform_by_user_id", operator.callMessage.transformUserId);
                        builder.addParam("content", GsonUtil.toJson(bean));
                        builder.addParam("object_name", "TEXT");
                        BaseResponse result = (BaseResponse) builder.buildSync(BaseResponse.class).execute();
                        return result;
                    }

                    @Override
                    public void onError(@NotNull LocaleException e) {


                    }
                });

            } else {
                // Direct chat goes through the message sender provider.
                ProviderFactory.getInstance().getMessageSenderProvider()
                        .sendMessageWithCallback(Values.DEFAULT_SEND_SCENE, operator.callMessage.sendToContact.getRyId(), operator.callMessage.sendToContact, content, new RongyunUtily.RongMessageCallback<DisplayMessage>() {
                            @Override
                            public void onSuccess(DisplayMessage displayMessage) {
                                // The call may have been released while the send was in flight, so
                                // the operator is checked again before it is read.
                                if (operator == null || operator.callMessage == null)
                                    return;

                                GetMessageEvent event = new GetMessageEvent();
                                event.displayMessage = displayMessage;
                                event.setMessageId(displayMessage.getMessageId());
                                event.setTargetId(operator.callMessage.sendToContact.getRyId());
                                EventBus.getDefault().post(event);

                            }

                            @Override
                            public void onAttached(DisplayMessage displayMessage) {

                            }

                            @Override
                            public void onError(DisplayMessage displayMessage, Object o) {

                            }
                        });
            }
        }
    }

    /**
     * Closes the call screen only when busy and the closed channel equals the current call's
     * channel; a null channelId never matches.
     */
    public void onChannelClosed(String channelId) {
        boolean busy = this.isBusy();
        String currentChannelId = null;
        if (this.operator != null) {
            currentChannelId = this.operator.getChannelId();
        }

        LogUtil.debug("call_state", "busy=" + busy + " " + currentChannelId + "  " + channelId);
        if (busy && channelId != null && channelId.equals(currentChannelId)) {
            this.closeCallActivity();
        }

    }

    /**
     * When tag_id is 1, setFreeChance must have been called first, since freeChance is read here
     * without a null check; CallPresenter.placeCall does this in that order.
     */
    public void startCall(@NotNull ChargeInfo chargeInfo, @NotNull ImCallMessageBean callMessageBean, Context activityContext) {
        this.operator = new CallManager.CallOperator(chargeInfo, callMessageBean);

        if (this.operator.callMessage.tag_id == 1) {
            this.setCallLimits(freeChance.getMaxCallDuration(), freeChance.getCountdownTime());
        }

        this.openFaceVideo(activityContext);
    }

    /**
     * Does nothing when there is no current call.
     */
    public void setCallLimits(int maxDuration, int countdownTime) {
        if (this.operator != null) {
            this.operator.setCallLimits(maxDuration, countdownTime);
        }
    }

    /**
     * Builds the operator without charge info, then opens the video screen.
     */
    public void startCallScreen(@NotNull ImCallMessageBean callBean, Context activityContext) {
        this.prepareCall(callBean, activityContext);
        this.openFaceVideo(activityContext);
    }

    /**
     * Carries the result from the send callback to the thread waiting in checkBlacklist; code
     * stays 0 and message null until a callback sets them.
     */
    class RongyunStatus {
        int code;
        String message;

        RongyunStatus() {
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Timing and billing state of one call. Timestamps come from SystemClock.elapsedRealtime, and
     * 0 means the event has not happened yet.
     */
    public static class CallOperator {
        private ChargeInfo chargeInfo;
        @NotNull
        private ImCallMessageBean callMessage;
        /**
         * Set at construction and used for the 30 s and 60 s windows and the unanswered check.
         */
        private long createdAt;
        /**
         * Set by markConnected; it times direct calls and ends the unanswered state.
         */
        private long connectTime;
        /**
         * Set by markVideoStart; it times calls that are not direct.
         */
        private long videoStartTime;
        private int maxCallDuration;
        private int countdownTime;

        CallOperator(ChargeInfo chargeInfo, @NotNull ImCallMessageBean callMessage) {
            this.createdAt = SystemClock.elapsedRealtime();
            this.maxCallDuration = 0;
            this.countdownTime = 0;
            this.chargeInfo = chargeInfo;
            this.callMessage = callMessage;
        }

        public void markConnected() {
            this.connectTime = SystemClock.elapsedRealtime();
        }

        /**
         * With no ChargeInfo this always passes. Otherwise one minute's rate must be covered: 10
         * diamonds against a video rate of 12 gives false.
         */
        public boolean hasEnoughDiamonds() {
            if (this.chargeInfo == null) {
                return true;
            } else {
                return this.chargeInfo.getDiamond() >= this.getChargePerMinute();
            }
        }

        @NotNull
        public ImCallMessageBean getCallMessage() {
            return callMessage;
        }

        /**
         * A direct call is timed from connect, any other from video start. Each returns 0 until
         * its mark method has run.
         */
        public long getDurationMillis() {
            if (this.isDirectCall()) {
                return this.connectTime == 0L ? 0L : SystemClock.elapsedRealtime() - this.connectTime;
            } else {
                return this.videoStartTime == 0L ? 0L : SystemClock.elapsedRealtime() - this.videoStartTime;
            }
        }

        public int getCountdownTime() {
            return this.countdownTime;
        }

        public int getMaxCallDuration() {
            return this.maxCallDuration;
        }

        public long getChargePerMinute() {
            // The voice rate for voice calls and the video rate for every other type; 0 without
            // ChargeInfo.
            return this.chargeInfo == null ? 0L : (this.isVoiceCall() ? this.chargeInfo.getVoice_charge_num() : this.chargeInfo.getVideo_charge_num());
        }

        public long getRemainingGraceMillis() {
            // Time left in a 30 s window from creation: 12 s elapsed gives 18,000 ms, and it stays
            // 0 from 30 s on.
            long duration = SystemClock.elapsedRealtime() - this.createdAt;
            return duration < 30000L ? 30000L - duration : 0L;
        }

        public UserBase getContact() {
            return callMessage.sendToContact;
        }

        public long getRemainingMinuteMillis() {
            // Same count over a 60 s window: 45 s elapsed gives 15,000 ms.
            long duration = SystemClock.elapsedRealtime() - this.createdAt;
            return duration < 60000L ? 60000L - duration : 0L;
        }

        // True once the call has gone a minute without being connected
        public boolean isUnanswered() {
            // Once connected, a call is never unanswered, however old it is.
            if (this.connectTime != 0L) {
                return false;
            }
            return SystemClock.elapsedRealtime() - this.createdAt >= 60000L;
        }

        public boolean isFreeCall() {
            // True for operators made by prepareCall, and for startCall with a null ChargeInfo.
            return this.chargeInfo == null;
        }

        public boolean isDirectCall() {
            // A call is non-direct only when video_url is non-empty and close_second is above 0. A
            // url with close_second 0, or no url, is direct.
            if (this.callMessage.video_url != null && !TextUtils.isEmpty(this.callMessage.video_url)) {
                return this.callMessage.close_second <= 0;
            }
            return true;
        }

        public boolean isVoiceCall() {
            return this.callMessage.callType == ImCallMessageBean.CallType.CALL_VOICE;
        }

        public void markVideoStart() {
            this.videoStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        public String toString() {
            return super.toString();
        }

        public void deductDiamonds(int amount) {
            if (this.chargeInfo != null) {
                // Changes only this local ChargeInfo copy held by the operator; does nothing
                // without ChargeInfo.
                this.chargeInfo.setDiamond(this.chargeInfo.getDiamond() - amount);
            }

        }

        public void chargeOnce() {
            if (this.chargeInfo != null) {
                // Subtracts one minute at the rate from getChargePerMinute.
                this.chargeInfo.setDiamond(this.chargeInfo.getDiamond() - getChargePerMinute());
            }

        }

        public void setCallLimits(int maxDuration, int countdownTime) {
            this.maxCallDuration = maxDuration;
            this.countdownTime = countdownTime;
        }

        public String getChannelId() {
            return this.callMessage.channelId;
        }

        public ChargeInfo getChargeInfo() {
            return chargeInfo;
        }
    }

    private static final class HOLDER {
        /**
         * Created once, by class initialization on the first getInstance call.
         */
        public static final CallManager INSTANCE = new CallManager();
    }
}
