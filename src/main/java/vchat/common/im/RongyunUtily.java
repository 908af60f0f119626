package vchat.common.im;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.kevin.core.utils.AppUtils;
import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.RandomUtils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.R;
import vchat.common.analytics.Analytics;
import vchat.common.call.CallManager;
import vchat.common.call.NotifyCallCacheManager;
import vchat.common.callback.IRequestCallBack;
import vchat.common.entity.ChatContractBean;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.FirstPayEvent;
import vchat.common.event.GetMessageEvent;
import vchat.common.event.ImServiceConnectChangeEvent;
import vchat.common.event.OnlineUserStatusEvent;
import vchat.common.event.RecallMessageEvent;
import vchat.common.event.RongyunDatabaseOpenedEvent;
import vchat.common.event.SendMessageEvent;
import vchat.common.greendao.im.ImAddressUserRegisterNtfBean;
import vchat.common.greendao.im.ImAutoVoiceBean;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImGroupNtfMessageBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImInvisibleTipBean;
import vchat.common.greendao.im.ImInviteNtfVisitor;
import vchat.common.greendao.im.ImMatchCallMessageBean;
import vchat.common.greendao.im.ImMatchLikeBean;
import vchat.common.greendao.im.ImNtfMagicFace;
import vchat.common.greendao.im.ImRecallNtfMessageBean;
import vchat.common.greendao.im.ImRecommendFriendBean;
import vchat.common.greendao.im.ImRecommendGroupBean;
import vchat.common.greendao.im.ImRewardCountNtf;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImTipBean;
import vchat.common.greendao.im.ImVerificationNtfMessage;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.greendao.im.PaySuccessMessageBean;
import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.room.ImDiceGameBean;
import vchat.common.greendao.im.room.ImFingerGuessingGameBean;
import vchat.common.greendao.im.room.ImNightClubActionBean;
import vchat.common.greendao.im.room.ImNightClubCostBean;
import vchat.common.greendao.im.room.ImNightClubEnterBean;
import vchat.common.greendao.im.room.ImNightClubGiftBean;
import vchat.common.greendao.im.room.ImOnlineUserBean;
import vchat.common.greendao.im.room.ImRoomGiftBean;
import vchat.common.greendao.im.room.ImRoomTextBean;
import vchat.common.greendao.im.room.ImWheelGameAskBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.live.NightClubManager;
import vchat.common.manager.CmdMessageManager;
import vchat.common.manager.ContactUpdateManager;
import vchat.common.manager.RewardManager;
import vchat.common.manager.UploadManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RongyunException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.StorageProvider;
import vchat.common.util.FMUtil;
import vchat.common.util.MessageNotificationSender;
import vchat.common.video.VideoMatchManager;
import vchat.common.video.VideoMatchMessageManager;
import vchat.common.voice.manager.RoomManager;
import vchat.common.voice.manager.RoomMessageManager;
import vchat.common.voice.manager.WheelGameManager;

/**
 * 融云工具
 */
public class RongyunUtily implements ISingleTask {

    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static RongyunUtily instance = null;

    /**
     * Set true by a CONNECTED status, by any received message, and by connect success; set false
     * on DISCONNECTED, NETWORK_UNAVAILABLE, a kick from another client, TOKEN_INCORRECT and
     * connect failure. The receive listener reads it to post a single status-2 event when the link
     * proves to be up.
     */
    public static boolean connected = false;
    /**
     * Reference time for two grace windows: a kick-offline status within 10 s of it is ignored,
     * and a live incoming call within 3 s of it is cached instead of handled.
     */
    private long lastReconnectTime = 0;

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both passed the outer check from each building one.
     */
    public static RongyunUtily getInstance() {
        if (instance == null) {
            synchronized (RongyunUtily.class) {
                if (instance == null) {
                    instance = new RongyunUtily();
                }
            }
        }
        return instance;
    }

    /**
     * Stored by init and used by handleCallMessage to wake the screen and open the call UI, so
     * init must have run before a live video or voice call invite arrives.
     */
    private Context context;
    /**
     * Filled by cacheCallMessage only while callCacheEnabled is true; the list is created on the
     * first add, so it is null until a call message is cached.
     */
    private ArrayList<ImCallMessageBean> pendingCallCache; // 通话过程中的缓存
    /**
     * Filled by recordHangUp with CALL_HANG_UP messages only and emptied by clearCallCache; it
     * stays null until recordHangUp first runs.
     */
    private ArrayList<ImCallMessageBean> hangUpCalls; // 后台的挂断消息
    // 是否允许缓存
    public static boolean callCacheEnabled = false;
    /**
     * Set true on connect success or database open, and false only by logout.
     */
    public static boolean loggedIn = false;

    /**
     * No-op result callback handed to deleteMessages2 when call invites are removed from the local
     * store, so the delete result is ignored.
     */
    private RongIMClient.ResultCallback<Boolean> emptyCallback = new RongIMClient.ResultCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean aBoolean) {
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }
    };

    /**
     * 注册链接变化监听
     */
    public void registerConnectionListener() {
        // Maps each SDK connection status onto the connected flag and an
        // ImServiceConnectChangeEvent; CONNECTING changes nothing, and statuses not listed in the
        // switch are ignored.
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                switch (connectionStatus) {
                    case CONNECTED://连接成功。
                        connected = true;
                        ImServiceConnectChangeEvent event = new ImServiceConnectChangeEvent();
                        // Status 2 marks the link as up in every event this class posts; status 1
                        // marks it as lost.
                        event.status = 2;
                        EventBus.getDefault().post(event);
                        break;
                    case DISCONNECTED://断开连接。
                        event = new ImServiceConnectChangeEvent();
                        event.status = 1;
                        EventBus.getDefault().post(event);
                        Log.e("qchat", "disconnect");
                        connected = false;
                        break;
                    case CONNECTING: //连接中。
                        break;
                    case NETWORK_UNAVAILABLE: //网络不可用。
                        event = new ImServiceConnectChangeEvent();
                        event.status = 1;
                        EventBus.getDefault().post(event);
                        Log.e("qchat", "disconnect");
                        connected = false;
                        break;
                    case KICKED_OFFLINE_BY_OTHER_CLIENT: // 用户账户在其他设备登录，本机会被踢掉线
                        // A kick reported within 10 000 ms of lastReconnectTime returns at once,
                        // before connected is cleared, the toast shown or the logout run; e.g. 4
                        // 000 ms after it, 4 000 < 10 000, so the event is dropped.
                        if (System.currentTimeMillis() - lastReconnectTime < 10 * 1000) {
                            return;
                        }
                        connected = false;
                        ToastUtils.showShort(R.string.core_login_on_other_client);
                        // After the toast, FMUtil leaves any room and logs the user out, which
                        // ends this session.
                        FMUtil.exitRoomAndLogout();
                        break;
                    case TOKEN_INCORRECT: // token 无效
                        connected = false;
                        try {
                            // The stored ryToken is retried only when the client still reports
                            // CONNECTED or CONNECTING; any exception, such as one from missing
                            // user info, is swallowed so the listener itself never throws.
                            if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED || RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTING) {
                                connect(UserManager.getInstance().getUserInfo().ryToken);
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                }
            }
        });
    }

    /**
     * 登出
     */
    public void logout() {
        // Ends the SDK session and clears loggedIn; the connected flag is not changed here.
        RongIMClient.getInstance().logout();
        loggedIn = false;
    }

    /**
     * Returns the held list itself, so changes by the caller affect later reads; it is null before
     * any hang-up has been recorded.
     */
    public ArrayList<ImCallMessageBean> getHangUpCalls() {
        return this.hangUpCalls;
    }

    /**
     * 注册消息接收监听
     */
    public void registerMessageListeners() {
        // The listener returns true only when it deletes an invalid helper message, and false for
        // everything else; left is the number of messages still queued behind this one, and
        // several branches treat left > 0 as backlog.
        RongIMClient.setOnReceiveMessageListener((message, left) -> {

            // With no logged-in user info nothing is processed at all, not even command messages.
            if (UserManager.getInstance().getUserInfo() == null) {
                return false;
            }

            // 处理频道控制信息
            if ("RC:CmdMsg".equals(message.getObjectName())) {
                // Command messages are handed over here and then still go through the content-type
                // chain below.
                CmdMessageManager.getInstance().processMessage(message, left);
            }
            // Receiving anything proves the link is up, so a missed CONNECTED status is made good
            // here; the event is posted only on the false-to-true change.
            if (!connected) {
                connected = true;
                ImServiceConnectChangeEvent event = new ImServiceConnectChangeEvent();
                event.status = 2;
                EventBus.getDefault().post(event);
            }
            // 助手的非系统消息直接删除
            if (!isValidMessage(message)) {
                // A message under the helper's id outside a SYSTEM conversation is deleted from
                // the local store without a callback and reported as handled.
                deleteMessages2(new int[]{message.getMessageId()}, null);
                return true;
            }
            // Content types are tested in order and at most one branch runs; an exception from any
            // handler is printed and swallowed, so one bad message cannot stop the listener.
            try {
                if (message.getContent() instanceof ImGroupNtfMessageBean) {
                    LogUtil.log("RYMESSAGE 收到群消息");
                } else if (message.getContent() instanceof ImInviteNtfVisitor) {
                    //通知邀请信息
                    handleInviteNtf((ImInviteNtfVisitor) message.getContent());
                } else if (message.getContent() instanceof ImAddressUserRegisterNtfBean
                        || message.getContent() instanceof ImRecommendFriendBean) {
                    // 推荐类消息无需处理
                } else if (message.getContent() instanceof ImRecommendGroupBean) {
                    // 推荐群组: the card it announces is fetched and stored (the Messages list's footer, the tab's count)
                    RxTools2Kt.subscribeIo(new IExec<Boolean>() {
                        @Override
                        public Boolean execute() throws Exception {
                            // Runs on the IO scheduler; its result and any error are ignored.
                            ProviderFactory.getInstance().getGroupChatProvider().requestRecommendGroups();
                            return true;
                        }

                        @Override
                        public void onSuccess(Boolean done) {
                        }

                        @Override
                        public void onError(@NotNull LocaleException e) {
                        }
                    });
                } else if (message.getContent() instanceof ImNtfMagicFace) {
                    // a finished magic face wakes the maker waiting on its task
                    UploadManager.INSTANCE.onMagicFaceNtf((ImNtfMagicFace) message.getContent());
                } else if (message.getContent() instanceof ImVerificationNtfMessage) {
                    // 个人信息认证
                    handleVerificationMessage(message, left);
                } else if (message.getContent() instanceof PaySuccessMessageBean) {
                    // 首充成功
                    handleFirstPay((PaySuccessMessageBean) message.getContent());
                } else if (message.getContent() instanceof ImNightClubActionBean ||
                        message.getContent() instanceof ImNightClubEnterBean ||
                        message.getContent() instanceof ImNightClubGiftBean ||
                        message.getContent() instanceof ImNightClubCostBean) {
                    // 处理房间消息
                    RoomMessageManager.getInstance().onNightClubMessage(message.getContent(), left);
                } else if (message.getContent() instanceof ImWheelGameAskBean) {
                    // 有人申请开始转盘游戏，等房主审核
                    WheelGameManager.getInstance().setPendingUser(((ImWheelGameAskBean) message.getContent()).getAsk_user());
                } else if (message.getContent() instanceof ImRewardCountNtf) {
                    // 悬赏次数更新
                    handleRewardCount((ImRewardCountNtf) message.getContent());
                } else if (message.getContent() instanceof ImMatchCallMessageBean) {
                    // Match-call content goes straight to VideoMatchMessageManager with the
                    // backlog count and the server send time, without any sender lookup.
                    forwardVideoMatchMessage(message.getContent(), left, message.getSentTime());
                } else if (message.getContent() instanceof ImOnlineUserBean) {
                    // Online and offline notices are posted only for the last message of a batch
                    // (left <= 0); notices that arrive as backlog are dropped.
                    if (left <= 0) {
                        // 只处理在线消息
                        ImOnlineUserBean contentOnlineUser = (ImOnlineUserBean) message.getContent();
                        LogUtil.w("sam_useronline", "有用户上下线:" + contentOnlineUser.toString());
                        OnlineUserStatusEvent onlineUserEvent = new OnlineUserStatusEvent();
                        onlineUserEvent.setStatus(contentOnlineUser.getStatus());
                        onlineUserEvent.setUser(contentOnlineUser.getUser());
                        EventBus.getDefault().post(onlineUserEvent);
                    }
                } else if (isCallOrMediaContent(message.getContent())) {
                    // Chat and call content needs the sender's stored user before it can be shown,
                    // so it goes through the lookup in resolveSenderAndDispatch.
                    resolveSenderAndDispatch(message, left);
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return false;
        });

        // Converts the recalled message, with its sender attached, on the listener's thread and
        // posts a RecallMessageEvent; returning false leaves the SDK's own handling in place.
        RongIMClient.setOnRecallMessageListener((message, notification) -> {
            RecallMessageEvent event = new RecallMessageEvent();
            event.message = toSingleDisplayMessage(message);
            EventBus.getDefault().post(event);
            return false;
        });
    }

    // 处理接收个人验证消息
    private void handleVerificationMessage(Message message, int left) {
        // Verification notices both refresh the user and are shown in the chat like ordinary
        // messages.
        ImVerificationNtfMessage verificationMessage = (ImVerificationNtfMessage) message.getContent();
        LogUtil.e("zhangwei", "" + verificationMessage);
        // 更新用户认证信息
        if (verificationMessage.getVerification_type() >= 1 && verificationMessage.getVerification_type() <= 3) {
            // Only verification types 1 to 3 start an async refresh of the logged-in user's info;
            // any other type is dispatched without a refresh.
            UserManager.getInstance().refreshUserInfoAsync();
        }
        // 分发消息
        resolveSenderAndDispatch(message, left);
    }

    /**
     * 查询发送者后分发消息
     */
    private void resolveSenderAndDispatch(final Message message, final int left) {
        // The stored user is read first; when it is missing, ContactUpdateManager fetches it and
        // the message is dispatched with the fetched data. If that fetch fails or the lookup
        // errors, the message is dropped with no event and no notification.
        RxTools2Kt.subscribe(new IExec<UserBase>() {
            @Override
            public UserBase execute() throws Exception {
                return ProviderFactory.getInstance().getRelationProvider().getUserByRyId(message.getSenderUserId());
            }

            @Override
            public void onSuccess(UserBase userBase) {
                if (userBase != null) {
                    dispatchMessage(message, left, userBase);
                } else {
                    ContactUpdateManager.getInstance().updateUserByRyId(message.getSenderUserId(), new IRequestCallBack<UserBase>() {
                        @Override
                        public void onSuccess(UserBase data) {
                            dispatchMessage(message, left, data);
                        }

                        @Override
                        public void onFailure(UserBase errorCode) {

                        }
                    });
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        }, RongyunUtily.class);
    }

    /**
     * Group messages need their GroupChatInfo before display, and a non-null group suppresses the
     * notification in notifyMessage. Because the group test comes first, call messages in a group
     * are shown as chat and never reach handleIncomingCall; other messages are shown with a null
     * group, so they may notify.
     */
    final void dispatchMessage(final Message message, final int left, final UserBase base) {
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            RxTools2Kt.subscribe(new IExec<GroupChatInfo>() {
                @Override
                public GroupChatInfo execute() {
                    // hasGroup is checked first so the lookup runs only for groups already stored;
                    // a null result makes onSuccess fetch the group, and if that fetch fails the
                    // message is dropped.
                    return ProviderFactory.getInstance().getGroupChatProvider().hasGroup((StorageContext) null, message.getTargetId())
                            ? ProviderFactory.getInstance().getGroupChatProvider().findGroupByName(null, message.getTargetId(), 4) : null;
                }

                @Override
                public void onSuccess(GroupChatInfo data) {
                    if (data != null) {
                        handleMessageForUser(message, base, data);
                    } else {
                        ContactUpdateManager.getInstance().updateGroupChat(message.getTargetId(), new IRequestCallBack<GroupChatInfo>() {
                            @Override
                            public void onSuccess(GroupChatInfo bean) {
                                handleMessageForUser(message, base, bean);
                            }

                            @Override
                            public void onFailure(GroupChatInfo errorCode) {

                            }
                        });
                    }
                }

                @Override
                public void onError(@NotNull LocaleException e) {
                    // Lookup errors are reported to Analytics, and the message is not shown.
                    Analytics.getInstance().reportThrowable(e);
                }
            }, RongyunUtily.class);
        } else if (message.getContent() instanceof ImCallMessageBean) {
            handleIncomingCall(message, left, base);
        } else {
            handleMessageForUser(message, base, null);
        }
    }

    /**
     * Always attaches the logged-in user as the sender; every use is in the outgoing send
     * callbacks, where the local user is the sender.
     */
    private DisplayMessage toDisplayMessage(Message message) {
        DisplayMessage displayMessage = DisplayMessage.obain(message);
        displayMessage.setUserInfo(vchat.common.greendao.user.UserBase.fromUser(UserManager.getInstance().getUserInfo()));
        return displayMessage;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Kept for the call UI and the screen wake-up done in handleCallMessage.
        this.context = context;

        // The navigation, upload and statistics endpoints are set before RongIMClient.init runs.
        String naviServer = "https://navsg01-glb.ronghub.com";
        if (!TextUtils.isEmpty(naviServer)) {
            RongIMClient.setServerInfo(naviServer, "https://up.qbox.me");
            RongIMClient.setStatisticDomain("https://statssg01-glb.ronghub.com");
        }
        // The SDK must be initialised before any connect or client call made by this class.
        RongIMClient.init(context, "YOUR_RONGCLOUD_APP_KEY");

        try {
            // Each custom content class is registered so the SDK can build it from received
            // messages; an exception is printed and skips every registration after the one that
            // failed.
            RongIMClient.registerMessageType(ImCallMessageBean.class);
            RongIMClient.registerMessageType(ImImageBean.class);
            RongIMClient.registerMessageType(ImVideoBean.class);
            RongIMClient.registerMessageType(ImVoiceBean.class);
            RongIMClient.registerMessageType(ImTextBean.class);
            RongIMClient.registerMessageType(ImTipBean.class);
            RongIMClient.registerMessageType(ImGifBean.class);
            RongIMClient.registerMessageType(ImGiftBean.class);
            RongIMClient.registerMessageType(PaySuccessMessageBean.class);
            RongIMClient.registerMessageType(ImAddressUserRegisterNtfBean.class);
            RongIMClient.registerMessageType(ImInvisibleTipBean.class);
            RongIMClient.registerMessageType(ImInviteNtfVisitor.class);
            RongIMClient.registerMessageType(ImVerificationNtfMessage.class);
            RongIMClient.registerMessageType(ImRewardCountNtf.class);
            RongIMClient.registerMessageType(ImAutoVoiceBean.class);
            RongIMClient.registerMessageType(ImMatchCallMessageBean.class);
            RongIMClient.registerMessageType(ImMatchLikeBean.class);
            RongIMClient.registerMessageType(ImNightClubActionBean.class);
            RongIMClient.registerMessageType(ImNightClubEnterBean.class);
            RongIMClient.registerMessageType(ImNightClubGiftBean.class);
            RongIMClient.registerMessageType(ImNightClubCostBean.class);
            RongIMClient.registerMessageType(ImOnlineUserBean.class);
            RongIMClient.registerMessageType(ImStickerPngBean.class);
            RongIMClient.registerMessageType(ImCardInfoBean.class);
            RongIMClient.registerMessageType(ImGroupNtfMessageBean.class);
            RongIMClient.registerMessageType(ImRecommendFriendBean.class);
            RongIMClient.registerMessageType(ImRecommendGroupBean.class);
            RongIMClient.registerMessageType(ImNtfMagicFace.class);
            RongIMClient.registerMessageType(ImRoomTextBean.class);
            RongIMClient.registerMessageType(ImRoomGiftBean.class);
            RongIMClient.registerMessageType(ImDiceGameBean.class);
            RongIMClient.registerMessageType(ImFingerGuessingGameBean.class);
            RongIMClient.registerMessageType(ImWheelGameAskBean.class);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Empties only hangUpCalls; pendingCallCache is left as it is, and nothing happens before the
     * list exists.
     */
    public void clearCallCache() {
        if (hangUpCalls != null) {
            hangUpCalls.clear();
        }
    }

    // 唤醒屏幕
    private static void wakeUpScreen(Context context) {
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; releasing it at
        // once leaves the screen to its normal timeout instead of holding it on.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        //点亮屏幕
        wl.acquire();
        wl.release();
    }

    private void cacheCallMessage(ImCallMessageBean callMessage) {
        // Nothing is cached until a connect has succeeded, because connect's success path is what
        // sets callCacheEnabled.
        if (!callCacheEnabled) {
            return;
        }
        if (pendingCallCache == null) {
            pendingCallCache = new ArrayList<>();
        }
        pendingCallCache.add(callMessage);
    }

    /**
     * 获取远程历史记录
     *
     * @param timeStampOffset 偏移时间
     * @param conversationTypeValue 会话类型
     * @param targetId 目标id
     * @param msgCount 获取数量
     * @param callback 回调
     */
    public void getRemoteHistory(long timeStampOffset, final int conversationTypeValue, final String targetId,
                                 int msgCount, List<String> keys, final IRequestCallBack callback) {

        // The caller's integer is turned into the SDK conversation type before the remote fetch.
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(conversationTypeValue);

        // Fetches up to msgCount messages before timeStampOffset from the server; results go
        // through dispatchHistory for conversion, and an SDK error reaches the callback as the
        // ErrorCode.
        RongIMClient.getInstance().getRemoteHistoryMessages(conversationType, targetId, timeStampOffset, msgCount,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messageList) {
                        dispatchHistory(messageList, conversationTypeValue, targetId, callback);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Wraps one message in a list so the batch converter can attach its sender. In a private or
     * system conversation whose target user is not stored, the list comes back empty and get(0)
     * throws IndexOutOfBoundsException.
     */
    private DisplayMessage toSingleDisplayMessage(Message message) {
        ArrayList<Message> list = new ArrayList<>(1);
        list.add(message);
        return buildDisplayMessages(list, message.getConversationType().getValue(), message.getTargetId()).get(0);
    }

    /**
     * 设置发送状态
     *
     * @param message 发送信息
     */
    public void setSentStatus(DisplayMessage message, RongIMClient.ResultCallback<Boolean> callback) {
        // Converts back to an SDK Message so the display object's current sent status is written
        // to the local store.
        Message rongyunMessage = message.transformToMessage();
        RongIMClient.getInstance().setMessageSentStatus(rongyunMessage, callback);
    }

    /**
     * 连接
     *
     * @param token token
     */
    public void connect(String token) {
        // Success enables call caching, sets connected and loggedIn and posts status 2.
        // Database-opened sets only loggedIn and posts RongyunDatabaseOpenedEvent, so local data
        // can be read while connected is still false. Failure clears connected and posts status 1
        // but leaves loggedIn unchanged.
        connectWithCallback(token, new ConnectImCallback() {
            @Override
            public void onSuccess(String userId) {
                LogUtil.d("sam_rongyun", "connect success");
                callCacheEnabled = true;
                connected = true;
                loggedIn = true;
                ImServiceConnectChangeEvent event = new ImServiceConnectChangeEvent();
                event.status = 2;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onDatabaseOpened() {
                LogUtil.d("sam_rongyun", "rongyun database opened");
                loggedIn = true;
                EventBus.getDefault().post(new RongyunDatabaseOpenedEvent());
            }

            @Override
            public void onFailure() {
                LogUtil.d("sam_rongyun", "connect failed");
                connected = false;
                ImServiceConnectChangeEvent event = new ImServiceConnectChangeEvent();
                event.status = 1;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Adapts the SDK's ConnectCallbackEx to ConnectImCallback; a null callback is allowed and only
     * logs.
     */
    public void connectWithCallback(String token, final ConnectImCallback callback) {
        Log.e("qchat", "connect");
        RongIMClient.connect(token, new RongIMClient.ConnectCallbackEx() {
            @Override
            public void OnDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                LogUtil.d("sam_rongyun", "rongyun database open status:" + databaseOpenStatus.getValue());
                if (null != callback) {
                    // Called whatever the reported open status is; the status value is only
                    // logged.
                    callback.onDatabaseOpened();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.d("sam_rongyun", "rongyun connect error ");
                if (null != callback) {
                    // Both onError and onTokenIncorrect collapse into onFailure, so the caller
                    // cannot tell them apart or see the error code.
                    callback.onFailure();
                }
            }

            @Override
            public void onTokenIncorrect() {
                LogUtil.d("sam_rongyun", "rongyun connect error");
                if (null != callback) {
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(String userId) {
                LogUtil.d("sam_rongyun", "rongyun connect success");
                if (null != callback) {
                    callback.onSuccess(userId);
                }
            }
        });
    }

    /**
     * Connection outcome for connectWithCallback: onSuccess carries the SDK user id,
     * onDatabaseOpened reports the local store as usable, and onFailure covers every error.
     */
    public interface ConnectImCallback {

        void onSuccess(String userId);

        void onDatabaseOpened();

        void onFailure();
    }

    /**
     * A notification is raised only for non-group messages, that is when chatInfo is null; a null
     * message is ignored.
     */
    public void notifyMessage(DisplayMessage message, GroupChatInfo chatInfo) {
        if (message != null && chatInfo == null) {
            MessageNotificationSender.getInstance().notifyMessage(message);
        }
    }

    /**
     * Adds the received reward counts to RewardManager by module: type 1 goes to "newbie" and type
     * 2 to "nearby", and other types are skipped. E.g. items (1, 3) and (2, 5) add 3 to newbie and
     * 5 to nearby.
     */
    private void handleRewardCount(final ImRewardCountNtf ntf) {
        RxTools2Kt.subscribe(new IExec<Boolean>() {

            @Override
            public Boolean execute() throws LocaleException {
                for (ImRewardCountNtf.Item item : ntf.getData()) {
                    if (item.getModule_type() == 1) {
                        RewardManager.getInstance().add("newbie", item.getReward_count(), StorageProvider.getInstance().resolveContext(null), true);
                    } else if (item.getModule_type() == 2) {
                        RewardManager.getInstance().add("nearby", item.getReward_count(), StorageProvider.getInstance()
                                .resolveContext(null), true);
                    }
                }
                return false;
            }

            @Override
            public void onSuccess(Boolean data) {
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        });
    }

    /**
     * Passes the content, backlog count and send time unchanged to the video-match message
     * manager.
     */
    private void forwardVideoMatchMessage(MessageContent msg, int left, long sendTime) {
        VideoMatchMessageManager.getInstance().onMatchMessage(msg, left, sendTime);
    }

    private void handleFirstPay(PaySuccessMessageBean bean) {
        // 发去通知
        FirstPayEvent event = new FirstPayEvent();
        // The event is posted before the VIP refresh, which runs later on the IO scheduler, so
        // code reacting to FirstPayEvent may still read the old VIP state.
        EventBus.getDefault().post(event);

        // 更新本地VIP信息
        RxTools2Kt.subscribeIo(new IExec<Object>() {
            @Override
            public Object execute() throws LocaleException {
                VipManager.Companion.getInstance().refreshVip();
                return null;
            }

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        });
    }


    /**
     * Only these seven content types go through sender resolution; a null content returns false,
     * and other types that no earlier branch matched are left without dispatch.
     */
    boolean isCallOrMediaContent(MessageContent content) {
        return content != null && (content instanceof ImCallMessageBean
                || content instanceof ImImageBean
                || content instanceof ImVideoBean
                || content instanceof ImVoiceBean
                || content instanceof ImAutoVoiceBean
                || content instanceof ImTextBean
                || content instanceof ImGiftBean);
    }

    /**
     * 删除信息2
     *
     * @param ids            id（s）
     * @param deleteCallback 删除回调
     */
    public void deleteMessages2(int[] ids, RongIMClient.ResultCallback<Boolean> deleteCallback) {
        // Deletes the given local message ids; the callback may be null when the result does not
        // matter.
        RongIMClient.getInstance().deleteMessages(ids, deleteCallback);
    }

    /**
     * 处理邀请通知
     *
     * @param inviteNtf 通知邀请信息
     */
    private void handleInviteNtf(final ImInviteNtfVisitor inviteNtf) {
        // Stores the visitor carried by an invite notice through the relation provider; success
        // and errors are both ignored.
        LogUtil.e("zhangwei", "" + inviteNtf);
        RxTools2Kt.subscribe(new IExec<Void>() {
            @Override
            public Void execute() throws LocaleException {
                ProviderFactory.getInstance().getRelationProvider().saveVisitor(inviteNtf);
                return null;
            }

            @Override
            public void onSuccess(Void data) {
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        }, RongyunUtily.class);
    }

    /**
     * 发送文本信息
     *
     * @param targetId 目标id
     * @param textMessage 文本信息
     * @param callBack 回调
     */
    public void sendTextMessage(String targetId, ImTextBean textMessage, RongResultCallBack<DisplayMessage> callBack) {
        // Stores a local outgoing PRIVATE text already marked SENT, with no network send; the
        // timestamp is the local time corrected by the SDK delta, e.g. 1 000 000 minus 2 000 gives
        // 998 000.
        long sendTime = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
        insertAndSend(targetId, textMessage, null, Message.SentStatus.SENT, sendTime, DisplayConversation.DisplayConversationType.PRIVATE, callBack);
    }


    public interface RongResultCallBack<T> {
        void onSuccess(T message);

        void onError(RongIMClient.ErrorCode errorCode);
    }

    /**
     * Stores a message marked FAILED without sending it. Media content other than stickers gets a
     * random fakeId in the range 0 to 999 999 999; for non-media content the extra is dropped.
     */
    public void sendFakeMessage(String targetId, MessageContent content, MessageExtra extra, DisplayConversation.DisplayConversationType type, RongResultCallBack<DisplayMessage> callback) {
        if (content instanceof BaseMediaMessageBean) {
            if (!(content instanceof ImStickerPngBean)) {
                int fakeId = RandomUtils.nextInt(1000000000);
                ((BaseMediaMessageBean) content).fakeId = fakeId;
            }
            sendMessageWithStatus(targetId, content, extra, Message.SentStatus.FAILED, type, callback);
        } else {
            sendMessageWithStatus(targetId, content, null, Message.SentStatus.FAILED, type, callback);
        }

    }

    public void sendMessageWithStatus(String targetId, MessageContent content, MessageExtra extra, Message.SentStatus
            s, DisplayConversation.DisplayConversationType type, RongResultCallBack<DisplayMessage> callBack) {
        // Same time correction as sendTextMessage, then the insert is done by insertAndSend.
        long sendTime = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
        insertAndSend(targetId, content, extra, s, sendTime, type, callBack);
    }

    /**
     * Only inserts a local outgoing message with the given status; no network send happens here.
     * After the insert, the extra is stored as a string, the message is converted with its sender,
     * a GetMessageEvent is posted and the callback gets the display message. If the conversion
     * fails, the callback is never called.
     */
    public void insertAndSend(String targetId, MessageContent content, MessageExtra extra, Message.SentStatus
            s, long sendTime, DisplayConversation.DisplayConversationType type, RongResultCallBack<DisplayMessage> callBack) {
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(type.getValue());
        RongIMClient.getInstance().insertOutgoingMessage(conversationType, targetId, s, content, sendTime, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if (extra != null) {
                    String extraString = extra.toString();

                    RongIMClient.getInstance().setMessageExtra(message.getMessageId(), extraString, null);
                }
                RxTools2Kt.subscribe(new IExec<DisplayMessage>() {
                    @Override
                    public DisplayMessage execute() throws LocaleException {
                        return toSingleDisplayMessage(message);
                    }

                    @Override
                    public void onSuccess(DisplayMessage message) {
                        // The converted message does not carry the extra passed in, so it is set
                        // on it again before the event and the callback.
                        message.setMessageExtra(extra);
                        postGetMessageEvent(message);
                        if (callBack != null) {
                            callBack.onSuccess(message);
                        }
                    }

                    @Override
                    public void onError(@NotNull LocaleException e) {
                    }
                }, RongyunUtily.this.getClass());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callBack != null) {
                    callBack.onError(errorCode);
                }
            }
        });
    }

    /**
     * 处理接收的电话信息
     *
     * @param message 信息
     * @param left scheduled messages who still left
     * @param sendToContact 发送联系人
     */
    private void handleIncomingCall(Message message, int left, UserBase sendToContact) {
        // Live call messages are handled only when they are the last of a batch and more than 3 s
        // past lastReconnectTime; otherwise they are cached. After that, video and voice invites
        // are deleted from the store so they never show in the chat, and every other call type is
        // shown as a chat entry.
        LogUtil.log("RYMESSAGE 收到电话消息" + message.getContent());
        ImCallMessageBean incomeCallMessage = (ImCallMessageBean) message.getContent();
        if (left > 0) {
            //消息堆积时进行缓存
            cacheCallMessage(incomeCallMessage);
        } else {
            if (System.currentTimeMillis() - lastReconnectTime < 3000) {
                cacheCallMessage(incomeCallMessage);
            } else {
                handleCallMessage(incomeCallMessage, sendToContact, message.getTargetId(), message.getMessageId());
                recordHangUp(incomeCallMessage);
            }
        }
        ImCallMessageBean.CallType callType = incomeCallMessage.callType;
        if (callType == ImCallMessageBean.CallType.CALL_VIDEO || callType == ImCallMessageBean.CallType.CALL_VOICE) {
            deleteMessages2(new int[]{message.getMessageId()}, emptyCallback);
        } else {
            if (callType == ImCallMessageBean.CallType.CALL_HANG_UP) {
                // A hang-up clears any pending call notification kept for the sender's id.
                NotifyCallCacheManager.getInstance().removeCache(sendToContact.getRyId());
                //服务器桥接的电话挂断消息，不做红点提示
                if (((ImCallMessageBean) message.getContent()).is_bridge > 0) {
                    // A hang-up bridged by the server (is_bridge > 0) is marked read both in
                    // memory and in the store, so it adds no unread badge.
                    message.getReceivedStatus().setRead();
                    RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), new Message.ReceivedStatus(
                            message.getReceivedStatus().getFlag()), null);
                }
            }
            handleMessageForUser(message, sendToContact, null);
        }
    }

    /**
     * 撤回信息2
     *
     * @param message 信息
     * @param callBack 回调
     */
    public void recallMessage2(DisplayMessage message, RongResultCallBack callBack) {
        // Push text is built only for private conversations; a group recall is sent with an empty
        // push text. The callback receives an ImRecallNtfMessageBean built from the SDK
        // notification, not a DisplayMessage.
        Message rongyunMessage = message.transformToMessage();
        String pushContent = "";
        if (rongyunMessage.getConversationType() == Conversation.ConversationType.PRIVATE) {
            pushContent = PushUtil.getPushContentByType(rongyunMessage.getContent(), PushUtil.PushMessageType.RECALL);
        }
        RongIMClient.getInstance().recallMessage(rongyunMessage, pushContent, new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                if (callBack != null) {
                    ImRecallNtfMessageBean message = ImRecallNtfMessageBean.obain(recallNotificationMessage);
                    callBack.onSuccess(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callBack != null) {
                    callBack.onError(errorCode);
                }
            }
        });
    }

    /**
     * 记录挂断消息
     *
     * @param message 挂断信息
     */
    public void recordHangUp(ImCallMessageBean message) {
        // The list is created on any call, but only CALL_HANG_UP messages are added to it.
        if (hangUpCalls == null) {
            hangUpCalls = new ArrayList<>();
        }
        if (message.callType == ImCallMessageBean.CallType.CALL_HANG_UP) {
            hangUpCalls.add(message);
        }
    }


    /**
     * 通知通话消息
     *
     * @param context 上下文
     * @param incomeCallMessage 通话信息
     */
    private void notifyIncomingCall(Context context, ImCallMessageBean incomeCallMessage, UserBase sendToContact, int messageId) {
        // When the app is in the background on API 26 or later, the call is announced through a
        // notification; in the background below API 26, or in the foreground, the call screen is
        // opened directly. The sender is attached to the message in every branch.
        if (AppUtils.isAppInBackground(context)) {
            //android 8.0 后台禁止了activity的自启动
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LogUtil.d("sam_receivecall", "Android O 以上，走通知");
                incomeCallMessage.sendToContact = sendToContact;
                MessageNotificationSender.getInstance().notifyIncomingCall(incomeCallMessage, sendToContact, messageId);
            } else {
                LogUtil.d("sam_receivecall", "Android O 以下，直接调页面");
                incomeCallMessage.sendToContact = sendToContact;
                CallManager.getInstance().startCallScreen(incomeCallMessage, context);
            }
        } else {
            incomeCallMessage.sendToContact = sendToContact;
            CallManager.getInstance().startCallScreen(incomeCallMessage, context);
        }
    }

    /**
     * 处理电话消息
     *
     * @param targetId 目标id
     * @param messageId 信息id
     * @param sendToContact 联系人
     * @param incomeCallMessage 通话消息
     */
    public void handleCallMessage(ImCallMessageBean incomeCallMessage, UserBase sendToContact, String targetId, int messageId) {
        // Video and voice invites with an empty channelId are ignored. A hang-up closes its
        // channel in CallManager, a busy reply shows a toast, and any other call type does nothing
        // here.
        String channelId = incomeCallMessage.channelId;
        if (incomeCallMessage.callType == ImCallMessageBean.CallType.CALL_VIDEO || incomeCallMessage.callType == ImCallMessageBean.CallType.CALL_VOICE) {
            if (!TextUtils.isEmpty(channelId)) {
                // 在通话中, 发送通话中信号.
                if (isInCall() || RoomManager.getInstance().isJoined() || VideoMatchManager.getInstance().isMatchingState() || VideoMatchManager.getInstance().isInCall()
                        || VideoMatchManager.getInstance().isVideoPendingState() || NightClubManager.getInstance().isInClub()) {
                    // The busy reply goes to targetId, which in a private conversation is the
                    // caller's RY id, and names the caller's user id as the one who started the
                    // call.
                    sendBusySignal(sendToContact.getUserId(), incomeCallMessage.callType, incomeCallMessage, targetId);
                } else {
                    wakeUpScreen(context);
                    notifyIncomingCall(context, incomeCallMessage, sendToContact, messageId);
                }
            }
        } else {
            if (incomeCallMessage.callType == ImCallMessageBean.CallType.CALL_HANG_UP) {
                CallManager.getInstance().onChannelClosed(incomeCallMessage.channelId);
            } else {
                if (incomeCallMessage.callType == ImCallMessageBean.CallType.CALL_BUSY) {
                    CallManager.getInstance().showBusyToast();
                }
            }
        }
    }

    /**
     * 发送忙线信号
     *
     * @param start_user_id 开始用户id
     * @param callType 开始通话类型
     * @param incomeCallMessage 接收通话信息
     * @param sentUserId 发送用户id
     */
    public void sendBusySignal(long start_user_id, ImCallMessageBean.CallType callType, ImCallMessageBean incomeCallMessage, String sentUserId) {
        // Builds a CALL_BUSY reply on the same channel, with zero contact time and TIME_OUT_CLOSE
        // as the hang-up type, and sends it with push info and no callback.
        ImCallMessageBean incomeMessage = new ImCallMessageBean();
        incomeMessage.callType = ImCallMessageBean.CallType.CALL_BUSY;
        incomeMessage.channelId = incomeCallMessage.channelId;
        incomeMessage.contact_time = 0;
        incomeMessage.hang_up_type = ImCallMessageBean.HangUpType.TIME_OUT_CLOSE;
        incomeMessage.start_user_id = start_user_id;
        incomeMessage.start_call_type = callType;
        sendMessage2(DisplayConversation.DisplayConversationType.PRIVATE.getValue(), sentUserId, incomeMessage, null);
    }

    /**
     * 是否通话
     *
     * @return 是否通话繁忙
     */
    public boolean isInCall() {
        // Reflects only CallManager's state; handleCallMessage also checks the room, match and
        // club states.
        return CallManager.getInstance().isBusy();
    }

    /**
     * 发送个人信息
     *
     * @param message 信息
     * @param targetId 目标id
     */
    public void sendPrivateMessage(MessageContent message, String targetId, RongMessageCallback callback) {
        // Always sends as PRIVATE with the single-chat push text and plain sendMessage, so media
        // content here is sent without an upload step.
        Message msg = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, message);
        String pushContent = PushUtil.getPushContent(message);
        String pushData = PushUtil.getPushData(message);
        RongIMClient.getInstance().sendMessage(msg, pushContent, pushData, new SendMessageCallBack(callback));
    }


    /**
     * 发送信息
     *
     * @param conversationTypeValue 会话类型
     * @param targetId 目标id
     * @param content 内容
     */
    public void sendMessage2(int conversationTypeValue, String targetId, MessageContent content, final RongMessageCallback callback) {
        // The conversation type comes from its integer value; push info and the group lookup are
        // added by sendWithPushInfo.
        final Message message = Message.obtain(targetId, Conversation.ConversationType.setValue(conversationTypeValue), content);
        sendWithPushInfo(message, callback);
    }

    /**
     * 处理消息并发送
     *
     * @param message 信息
     * @param callback 回调
     */
    public void sendDisplayMessage(DisplayMessage message, final RongMessageCallback callback) {
        // Resends an existing display message by converting it back into an SDK Message.
        final Message rongyunMessage = message.transformToMessage();
        sendWithPushInfo(rongyunMessage, callback);
    }

    /**
     * Push data is computed once. A group send first loads the stored group so the push text can
     * use it; if that lookup fails the message is not sent and the callback is never called.
     */
    private void sendWithPushInfo(final Message message, final RongMessageCallback callback) {
        final String pushData = PushUtil.getPushData(message.getContent());
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            RxTools2Kt.subscribe(new IExec<GroupChatInfo>() {
                @Override
                public GroupChatInfo execute() throws LocaleException {
                    return ProviderFactory.getInstance().getGroupChatProvider().findGroupByName(null, message.getTargetId(), 0);
                }

                @Override
                public void onSuccess(GroupChatInfo data) {
                    String pushContent = PushUtil.getGroupPushContent(message.getContent(), data);
                    sendRawMessage(message, pushContent, pushData, callback);
                }

                @Override
                public void onError(@NotNull LocaleException e) {
                    LogUtil.e("sam_rongyun", "出错，后续该怎么处理");
                }
            }, RongyunUtily.class);
        } else {
            String pushContent = PushUtil.getPushContent(message.getContent());
            sendRawMessage(message, pushContent, pushData, callback);
        }
    }

    private void sendRawMessage(Message message, String pushContent, String pushData, RongMessageCallback callback) {

        // Plain BaseMessageBean content is sent directly; a voice message without a local path is
        // also sent directly; every other content goes through sendMediaMessage, which reports
        // upload progress.
        if (message.getContent() instanceof BaseMessageBean) {
            RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new SendMessageCallBack(callback));
        } else if (message.getContent() instanceof ImVoiceBean && ((ImVoiceBean) message.getContent()).getLocalPath() == null) {
            // 没有本地文件时无需上传
            RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new SendMessageCallBack(callback));
        } else {
            RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData, new SendMediaMessageCallBack(callback));
        }
    }

    /**
     * Sends a chatroom message and passes the caller's SDK callback straight through, so no events
     * are posted and no display conversion happens.
     */
    public void sendChatroomMessage(String targetId, MessageContent message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        final Message msg = Message.obtain(targetId, Conversation.ConversationType.CHATROOM, message);
        RongIMClient.getInstance().sendMessage(msg, pushContent, pushData, callback);
    }

    /**
     * Turns SDK send callbacks into DisplayMessage objects and SendMessageEvent posts; fakeId
     * stays 0 unless given to the constructor.
     */
    public class SendMessageCallBack implements IRongCallback.ISendMessageCallback {
        public RongMessageCallback callback;
        //本地的id，用于建立连接
        public int fakeId;

        SendMessageCallBack(RongMessageCallback callback) {
            this.callback = callback;
        }

        SendMessageCallBack(RongMessageCallback callback, int fakeId) {
            this.callback = callback;
            this.fakeId = fakeId;
        }

        @Override
        public void onAttached(Message message) {
            LogUtil.d("sam_rongyun", "rongyun onAttached mesasge");
            MessageContent content = message.getContent();
            if (content instanceof ImCallMessageBean) {
                ImCallMessageBean.CallType callType = ((ImCallMessageBean) content).callType;
                // 呼叫类消息不保留在本地
                if (callType == ImCallMessageBean.CallType.CALL_VIDEO || callType == ImCallMessageBean.CallType.CALL_VOICE) {
                    deleteMessages2(new int[]{message.getMessageId()}, emptyCallback);
                } else {
                    DisplayMessage displayMessage = toDisplayMessage(message);
                    postGetMessageEvent(displayMessage);
                    if (callback != null) {
                        callback.onAttached(displayMessage);
                    }
                }
            } else {
                if (callback != null) {
                    DisplayMessage displayMessage = toDisplayMessage(message);
                    //对于媒体消息，发送的时候就有第一次的回调，建立连接
                    if (displayMessage.getContent() instanceof BaseMediaMessageBean) {
                        ((BaseMediaMessageBean) displayMessage.getContent()).fakeId = fakeId;
                    }
                    callback.onAttached(displayMessage);
                }
            }
        }

        @Override
        public void onSuccess(Message message) {
            // Posts the sent message as a SendMessageEvent, then marks it as a first successful
            // send before handing it to the callback.
            SendMessageEvent event = new SendMessageEvent();
            event.message = toDisplayMessage(message);
            EventBus.getDefault().post(event);
            event.message.setFirstSendSuccess(true);
            if (callback != null) {
                callback.onSuccess(event.message);
            }
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            // Marks the message FAILED in memory and in the store, then posts the event and passes
            // the display message and the SDK error code to the callback.
            message.setSentStatus(Message.SentStatus.FAILED); // 修改发送状态
            RongIMClient.getInstance().setMessageSentStatus(message, null);
            SendMessageEvent event = new SendMessageEvent();
            event.message = toDisplayMessage(message);
            EventBus.getDefault().post(event);
            LogUtil.d("sam_rongyun", "rongyun onError mesasge");
            if (callback != null) {
                callback.onError(event.message, errorCode);
            }
        }
    }


    /**
     * Adds onPrepared, which sendPreparedMessage calls with the placeholder message before the
     * handler runs.
     */
    public interface RongPreMessageCallbackWithUpload<T> extends RongMessageCallbackWithUpload<T> {
        void onPrepared(T object);
    }

    /**
     * onProgress and onCanceled are called only by SendMediaMessageCallBack and only when the
     * callback implements this interface.
     */
    public interface RongMessageCallbackWithUpload<T> extends RongMessageCallback<T> {
        void onProgress(T object, int progress);

        void onCanceled(T object);
    }

    /**
     * Send results typed by the message object: onAttached when the message is stored, then
     * onSuccess or onError.
     */
    public interface RongMessageCallback<T> {
        void onSuccess(T object);

        void onAttached(T object);

        void onError(T object, Object errorCode);
    }

    /**
     * Adds upload progress and cancel reporting to the send callback.
     */
    public class SendMediaMessageCallBack extends SendMessageCallBack implements IRongCallback.ISendMediaMessageCallback {
        /**
         * Built on the first progress report and reused for every later one, so listeners get the
         * same object each time; its fakeId is set to 0.
         */
        DisplayMessage cachedMessage = null;

        SendMediaMessageCallBack(RongMessageCallback callback) {
            super(callback);
        }

        SendMediaMessageCallBack(RongMessageCallback callback, int fakeId) {
            super(callback, fakeId);
        }

        @Override
        public void onCanceled(Message message) {
            // A cancel converts the message afresh rather than reusing cachedMessage.
            if (callback != null && callback instanceof RongMessageCallbackWithUpload) {
                ((RongMessageCallbackWithUpload) callback).onCanceled(toDisplayMessage(message));
            }
        }

        @Override
        public void onProgress(Message message, int progress) {
            //缓存转换后的消息，每次进度回调共用同一个对象
            if (callback != null && callback instanceof RongMessageCallbackWithUpload) {
                if (cachedMessage == null) {
                    cachedMessage = toDisplayMessage(message);
                    if (cachedMessage.getContent() instanceof BaseMediaMessageBean) {
                        ((BaseMediaMessageBean) cachedMessage.getContent()).fakeId = 0;
                    }
                }
                ((RongMessageCallbackWithUpload) callback).onProgress(cachedMessage, progress);
            }
        }
    }

    /**
     * 融云信息处理器
     */
    public interface RongMessagePreHandler {
        /**
         * Does the preparatory work, such as an upload, and reports through the ActionResult; if
         * neither onContentReady nor onError is called, the placeholder stays SENDING and is never
         * sent.
         */
        void handle(ActionResult callback);

        interface ActionResult {
            void onContentReady(MessageContent content);

            void onError();
        }
    }

    /**
     * 使用handler预先处理  然后发送消息
     * 比如 可以进行语音或图片的上传
     *
     * @param conversationTypeValue 会话类型
     * @param targetId 目标id
     * @param content 内容
     * @param callback 回调
     * @param handler 消息处理器
     */
    public void sendMessageWithPreHandler(int conversationTypeValue, String targetId,
                                          final MessageContent content, MessageExtra extra,
                                          final RongMessageCallback callback, final RongMessagePreHandler handler) {
        // Stores a SENDING placeholder first so the chat can show it during the preparatory work.
        // The random fakeId, from 0 to 999 999 999, is set on media content before the insert; if
        // the insert fails nothing is reported and the handler never runs.
        long sendTime = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(conversationTypeValue);
        int fakeId = RandomUtils.nextInt(1000000000);
        if (content instanceof BaseMediaMessageBean) {
            BaseMediaMessageBean mediaContent = (BaseMediaMessageBean) content;
            mediaContent.fakeId = fakeId;
        }
        RongIMClient.getInstance().insertOutgoingMessage(conversationType,
                targetId, Message.SentStatus.SENDING, content,
                sendTime, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        if (extra != null) {
                            String extraString = extra.toString();
                            RongIMClient.getInstance().setMessageExtra(message.getMessageId(), extraString, null);
                        }
                        // Only after the insert succeeds does the placeholder have a local message
                        // id, so the send continues from here.
                        sendPreparedMessage(message, fakeId, extra, callback, handler);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

    /**
     * 发送准备好的信息
     *
     * @param message 信息
     * @param fakeId 假的id（提供了预先的消息，需要本地的消息id）
     * @param callback 回调
     * @param handler 消息处理器
     */
    private void sendPreparedMessage(final Message message, final int fakeId, final MessageExtra extra,
                                     final RongMessageCallback callback, final RongMessagePreHandler handler) {
        // Converts the placeholder with its sender, sets its extra, and puts back the fakeId on
        // media content before onPrepared. It then runs the handler, which must not be null.
        RxTools2Kt.subscribe(new IExec<DisplayMessage>() {
            @Override
            public DisplayMessage execute() throws LocaleException {
                return toSingleDisplayMessage(message);
            }

            @Override
            public void onSuccess(final DisplayMessage displayMessage) {

                displayMessage.setMessageExtra(extra);

                if (displayMessage.getContent() instanceof BaseMediaMessageBean) {
                    ((BaseMediaMessageBean) displayMessage.getContent()).fakeId = fakeId;
                }
                if (callback != null && callback instanceof RongPreMessageCallbackWithUpload) {
                    ((RongPreMessageCallbackWithUpload) callback).onPrepared(displayMessage);
                }
                // On ready, the new content replaces the placeholder's content with its fakeId
                // cleared and is sent as media; the callback keeps the fakeId so onAttached can
                // tag the result. On error with a callback, the placeholder is marked FAILED in
                // the store and reported with RC_MSG_SEND_FAIL; without a callback nothing is
                // recorded.
                handler.handle(new RongMessagePreHandler.ActionResult() {
                    @Override
                    public void onContentReady(MessageContent content) {
                        if (content instanceof BaseMediaMessageBean) {
                            ((BaseMediaMessageBean) content).fakeId = 0; //取消本地的假连接
                        }
                        message.setContent(content);
                        message.setSentStatus(Message.SentStatus.SENDING);
                        final String pushData = PushUtil.getPushData(message.getContent());
                        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                            RxTools2Kt.subscribe(new IExec<GroupChatInfo>() {
                                @Override
                                public GroupChatInfo execute() throws LocaleException {
                                    return ProviderFactory.getInstance().getGroupChatProvider().findGroupByName(null, message.getTargetId(), 0);
                                }

                                @Override
                                public void onSuccess(GroupChatInfo data) {
                                    String pushContent = PushUtil.getGroupPushContent(message.getContent(), data);
                                    RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData,
                                            new SendMediaMessageCallBack(callback, fakeId));
                                }

                                @Override
                                public void onError(@NotNull LocaleException e) {
                                    LogUtil.e("sam_rongyun", "出错，后续该怎么处理");
                                }
                            }, RongyunUtily.this.getClass());
                        } else {
                            String pushContent = PushUtil.getPushContent(message.getContent());
                            RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData,
                                    new SendMediaMessageCallBack(callback, fakeId));
                        }
                    }

                    @Override
                    public void onError() {
                        if (callback != null) {
                            displayMessage.setSentStatus(DisplayMessage.DisplaySentStatus.FAILED);
                            setSentStatus(displayMessage, null);
                            callback.onError(displayMessage, RongIMClient.ErrorCode.RC_MSG_SEND_FAIL);
                        }
                    }
                });
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                LogUtil.e("sam_rongyun", "出错，后续该怎么处理");
            }
        }, RongyunUtily.class);
    }

    /**
     * 发送预处理信息
     *
     * @param message 预处理信息接口
     * @param callback 回调
     * @param handler 消息处理器
     */
    public void sendDisplayMessageWithHandler(final DisplayMessage message, final RongMessageCallback callback,
                                              final RongMessagePreHandler handler) {
        // Resends an existing placeholder without a new insert: the fakeId comes from its media
        // content, or is 0 for other content, and the extra comes from the display message.
        int fakeId = 0;
        if (message.getContent() instanceof BaseMediaMessageBean) {
            fakeId = ((BaseMediaMessageBean) message.getContent()).fakeId;
        }

        sendPreparedMessage(message.transformToMessage(), fakeId, message.getMessageExtra(), callback, handler);
    }

    /**
     * 移除会话2
     *
     * @param type 会话类型
     * @param targetId 目标id
     * @param callback 回调
     */
    public void removeConversation(DisplayConversation.DisplayConversationType type, String targetId, final RongMessageCallback callback) {
        // Removes the conversation; on error the callback gets a new plain Object in place of a
        // message.
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(type.getValue());
        RongIMClient.getInstance().removeConversation(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(new Object(), e);
                }
            }
        });
    }

    /**
     * 清除信息
     *
     * @param type 会话类型
     * @param targetId 目标id
     */
    public void clearMessages(DisplayConversation.DisplayConversationType type, String targetId) {
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(type.getValue());
        // Clears the conversation's local messages with no callback, so the outcome is not
        // observed.
        RongIMClient.getInstance().clearMessages(conversationType, targetId, null);
    }

    /**
     * 清除未读状态
     *
     * @param type 会话类型
     * @param targetId 目标id
     * @param callback 回调
     */
    public void clearUnreadStatus(DisplayConversation.DisplayConversationType type, String targetId, final RongResultCallBack callback) {
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(type.getValue());
        // Clears the unread state and passes the SDK's boolean or error code to the callback.
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) {
                    callback.onSuccess(aBoolean);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    /**
     * 获取会话列表
     *
     * @param callback 信息回调
     * @param types 会话类型
     */
    public void getConversationList(final IRequestCallBack callback, DisplayConversation.DisplayConversationType... types) {
        // Null or empty types default to PRIVATE, GROUP and SYSTEM. One page from timestamp 0
        // holds at most 200 conversations; later ones are not fetched. Without a callback nothing
        // is converted. A conversion error reaches the callback as a failure with null.
        Conversation.ConversationType[] conversationTypes = null;
        if (types != null && types.length != 0) {
            conversationTypes = new Conversation.ConversationType[types.length];
            for (int i = 0; i < types.length; i++) {
                conversationTypes[i] = Conversation.ConversationType.setValue(types[i].getValue());
            }
        } else {
            conversationTypes = new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE,
                    Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM};
        }
        RongIMClient.getInstance().getConversationListByPage(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(final List<Conversation> conversations) {
                if (callback != null) {
                    // The conversion does batched provider lookups, so it runs on the IO scheduler
                    // rather than on the SDK callback thread.
                    RxTools2Kt.subscribeIo(new IExec<List<DisplayConversation>>() {
                        @Override
                        public List<DisplayConversation> execute() throws LocaleException {
                            LogUtil.log("get conversation list => size:" + (conversations != null ? conversations.size() : 0));
                            return buildDisplayConversations(conversations);
                        }

                        @Override
                        public void onSuccess(List<DisplayConversation> data) {
                            if (data != null) {
                                LogUtil.log("transform conversations success");
                                callback.onSuccess(data);
                            } else {
                                LogUtil.log("transform conversations failed");
                                callback.onFailure(null);
                            }
                        }

                        @Override
                        public void onError(@NotNull LocaleException e) {
                            callback.onFailure(null);
                        }
                    });
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.log("get conversation list failed => errorCode:" + errorCode.getMessage());
                if (callback != null) {
                    callback.onFailure(errorCode);
                }
            }
        }, 0, 200, conversationTypes);

    }

    /**
     * 获取会话列表同步
     *
     * @param types 会话类型
     * @return 会话列表
     */
    public List<DisplayConversation> getConversationListSync(DisplayConversation.DisplayConversationType... types) {
        // Blocks the calling thread until getConversationList reports back. An ErrorCode result is
        // rethrown as RongyunException. A null result, from interruption or from a failed
        // conversion, returns null.
        final CountDownLatch latch = new CountDownLatch(1);
        // The one-element array carries the result out of the anonymous callback, and the latch
        // releases after whichever of onSuccess or onFailure runs first.
        final Object[] result = new Object[1];
        getConversationList(new IRequestCallBack() {
            @Override
            public void onSuccess(Object data) {
                result[0] = data;
                latch.countDown();
            }

            @Override
            public void onFailure(Object errorCode) {
                result[0] = errorCode;
                latch.countDown();
            }
        }, types);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (result[0] != null) {
            if (result[0] instanceof RongIMClient.ErrorCode) {
                throw new RongyunException((RongIMClient.ErrorCode) result[0]);
            }

            return (List<DisplayConversation>) result[0];
        }
        return null;
    }

    /**
     * 设置信息额外信息
     *
     * @param messageId id
     * @param extra 额外信息
     * @return 成功与否
     */
    public boolean setMessageExtra(int messageId, String extra) {
        // Blocks until the SDK answers. Any Boolean result, false included, returns true; an SDK
        // error is thrown as RongyunException; false is returned only when the wait is interrupted
        // before a result arrives.
        LogUtil.d("sam_translate", "messageId:" + messageId + " value:" + extra);
        final CountDownLatch latch = new CountDownLatch(1);
        final Object[] result = new Object[1];
        RongIMClient.getInstance().setMessageExtra(messageId, extra, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean b) {
                result[0] = b;
                latch.countDown();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                result[0] = errorCode;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (result[0] != null) {
            if (result[0] instanceof RongIMClient.ErrorCode) {
                throw new RongyunException((RongIMClient.ErrorCode) result[0]);
            }

            return true;
        }
        return false;
    }

    // 高耗的操作, 换上executor执行
    private List<DisplayConversation> buildDisplayConversations(List<Conversation> conversations) {
        // Works in two passes: the first filters and wraps the conversations and collects user and
        // group ids; one batch lookup for each kind follows; the second pass attaches or drops
        // each entry. A null input gives an empty list.
        if (null == conversations) {
            return new ArrayList<>();
        }
        UserInfo sendToContact = UserManager.getInstance().getUserInfo();

        List<DisplayConversation> displayConversations = new ArrayList<>(conversations.size());
        List<String> groupConversationIds = new ArrayList<>();
        List<String> privateConversationIds = new ArrayList<>(); // 私聊id
        for (Conversation conversation : conversations) {
            if (!isValidConversation(conversation)) {
                continue;
            }
            DisplayConversation displayConversation = DisplayConversation.obain(conversation);
            displayConversations.add(displayConversation);
            DisplayMessage message = displayConversation.getMessage();
            if (message != null && message.getContent() instanceof ImGroupNtfMessageBean) {
                ImGroupNtfMessageBean ntf = ((ImGroupNtfMessageBean) message.getContent());
                if (ntf.getGroupNtfData() != null) {
                    // User ids named in a group notice are collected so fillGroupNtfNicknames can
                    // replace their names.
                    privateConversationIds.addAll(ntf.getGroupNtfData().getAllRongYunIds());
                    privateConversationIds.add(ntf.getOperatorUserId());
                }
            }
            if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                groupConversationIds.add(conversation.getTargetId());
                // The last sender is looked up only when the group has a latest message, which is
                // when the message id is non-zero.
                if (conversation.getLatestMessageId() != 0) {
                    privateConversationIds.add(conversation.getSenderUserId());
                }

            } else {
                privateConversationIds.add(conversation.getTargetId());
            }
        }
        Map<String, UserBase> userBaseMap = null;
        if (privateConversationIds.size() != 0) {
            userBaseMap = ProviderFactory.getInstance().getRelationProvider()
                    .getUsersByRyIds(privateConversationIds);
        }
        Map<String, GroupChatInfo<?>> groupChatMap = null;
        if (groupConversationIds.size() != 0) {
            groupChatMap = ProviderFactory.getInstance()
                    .getGroupChatProvider().getGroupsByIds(null, groupConversationIds, 4);
        }
        List<DisplayConversation> result = new ArrayList<>(conversations.size());
        for (int i = 0, size = displayConversations.size(); i < size; i++) {
            DisplayConversation conversation = displayConversations.get(i);
            if (conversation.getConversationType() == DisplayConversation.DisplayConversationType.GROUP) {
                // With no group map, every group conversation is dropped from the result and a
                // fetch is requested for each.
                if (null == groupChatMap) {
                    ContactUpdateManager.getInstance()
                            .updateGroupChat(conversation.getTargetId(), null);
                } else {
                    GroupChatInfo groupInfo = groupChatMap.get(conversation.getTargetId());
                    if (groupInfo != null) {
                        // In debug builds, a group with no members is refetched and left out;
                        // release builds show it.
                        if (BuildTypeUtil.isDebug() && (groupInfo.getMembers() == null || groupInfo.getMembers().size() == 0)) {
                            // 先不展示
                            ContactUpdateManager.getInstance().updateGroupChat(conversation.getTargetId(), null);
                            continue;
                        }
                        conversation.setGroup(groupInfo);

                        // A group is still shown when its last sender is unknown, but without its
                        // latest message.
                        UserBase messageUser = userBaseMap != null ? userBaseMap.get(conversation.getSenderUserId()) : null;
                        // 有可能拿不到发送者信息

                        if (null == messageUser || conversation.getMessage() == null) {
                            conversation.setMessage(null);
                        } else {
                            conversation.setMessageUser(messageUser);
                            if (conversation.getMessage().getContent() instanceof ImGroupNtfMessageBean) {
                                //群组相关消息时，需要将信息中的昵称等替换
                                fillGroupNtfNicknames((ImGroupNtfMessageBean) conversation.getMessage().getContent(),
                                        userBaseMap);
                            }
                        }
                        result.add(conversation);
                    } else {
                        ContactUpdateManager.getInstance().updateGroupChat(conversation.getTargetId(), null);
                    }
                }
            } else {
                // A private conversation is shown only when the target user is stored; the last
                // message is credited to the target when the target sent it, and to the logged-in
                // user otherwise. A missing user is fetched and the entry left out.
                if (null != userBaseMap) {
                    UserBase conversationUser = userBaseMap.get(conversation.getTargetId());

                    if (conversationUser != null) {
                        conversation.setConversationUser(conversationUser);

                        if (conversation.getMessage() != null) {
                            if (conversation.getTargetId().equals(conversation.getSenderUserId())) {
                                conversation.setMessageUser(conversationUser);
                            } else {
                                conversation.setMessageUser(UserBase.fromUser(sendToContact));
                            }
                        }
                        result.add(conversation);
                    } else {
                        ContactUpdateManager.getInstance().updateUserByRyId(conversation.getTargetId(), null);
                    }
                } else {
                    ContactUpdateManager.getInstance().updateUserByRyId(conversation.getTargetId(), null);
                    LogUtil.w("sam_rongyun", "没有用户信息，先不展示了");
                }
            }
        }
        return result;
    }

    /**
     * Fills display names into a group notice from the batch map: the operator gets a new contact
     * with its ids and, if found, its remark name, and the target and group members are renamed
     * where a stored user exists. The map must not be null.
     */
    private void fillGroupNtfNicknames(ImGroupNtfMessageBean object, Map<String, UserBase> userBaseMap) {
        ImGroupNtfMessageBean.GroupNtfData ntfData = object.getGroupNtfData();
        if (ntfData == null) {
            return;
        }
        ntfData.operatorUser = new ChatContractBean();
        ntfData.operatorUser.user_id = ntfData.operatorUserId;
        ntfData.operatorUser.ry_id = object.getOperatorUserId();
        UserBase operatorUser = userBaseMap.get(object.getOperatorUserId());
        if (operatorUser != null) {
            ntfData.operatorUser.nickname = operatorUser.getShowRemarkName();
        }

        List<GroupChatMember> targetMembers = ntfData.targetMembers;
        if (targetMembers != null) {
            for (GroupChatMember targetMember : targetMembers) {
                UserBase user = userBaseMap.get(targetMember.getRyId());
                if (user != null) {
                    targetMember.setNickname(user.getShowRemarkName());
                }
            }
        }
        if (ntfData.groupInfo != null && ntfData.groupInfo.getMembers() != null) {
            for (GroupChatMember targetMember : ntfData.groupInfo.getMembers()) {
                UserBase user = userBaseMap.get(targetMember.getRyId());
                if (user != null) {
                    targetMember.setNickname(user.getShowRemarkName());
                }
            }
        }
    }

    /**
     * 获取会话2
     *
     * @param type 会话类型
     * @param targetId 目标id
     * @param callback 回调
     */
    public void getConversation2(DisplayConversation.DisplayConversationType type, String targetId,
                                 final IRequestCallBack callback) {
        // A null conversation is reported as UNKNOWN. The conversion uses the same filter as the
        // list, so a helper conversation or one with a missing user yields null and the callback
        // is never called.
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(type.getValue());
        RongIMClient.getInstance().getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(final Conversation conversation) {
                if (conversation == null) {
                    if (callback != null) {
                        callback.onFailure(RongIMClient.ErrorCode.UNKNOWN);
                    }
                    return;
                }
                if (callback != null) {
                    RxTools2Kt.subscribe(new IExec<DisplayConversation>() {
                        @Override
                        public DisplayConversation execute() throws LocaleException {
                            ArrayList<Conversation> list = new ArrayList<>(1);
                            list.add(conversation);
                            List<DisplayConversation> conversationList = buildDisplayConversations(list);
                            if (conversationList != null && conversationList.size() > 0) {
                                return conversationList.get(0);
                            }
                            return null;
                        }

                        @Override
                        public void onSuccess(DisplayConversation data) {
                            if (data != null) {
                                callback.onSuccess(data);
                            }
                        }

                        @Override
                        public void onError(@NotNull LocaleException e) {
                        }
                    }, RongyunUtily.this.getClass());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Without a callback nothing is done. A null list gives an empty result at once on the current
     * thread; otherwise the conversion runs on the IO scheduler, and conversion errors are
     * dropped.
     */
    private void dispatchHistory(final List<Message> messageList, final int conversationTypeValue, final String targetId,
                                 final IRequestCallBack callback) {
        if (callback != null) {
            if (messageList == null) {
                callback.onSuccess(new ArrayList<>());
                return;
            }
            RxTools2Kt.subscribeIo(new IExec<List<DisplayMessage>>() {
                @Override
                public List<DisplayMessage> execute() throws LocaleException {
                    return buildDisplayMessages(messageList, conversationTypeValue, targetId);
                }

                @Override
                public void onSuccess(List<DisplayMessage> data) {
                    if (null != data) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onError(@NotNull LocaleException e) {
                }
            });

        }
    }

    /**
     * 向服务器拉去历史
     *
     * @param timestamp 时间戳
     * @param conversationTypeValue 会话类型
     * @param targetId 目标id
     * @param count 请求个数
     * @param callback 历史回调
     */
    public void getHistoryMessages2(long timestamp, int conversationTypeValue,
                                    final String targetId, int count, List<String> objects, final IRequestCallBack callback) {
        // Reads up to count local messages older than timestamp (direction FRONT), with objects
        // passed as the object-name filter.
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(conversationTypeValue);
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, objects, timestamp,
                count, RongCommonDefine.GetMessageDirection.FRONT, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messageList) {
                        dispatchHistory(messageList, conversationTypeValue, targetId, callback);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        LogUtil.w("sam_rongyun", "获取消息失败:" + e.getMessage() + " code:" + e.getValue());
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * 私聊时发送者信息只获取一次，群聊时批量获取所有发送者信息
     */
    private List<DisplayMessage> buildDisplayMessages(List<Message> messageList, int conversationTypeValue,
                                                      String targetId) {
        List<DisplayMessage> displayMessages = new ArrayList<>(messageList.size());
        if (conversationTypeValue == DisplayConversation.DisplayConversationType.PRIVATE.getValue() || conversationTypeValue == DisplayConversation.DisplayConversationType.SYSTEM.getValue()) {
            UserBase senderUser = null;
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            UserBase myUserBase = UserBase.fromUser(userInfo);
            // 私聊或者系统消息的时候 ， 消息一定是发给自己的
            for (Message message : messageList) {

                if (senderUser == null) {
                    senderUser = ProviderFactory.getInstance().getRelationProvider().getUserByRyId(targetId);
                    if (senderUser == null) {
                        return displayMessages;
                    }
                }
                DisplayMessage displayMessage = DisplayMessage.obain(message);
                if (!targetId.equals(message.getSenderUserId()) && !(message.getContent() instanceof ImCallMessageBean && ((ImCallMessageBean) message.getContent()).start_user_id != userInfo.userId)) {
                    // 如果对方不是发送信息的人, 则必是自己, 但接收的电话消息除外, 需特殊处理
                    displayMessage.setUserInfo(myUserBase);
                } else {
                    displayMessage.setUserInfo(senderUser);
                }
                displayMessages.add(displayMessage);
            }
        } else {
            // 群聊
            List<String> senderIds = new ArrayList<>(messageList.size());
            for (Message message : messageList) {
                DisplayMessage displayMessage = DisplayMessage.obain(message);
                // Sender ids are de-duplicated by a linear scan, while ids from group notices are
                // appended as they come, and all of them are read in one batch lookup.
                boolean contains = false;
                for (String id : senderIds) {
                    if (id.equals(message.getSenderUserId())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    senderIds.add(message.getSenderUserId());
                }
                if (displayMessage.getContent() instanceof ImGroupNtfMessageBean) {
                    ImGroupNtfMessageBean ntf = ((ImGroupNtfMessageBean) displayMessage.getContent());
                    if (ntf.getGroupNtfData() != null) {
                        senderIds.addAll(ntf.getGroupNtfData().getAllRongYunIds());
                        senderIds.add(ntf.getOperatorUserId());
                    }
                }
                displayMessages.add(displayMessage);
            }
            Map<String, UserBase> senders = ProviderFactory.getInstance()
                    .getRelationProvider().getUsersByRyIds(senderIds);
            final UserBase empty = new UserBase();
            for (DisplayMessage message : displayMessages) {
                UserBase sender = senders.get(message.getSenderUserId());
                if (message.getContent() instanceof ImGroupNtfMessageBean) {
                    //群组相关消息时，需要将信息中的昵称等替换
                    fillGroupNtfNicknames((ImGroupNtfMessageBean) message.getContent(), senders);
                }
                // An unknown sender gets an empty UserBase so the entry can still be shown, and a
                // fetch is requested for that id.
                if (sender == null) {
                    message.setUserInfo(empty); // 设置一个empty, 但其实这个是一个异常的情况
                    ContactUpdateManager.getInstance().updateUserByRyId(message.getSenderUserId(), null);

                } else {
                    message.setUserInfo(sender);
                }
            }
        }

        return displayMessages;
    }

    /**
     * 获得展示信息
     * 处理消息
     */
    private void postGetMessageEvent(DisplayMessage displayMessage) {
        // Carries the message id and target id on the event so subscribers can tell which message
        // and conversation it belongs to.
        GetMessageEvent event = new GetMessageEvent();
        event.displayMessage = displayMessage;
        event.setMessageId(displayMessage.getMessageId());
        event.setTargetId(displayMessage.getTargetId());
        EventBus.getDefault().post(event);
    }

    /**
     * 处理发送信息
     *
     * @param message 信息
     * @param sendToContact 发送联系
     * @param groupChatInfo 聊天信息
     */
    private void handleMessageForUser(Message message, UserBase sendToContact, GroupChatInfo groupChatInfo) {
        // The sender is set on the display message and on its media or base content so code that
        // reads the content sees who sent it; the event is posted before any notification.
        DisplayMessage displayMessage = DisplayMessage.obain(message);
        displayMessage.setUserInfo(sendToContact);
        if (displayMessage.getContent() instanceof BaseMediaMessageBean) {
            ((BaseMediaMessageBean) displayMessage.getContent()).sendToContact = sendToContact;
        } else if (displayMessage.getContent() instanceof BaseMessageBean) {
            ((BaseMessageBean) displayMessage.getContent()).sendToContact = sendToContact;
        }
        postGetMessageEvent(displayMessage);

        notifyMessage(displayMessage, groupChatInfo);
    }

    /**
     * 设置读时间
     *
     * @param message 信息
     * @param time 消息时间
     * @param callback 回调
     */
    public void setReadTime(DisplayMessage message, long time, RongIMClient.OperationCallback callback) {
        // Stores the read time for the message's local id, with the caller's callback.
        RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), time, callback);
    }

    /**
     * 设置信息接收状态
     *
     * @param message 信息
     * @param callback 回调
     */
    public void setReceivedStatus(DisplayMessage message, RongIMClient.ResultCallback<Boolean> callback) {
        // Copies the display message's received flag into a new SDK status and writes it to the
        // store.
        Message.ReceivedStatus status = new Message.ReceivedStatus(message.getReceivedStatus().getFlag());
        RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), status, callback);
    }

    /**
     * 判断是否是有效的会话信息
     * @param conversation 会话信息
     * @return 是否是有效的会话信息
     */
    private boolean isValidConversation(Conversation conversation) {
        // 系统会话只保留助手的
        if (conversation.getConversationType() == Conversation.ConversationType.SYSTEM
                && !conversation.getTargetId().equals(User.getHelper().getRyId())) {
            return false;
        }

        if (conversation.getTargetId().equals(User.getHelper().getRyId()) &&
                conversation.getConversationType() != Conversation.ConversationType.SYSTEM) {
            return false;
        }
        return true;
    }

    private boolean isValidMessage(Message message) {
        // Applies only the second conversation rule: a helper message outside SYSTEM is invalid,
        // while system messages from other ids still pass.
        if (message.getTargetId().equals(User.getHelper().getRyId()) &&
                message.getConversationType() != Conversation.ConversationType.SYSTEM) {
            return false;
        }
        return true;
    }
}
