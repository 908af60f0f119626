/*
 * Runs the client side of a one-to-one video call: it records timed log lines, builds analytics
 * property maps, fills in and sends the hang-up message, and makes the accept, close, charge and
 * fake-charge requests. Per-call state lives in mCallMessage and the timing fields, which hangUp
 * reads. mIsCaller, mChannelId, mPageSwitch and the two phone numbers are static, so every
 * presenter instance shares them. Each network call goes through RxTools2Kt.subscribe with an
 * IExec whose execute builds a RestClient request and waits on it, and then onSuccess or onError
 * reacts. Callbacks that touch mView check it for null, since detachView clears it.
 */
package vchat.video.presenter;

import android.text.TextUtils;

import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.analytics.Analytics;
import vchat.common.entity.CallPayResponse;
import vchat.common.entity.ChargeInfo;
import vchat.common.event.UserChargeInfoChangeEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.video.contract.FaceVideoContract;
import vchat.video.model.FaceVideoModel;

public class FaceVideoPresenter implements FaceVideoContract.Presenter {
    /**
     * Call message for the current call. hangUp, sendFakeCharge and both track methods dereference
     * it and its sendToContact without a null check, so it must be set before they run.
     */
    public ImCallMessageBean mCallMessage;
    FaceVideoContract.View mView;

    /**
     * Static, so it is shared across instances. When true, the contact rather than the signed-in
     * user fills the caller slots: hostId in hangUp, fromPhone, and CallUserId in trackCallEvent.
     */
    public static boolean mIsCaller;
    /**
     * Sent as audio_video_exchange_id in both tracking maps.
     */
    public int mExchangeId = 1;            // 默认设置1
    /**
     * When true, the page switch reported to analytics is "off"; when false, it is "on".
     */
    public boolean mFaceGearEnable = true;
    public static String mPageSwitch;


    /**
     * Call length in whole seconds, set by hangUp only when there is a video URL; uploadLog
     * appends it to the first log entry.
     */
    public long mChrTime = 0;
    public static String mChannelId;

    // 主叫手机号码、被叫手机号码
    public static String mCallPhoneNumber;
    public static String mBePhoneNumber;
    /**
     * Time-stamped lines added by addLog and reported together by uploadLog.
     */
    ArrayList<String> logArr = new ArrayList<>();

    // 视频是否加载
    public boolean isVideoLoaded = false;
    /**
     * Read by hangUp only when the call message has no video URL, where it becomes the video load
     * status (1 if true, 0 if false).
     */
    public boolean isConnected;

    // 通话开始时间
    public long mCallStartTime = 0;
    // 视频加载完成时间
    public long mVideoLoadTime = 0;
    // 挂断时间
    public long mHangUpTime = 0;

    /**
     * Keeps the view so that callbacks can update it until detachView.
     */
    public FaceVideoPresenter(FaceVideoContract.View view) {
        mView = view;
        FaceVideoContract.Model model = new FaceVideoModel();
    }

    /**
     * Packs every logged line into one Throwable as stack frames, one frame per line with the line
     * text as the method name, and reports it through Analytics. An empty list reports nothing,
     * and exceptions are caught and dropped.
     */
    @Override
    public void uploadLog() {
        try {
            if (null == logArr ||
                    logArr.size() <= 0) {
                return;
            }
            Throwable throwable = new Throwable();
            int index = 0;
            StackTraceElement[] stackTraceElements = new StackTraceElement[logArr.size()];
            for (String log : logArr) {
                if (index == 0) {
                    // Only the first frame also carries mChrTime; for example, an entry "open=>T"
                    // becomes "open=>T=》35" when mChrTime is 35.
                    stackTraceElements[index] = new StackTraceElement("NewRobotCall" + System.currentTimeMillis(), log + "=》" + mChrTime, "uploadLog", 241);
                } else {
                    stackTraceElements[index] = new StackTraceElement("NewRobotCall" + System.currentTimeMillis(), log, "uploadLog", 241);
                }
                index++;
            }
            throwable.setStackTrace(stackTraceElements);
            Analytics.getInstance().reportThrowable(throwable);
            // The trace is also printed locally in non-release builds.
            if (!BuildTypeUtil.isRelease()) {
                throwable.printStackTrace();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Appends the message with the current formatted time after "=>", so each entry reads
     * "text=>time". Exceptions are ignored.
     */
    @Override
    public void addLog(String log) {
        try {
            if (logArr == null) {
                return;
            }
            String timestamp = TimeUtils.formatTime(System.currentTimeMillis());
            logArr.add(log + "=>" + timestamp);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the analytics property map for a page action. The scene and the channel id are added
     * only when they are non-empty, and the static phone-number fields are refreshed as a side
     * effect. CallUserId is always the contact and RecUserId is always the signed-in user,
     * whichever side called.
     */
    @Override
    public void trackPageAction(String pageAction, String customDetailScene) {
        HashMap<String, Object> map = new HashMap();
        map.put("pageAction", pageAction);
        if (!TextUtils.isEmpty(customDetailScene)) {
            map.put("customDetailScene", customDetailScene);
        }
        mPageSwitch = mFaceGearEnable ? "off" : "on";
        map.put("whocallpageSwitch", mPageSwitch);
        if (!TextUtils.isEmpty(mChannelId)) {
            map.put("channel_id", mChannelId);
        }
        // With mIsCaller true, the contact's number becomes fromPhone and the user's own number
        // becomes toPhone; with it false, the two are swapped.
        mCallPhoneNumber = mIsCaller ? mCallMessage.sendToContact.getTelephone() : UserManager.getInstance().getUserInfo().telephone;
        mBePhoneNumber = mIsCaller ? UserManager.getInstance().getUserInfo().telephone : mCallMessage.sendToContact.getTelephone();
        map.put("fromPhone", mCallPhoneNumber);
        map.put("toPhone", mBePhoneNumber);
        map.put("CallUserId", "" + mCallMessage.sendToContact.getUserId());
        map.put("RecUserId", "" + UserManager.getInstance().getUserInfo().userId);
        map.put("audio_video_exchange_id", "" + mExchangeId);
    }

    /**
     * Builds the same map as trackPageAction, except that the caller-supplied key who maps to
     * editor and the two user ids follow mIsCaller: true makes the contact CallUserId, and false
     * makes the signed-in user CallUserId.
     */
    @Override
    public void trackCallEvent(String from, String who, String editor) {
        HashMap<String, Object> map = new HashMap();
        map.put("pageAction", from);
        map.put(who, editor);
        mPageSwitch = mFaceGearEnable ? "off" : "on";
        map.put("whocallpageSwitch", mPageSwitch);
        if (!TextUtils.isEmpty(mChannelId)) {
            map.put("channel_id", mChannelId);
        }
        mCallPhoneNumber = mIsCaller ? mCallMessage.sendToContact.getTelephone() : UserManager.getInstance().getUserInfo().telephone;
        mBePhoneNumber = mIsCaller ? UserManager.getInstance().getUserInfo().telephone : mCallMessage.sendToContact.getTelephone();
        map.put("fromPhone", mCallPhoneNumber);
        map.put("toPhone", mBePhoneNumber);
        if (mIsCaller) {
            map.put("CallUserId", "" + mCallMessage.sendToContact.getUserId());
            map.put("RecUserId", "" + UserManager.getInstance().getUserInfo().userId);
        } else {
            map.put("RecUserId", "" + mCallMessage.sendToContact.getUserId());
            map.put("CallUserId", "" + UserManager.getInstance().getUserInfo().userId);
        }
        map.put("audio_video_exchange_id", "" + mExchangeId);
    }

    /**
     * Fills the hang-up details into mCallMessage, marks it CALL_HANG_UP and sends it to the
     * contact's Rongyun id. With a video URL the duration is measured locally from mCallStartTime
     * and stored in mChrTime; otherwise the chrTime passed in is used. Negative values become 0 in
     * both branches.
     */
    @Override
    public void hangUp(ImCallMessageBean.HangUpType type, long chrTime) {
        LogUtil.log("sam_video", "chrTime:" + chrTime);
        long uid = UserManager.getInstance().getUserInfo().userId;
        mHangUpTime = System.currentTimeMillis();

        // The host is the contact when mIsCaller is true, and the signed-in user otherwise.
        long hostId = mIsCaller ? mCallMessage.sendToContact.getUserId() : uid;
        if (hasVideoUrl()) {
            // 计算通话时间
            long duration = toSecondsCeil(mHangUpTime - mCallStartTime);
            if (duration < 0) {
                duration = 0;
            }
            mChrTime = duration;

            // 发送挂断消息前填充CallMessage的值。
            addLog("发送挂断消息,总通话时间是：" + duration);
            int videoLoadStatus = 0;
            // Load status is 1 only if the video finished loading. The two log lines split the
            // call into load time and play time; for example, start 0, load at 3,200 and hang-up
            // at 20,000 ms gives 4 s and 17 s.
            if (isVideoLoaded) {
                // 视频加载时间
                addLog("视频加载时间是：" + toSecondsCeil(mVideoLoadTime - mCallStartTime) + "s");
                // 视频播放时间
                addLog("视频播放时间是：" + toSecondsCeil(mHangUpTime - mVideoLoadTime) + "s");
                videoLoadStatus = 1;
            } else {
                addLog("视频没加载出来");
                videoLoadStatus = 0;
            }

            mCallMessage.setHangUpInfo(hostId, videoLoadStatus, type, duration);
            mCallMessage.callType = ImCallMessageBean.CallType.CALL_HANG_UP;

        } else {
            // 没有视频地址
            int videoLoadStatus = 0;
            // Without a video URL, the status comes from isConnected instead of isVideoLoaded, and
            // mChrTime is left unchanged.
            videoLoadStatus = isConnected ? 1 : 0;

            if (chrTime < 0) {
                chrTime = 0;
            }
            // 发送挂断消息前填充CallMessage的值。
            mCallMessage.setHangUpInfo(hostId, videoLoadStatus, type, chrTime);
            mCallMessage.callType = ImCallMessageBean.CallType.CALL_HANG_UP;
        }

        // Sent in both branches, so mCallMessage and its contact must be non-null here.
        RongyunUtily.getInstance()
                .sendPrivateMessage(mCallMessage, mCallMessage.sendToContact.getRyId(), null);
    }

    /**
     * Posts the contact's user id and the call channel to the fake-charge endpoint. When a
     * ChargeInfo comes back, it is broadcast for that contact as a UserChargeInfoChangeEvent on
     * the default EventBus. With no contact, execute returns null and onSuccess does nothing;
     * errors are ignored.
     */
    @Override
    public void sendFakeCharge() {
        RxTools2Kt.subscribe(new IExec<ChargeInfo>() {
            @Override
            public ChargeInfo execute() throws Exception {
                if (null != mCallMessage.sendToContact) {
                    ChargeInfo response;
                    Map<String, Object> params = new HashMap<>();
                    params.put("channel_id", mCallMessage.channelId);
                    params.put("to_user_id", mCallMessage.sendToContact.getUserId());
                    RestClientBuilder builder = RestClient.builder();
                    builder.setUrl("/matche.paycenter/payCenterApi/setFakeChargeInfo");
                    builder.setParams(params);
                    response = builder.buildSync(ChargeInfo.class).execute();
                    return response;
                } else
                    return null;
            }

            @Override
            public void onSuccess(ChargeInfo response) {
                if (null != response) {
                    UserChargeInfoChangeEvent userChargeInfoChangeEvent = new UserChargeInfoChangeEvent();
                    userChargeInfoChangeEvent.setUserId(mCallMessage.sendToContact.getUserId());
                    userChargeInfoChangeEvent.setChargeInfo(response);
                    EventBus.getDefault().post(userChargeInfoChangeEvent);
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }

    /**
     * Converts milliseconds to seconds, rounding any positive remainder up: 1,500 gives 2 and
     * 2,000 gives 2. A negative input has no positive remainder, so -1,500 gives -1; hangUp clamps
     * duration results below 0.
     */
    private long toSecondsCeil(long timeMillis3) {
        long timeSecond = timeMillis3 / 1000;
        long timeMillis_1000 = timeMillis3 % 1000;
        if (timeMillis_1000 > 0) {
            timeSecond += 1;
        }
        return timeSecond;
    }

    /**
     * Tells the server the call was accepted, using the channel and contact from mCallMessage
     * rather than the argument. If either is null, no request is made, and the response is not
     * used.
     */
    @Override
    public void acceptCall(ImCallMessageBean imCallMessageBean) {
        RxTools2Kt.subscribe(new IExec<BaseResponse>() {
            @Override
            public BaseResponse execute() throws Exception {
                if (null != mCallMessage &&
                        null != mCallMessage.sendToContact) {

                    BaseResponse response;
                    Map<String, Object> params = new HashMap<>();
                    params.put("channel_id", mCallMessage.channelId);
                    params.put("to_user_id", mCallMessage.sendToContact.getUserId());
                    RestClientBuilder builder = RestClient.builder();
                    builder.setUrl("/matche.message/messageApi/acceptCall");
                    builder.setParams(params);
                    response = builder.buildSync(BaseResponse.class).execute();
                    return response;
                } else
                    return null;
            }

            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }


    /**
     * Reports the end of a transferred call with the transfer user, the channel, the contact id as
     * call_user_id, and contactTime. The view's loading indicator is hidden whether the request
     * succeeds or fails.
     */
    @Override
    public void closeTransformCall(ImCallMessageBean imCallMessageBean, int contactTime) {
        RxTools2Kt.subscribe(new IExec<BaseResponse>() {
            @Override
            public BaseResponse execute() throws Exception {
                if (null != mCallMessage &&
                        null != mCallMessage.sendToContact) {

                    BaseResponse response;
                    Map<String, Object> params = new HashMap<>();
                    params.put("transform_by_user_id", mCallMessage.transformUserId);
                    params.put("channel_id", mCallMessage.channelId);
                    params.put("call_user_id", mCallMessage.sendToContact.getUserId());
                    params.put("contact_time", contactTime);
                    RestClientBuilder builder = RestClient.builder();
                    builder.setUrl("/matche.message/messageApi/closeTransformCall");
                    builder.setParams(params);
                    response = builder.buildSync(BaseResponse.class).execute();
                    return response;
                } else
                    return null;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (mView != null) {
                    mView.hideLoading();
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });
    }

    /**
     * True only when there is a call message whose video_url is non-empty; it selects hangUp's
     * branch.
     */
    private boolean hasVideoUrl() {
        return mCallMessage != null && !TextUtils.isEmpty(mCallMessage.video_url);
    }

    /**
     * 获取充值信息
     */
    @Override
    public void fetchChargeInfo(long toUserId) {
        // Loads charge and diamond info for toUserId. On failure the view receives null, so
        // showChargeInfo is called in both cases and must accept null.
        RxTools2Kt.subscribe(new IExec<ChargeInfo>() {
            @Override
            public ChargeInfo execute() throws Exception {
                ChargeInfo response;
                Map<String, Object> params = new HashMap<>();
                params.put("to_user_id", toUserId);
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond");
                builder.setParams(params);
                response = builder.buildSync(ChargeInfo.class).execute();
                return response;
            }

            @Override
            public void onSuccess(ChargeInfo response) {
                if (mView != null) {
                    mView.showChargeInfo(response);
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                if (mView != null) {
                    mView.showChargeInfo(null);
                }
            }
        });
    }

    /**
     * 呼叫收费
     */
    @Override
    public void chargeCall(String channelId, long toUserId, boolean isDiamond) {
        // random_key is the current time in milliseconds, so it changes from one millisecond to
        // the next. is_video=1 is added only when isDiamond is true; otherwise the key is absent.
        // The outcome is only logged.
        RxTools2Kt.subscribe(new IExec<CallPayResponse>() {
            @Override
            public CallPayResponse execute() throws Exception {
                CallPayResponse response;
                long currentTimeMillis = System.currentTimeMillis();
                Map<String, Object> params = new HashMap<>();
                params.put("channel_id", channelId);
                params.put("random_key", String.valueOf(currentTimeMillis));
                params.put("to_user_id", toUserId);
                if (isDiamond) {
                    params.put("is_video", 1);
                }
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche.paycenter/payCenterApi/costByTime");
                builder.setParams(params);
                response = builder.buildSync(CallPayResponse.class).execute();
                return response;
            }

            @Override
            public void onSuccess(CallPayResponse response) {
                LogUtil.log("sam_call", "扣费成功");
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                LogUtil.log("sam_call", "扣费失败");
            }
        });
    }

    /**
     * After this, callbacks that check mView skip view updates, while requests already started
     * still run.
     */
    @Override
    public void detachView() {
        mView = null;
    }
}
