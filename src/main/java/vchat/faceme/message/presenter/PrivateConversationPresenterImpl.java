/*
 * Runs a one-to-one chat screen and keeps a local copy of the charge state toward the other user,
 * which decides whether messages and gifts may be sent. Each exec task's compute produces a value,
 * and its onResult hands that value to the IPrivateConView. The shared chargeInfo is filled by
 * loadChargeInfo or setChargeInfo. canSend and isRecentTimestamp deduct from it before a send, and
 * updateMessage adds the amount back. Every change is broadcast as an UpdateChargeInfoEvent keyed
 * by targetUser's Rong id, so setTargetUser must run before any charged send. A countdown shows a
 * no-reply hint when neither side has started a real exchange.
 */
package vchat.faceme.message.presenter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import rx.Subscriber;

import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.entity.response.GiftToolsResponse;
import vchat.common.event.UpdateChargeInfoEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.im.StrangerChatManager;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.RoomOperation;
import vchat.common.manager.MessageDiamondManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.provider.ProviderFactory;
import vchat.common.video.VideoMatchManager;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.model.IMessageModle;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.iv.IPrivateConView;

public class PrivateConversationPresenterImpl extends ConversationPresenterImpl implements IPrivateConversationPresenter {
    /**
     * Balance and free-message counters for the current target. Null until loadChargeInfo's result
     * or setChargeInfo arrives. While null, isSendBlocked blocks every send and isRecentTimestamp
     * refuses every gift.
     */
    private ChargeInfo chargeInfo = null;
    /**
     * Its Rong id is the charge order id on every UpdateChargeInfoEvent posted by canSend,
     * isRecentTimestamp and updateMessage, so it must be set before any of them runs.
     */
    private UserBase targetUser = null;
    /**
     * Sticky flag: once set true, it is cleared only when updateChargeableFlag receives a null or
     * empty list.
     */
    private boolean hasChargeableMessage = false;
    /**
     * The live countdown, if any. startCountDown unsubscribes the previous one, so at most one
     * timer from this presenter can fire the no-reply hint.
     */
    private Subscriber subscription;
    /**
     * Records which currency the last canSend spent, so that updateMessage gives back a free
     * message or diamonds to match. Only the most recent send is remembered.
     */
    boolean usingFreeMessage = false;

    public PrivateConversationPresenterImpl(Context context, IMessageModle modle) {
        super(context, modle);
    }

    /**
     * 关闭聊天室
     */
    public void closeVoiceRoom() {
        // The room is left only if one is current, but onResult still posts CLOSE_ROOM and shows
        // the success toast when there was none.
        exec(new ExecPresenter.Exec<Object>(true) {
            @Override
            protected Object compute() throws Exception {
                RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom();
                if (roomInfo != null) {
                    RoomManager.getInstance().leaveRoom(roomInfo);
                }
                return null;
            }

            @Override
            protected void onResult(Object response) {
                RoomManager.getInstance().postRoomOperation(RoomOperation.CLOSE_ROOM, null, 0L);
                CommonToast.show(KlCore.getContext().getString(R.string.success));
            }
        });
    }

    /**
     * 停止视频匹配
     */
    public void stopVideoMatch() {
        exec(new ExecPresenter.Exec<Object>(true) {
            @Override
            protected Object compute() throws Exception {
                VideoMatchManager.getInstance().cancelMatch();
                return null;
            }

            @Override
            protected void onResult(Object response) {
                CommonToast.show(KlCore.getContext().getString(R.string.success));
            }
        });
    }

    /**
     * Replaces any earlier subscription with a new countDown(15). The view's showNoReplyHint is
     * called only from onComplete, not from onError.
     */
    public void startCountDown(){

        // Unsubscribing first means repeated calls restart the count from 15 instead of stacking
        // timers that would each show the hint.
        if(subscription != null){
            subscription.unsubscribe();
        }

        subscription = RxTools.countDown(15, new RxTools.IRxCountDown() {
            @Override
            public void onStart() {

            }

            @Override
            public void onTick(int time) {

            }

            @Override
            public void onComplete() {
                ((IPrivateConView) view).showNoReplyHint();
            }

            @Override
            public void onError() {

            }
        });

    }

    /*
     * 判断消息是否来自对方
     * */
    public boolean isFromOther(DisplayMessage displayMessage){

        // A call record is judged by who started the call, compared with the logged-in user's id,
        // not by message direction. All other content uses the RECEIVE direction.
        if(displayMessage.getContent() instanceof ImCallMessageBean){
            ImCallMessageBean callMessageBean = (ImCallMessageBean) displayMessage.getContent();

            return callMessageBean.start_user_id != UserManager.getInstance().getUserInfo().userId;
        }else{
            return displayMessage.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE;
        }

    }

    /**
     * 当前是否是付费消息(包括语音，文字，图片，视频，礼物以及通话)
     */
    public boolean isChargeableMessage(DisplayMessage msg) {
        MessageContent content = msg.getContent();
        // Exactly these six content classes count as chargeable. Any other content returns false.
        if (content instanceof ImCallMessageBean    // 通话
                || content instanceof BaseVoiceMessageBean  // 语音
                || content instanceof ImImageBean           // 图片
                || content instanceof ImVideoBean           // 视频
                || content instanceof ImTextBean           //文字
                || content instanceof ImGiftBean           //礼物
                ) {
            return true;
        }

        return false;
    }

    public void loadChargeInfo(final long toUserId) {
        // Sends to_user_id to the pay-center endpoint. The result is stored in chargeInfo before
        // the attached-view check, so sends become unblocked even if the view has gone.
        exec(new ExecPresenter.Exec<ChargeInfo>(false) {
            @Override
            protected ChargeInfo compute() throws Exception {
                Map<String, Object> map = new HashMap<>();
                map.put("to_user_id", toUserId);
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond");
                builder.setParams(map);
                return builder.buildSync(ChargeInfo.class).execute();

            }

            @Override
            protected void onResult(ChargeInfo response) {
                chargeInfo = response;
                if (isViewAttached()) {
                    ((IPrivateConView) view).onChargeInfoLoaded(response);
                }
            }

            // No extra handling here, so chargeInfo stays null after a failure and isSendBlocked
            // keeps blocking sends.
            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
            }
        });
    }

    /**
     * Chained from loadUser once the contact loads. A null room and any error are both ignored
     * silently, so the view hears only about a found room.
     */
    public void loadRoomInfo(final long userId) {
        exec(new ExecPresenter.Exec<RoomInfo>(false) {
            @Override
            protected RoomInfo compute() throws Exception {
                return RoomManager.getInstance().getCurrentRoomBySlave(userId);
            }

            @Override
            protected void onResult(RoomInfo response) {
                if (isViewAttached() && response != null) {
                    ((IPrivateConView) view).onRoomInfoLoaded(response);
                }
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
            }
        });

    }

    /**
     * Unlike startCountDown, this also clears the field, so a later startCountDown has nothing to
     * unsubscribe.
     */
    public void cancelCountDown() {
        if(subscription != null){
            subscription.unsubscribe();
        }
        subscription = null;
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }

    /**
     * 加载礼物列表
     */
    public void loadGiftList() {
        exec(new ExecPresenter.Exec<GiftToolsResponse>(false) {
            @Override
            protected GiftToolsResponse compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                // Type 3 selects the gift set for private chat. The room gift fragment asks the
                // same endpoint for type 1.
                builder.addParam("type", 3);
                builder.setUrl("/matche/common/commonApi/GetGiftTools");
                return builder.buildSync(GiftToolsResponse.class).execute();
            }

            @Override
            protected void onResult(GiftToolsResponse response) {
                if (isViewAttached()) {
                    ((IPrivateConView) view).onGiftListLoaded(response.getList());
                }
            }
        });
    }

    public void loadVipInfo() {
        exec(new ExecPresenter.Exec<VipManager.VipInfo>(false) {
            @Override
            protected VipManager.VipInfo compute() throws Exception {
                return VipManager.Companion.getInstance().getVipOrNull();
            }

            @Override
            protected void onResult(VipManager.VipInfo response) {
                // Hands over chargeInfo as it stands, which may still be null if charge info
                // hasn't loaded yet.
                if (view != null) {
                    ((IPrivateConView) view).onVipInfoLoaded(response, chargeInfo);
                }
            }
        });
    }

    public void loadUser(final String userId) {
        exec(new ExecPresenter.Exec<UserBase>(false) {
            @Override
            protected UserBase compute() throws Exception {
                // Looks the contact up by Rong id string. A successful result then triggers
                // loadRoomInfo with the numeric user id.
                return ProviderFactory.getInstance().getRelationProvider().getUserByRyId(userId);
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                if (isViewAttached()) {
                    ((IPrivateConView) view).onContactFetchFailed();
                }
            }

            @Override
            protected void onResult(UserBase response) {
                if (isViewAttached()) {
                    // A null user is reported to the view as a fetch failure, the same as an
                    // exception.
                    if (response != null) {
                        ((IPrivateConView) view).onContactLoaded(response);
                        loadRoomInfo(response.getUserId());
                    } else {
                        ((IPrivateConView) view).onContactFetchFailed();
                    }
                }
            }
        });
    }

    public void setTargetUser(UserBase user) {
        this.targetUser = user;
    }

    /**
     * Deducts presentationDiamonds from the local balance when MessageDiamondManager says it is
     * enough, then broadcasts the result. Example: balance 100 and price 30 give balance 70, one
     * event, and true. A null chargeInfo or a short balance returns false with nothing changed.
     */
    protected boolean isRecentTimestamp(long presentationDiamonds) {
        if (chargeInfo != null && MessageDiamondManager.checkDiamondEnough(getContext2(), presentationDiamonds, chargeInfo)) {
            chargeInfo.setDiamond(chargeInfo.getDiamond() - presentationDiamonds);
        } else {
            return false;
        }
        UpdateChargeInfoEvent m = new UpdateChargeInfoEvent();
        m.setChargeOrderId(targetUser.getRyId());
        m.setChargeInfo(chargeInfo);
        EventBus.getDefault().post(m);
        return true;
    }

    @Override
    protected boolean isSendBlocked(Object err) {
        // Returns false, meaning the send may go ahead, only when err is non-null, RongyunUtily
        // reports logged in and chargeInfo has loaded. Any one of these missing blocks the send.
        if (((err != null) && RongyunUtily.loggedIn)) {
            //充值信息未更新完毕
            if (chargeInfo == null) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    public void sendGift(int type, String userId, final Object err, GiftBean gift,
                         ConversationAdapter adapter, LinearLayoutManager layoutManager,
                         List<DisplayMessage> mMessageList) {

        // Order matters: the gates run first, then the gift image must already be in
        // FaceImageView's cache, and only then is the price deducted. A missing image therefore
        // costs nothing and returns silently.
        if (isSendBlocked(err)) {
            return;
        }
        String url = FaceImageView.getCachedPath(gift.getGiftUrl());
        if (url == null) {
            return;
        }
        LogUtil.debug("mira_conversation", "发送礼物=》图片：" + url);

        // The balance is deducted before the message goes out. A short balance sends nothing and
        // only hides the control panel.
        if (isRecentTimestamp(gift.getGiftPrice())) {
            ConversationPresenterImpl.SendMsgCallback callback = new ConversationPresenterImpl.SendMsgCallback(type, userId, err, adapter, layoutManager, mMessageList);
            ImMessageUtily.getInstance().
                    sendGiftMessage(type, err, userId, gift.getId(), gift.getGitfName(), url, gift.getGiftPrice(), gift.getIsEffect(), gift.getEffectUrl(), callback);

        } else {
            //余额不足
            if(view!=null){
                ((IPrivateConView) view).hideControlPanel();
            }
        }
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    /**
     * Only received, unread messages are marked read, each with its own Rong call and no callback.
     * A message with an effect URL triggers playSvgaUrl at the moment it is first marked read
     * here.
     */
    public void markMessagesRead(int type, List<DisplayMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }

        for (DisplayMessage msg : messages) {
            if (msg.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE
                    && !msg.getReceivedStatus().isRead()) {
                // The read flag is set locally before the Rong call, so a later pass over the same
                // list skips this message and does not replay its effect.
                msg.getReceivedStatus().setRead();
                RongyunUtily.getInstance().setReceivedStatus(msg, (RongIMClient.ResultCallback) null);

                String url = getEffectUrl(msg.getContent());
                if (url != null && isViewAttached()) {
                    ((IPrivateConView) view).playSvgaUrl(url);
                }
            }
        }

    }

    /**
     * 更新消息的付费标志位
     * @return 如果返回真则说明还没有发送真正的消息
     */
    public boolean updateChargeableFlag(List<DisplayMessage> messages) {
        // A non-empty list can only set the flag to true, never back to false. Example: a list
        // with a text message returns false, and a later list with no chargeable content still
        // returns false.
        if (messages == null || messages.size() == 0) {
            hasChargeableMessage = false;
        } else {
            for (DisplayMessage msg : messages) {
                if (isChargeableMessage(msg)) {
                    hasChargeableMessage = true;
                    break;
                }
            }
        }
        return !hasChargeableMessage;
    }

    public void checkMessagesForCountDown(List<DisplayMessage> data,boolean isHasMsg) {


        LogUtil.info("tobin","检查是否有对方消息  是否有我发送的礼物");

        // Null or empty data does nothing, so no countdown starts for an empty conversation.
        if (data == null || data.size() == 0) {

        } else {
            boolean flag = false;
            // The gift branch is reached only for messages that isFromOther rejected, so it
            // catches gifts this user sent. Either kind of message stops the scan.
            for (DisplayMessage msg : data) {
                if(isFromOther(msg)){
                    flag = true;
                    LogUtil.info("tobin","有对方消息"+msg.getContent());
                    break;
                }else if(msg.getContent() instanceof ImGiftBean){
                    flag = true;
                    LogUtil.info("tobin","有发送礼物");
                    break;
                }
            }
            LogUtil.info("tobin","isHasMsg=="+isHasMsg);
            // 没有对方消息也没有发送过礼物时才开始倒计时
            if(!flag&&isHasMsg){
                startCountDown();
            }
        }
    }


    @Override
    protected void onPreSend(int type, String userId, MessageContent content, MessageExtra extra) {
        LogUtil.debug("mira_chat", "陌生人发消息超过3条");
        // Inserts a local placeholder for the message through StrangerChatManager. The insert
        // callback only logs.
        StrangerChatManager.insertFakeMessage(type, userId, content, extra, new StrangerChatManager.IInsertFakeMessage() {
            @Override
            public void onInserted(DisplayMessage messages) {
                LogUtil.debug("mira_chat", "插入失败消息成功");
            }
        });
    }

    @Override
    protected boolean canSend(int type, Object success) {
        // VIP users pass without any deduction. Others spend a free message first, then
        // normal_message_charge_num diamonds. Example: free count 2 becomes 1 and usingFreeMessage
        // is set true. Whenever something is deducted, the new balance is broadcast.
        boolean canSendMessage = MessageDiamondManager.canSendMessage(getContext2(), chargeInfo);
        if (canSendMessage && !chargeInfo.isVip()) {
            if (MessageDiamondManager.hasFreeMessageChance(chargeInfo)) {
                usingFreeMessage = true;
                chargeInfo.setFreeMessageCount(chargeInfo.getFreeMessageCount() - 1);
            } else {
                usingFreeMessage = false;
                chargeInfo.setDiamond(chargeInfo.getDiamond() - chargeInfo.getNormal_message_charge_num());
            }
            UpdateChargeInfoEvent m = new UpdateChargeInfoEvent();
            m.setChargeOrderId(targetUser.getRyId());
            m.setChargeInfo(chargeInfo);
            EventBus.getDefault().post(m);
        }
        return canSendMessage;
    }

    @Override
    protected void onMessageSent(int type, UserBase targetId, DisplayMessage message, ConversationAdapter adapter, RecyclerView.LayoutManager layoutManager, List mMessageList) {
        super.onMessageSent(type, targetId, message, adapter, layoutManager, mMessageList);
    }

    @Override
    public void updateMessage(DisplayMessage message, Object err, ConversationAdapter adapter, RecyclerView.LayoutManager layoutManager, List mMessageList) {
        super.updateMessage(message, err, adapter, layoutManager, mMessageList);
        // For non-VIP users, this gives back what was deducted before the send, without looking at
        // err. A gift's price returns to the diamonds, a call record gets nothing back, and
        // anything else gets a free message or normal_message_charge_num diamonds depending on
        // usingFreeMessage. Example: balance 80 after a charge of 20 goes back to 100.
        if (chargeInfo != null && !chargeInfo.isVip()) {
            // not vip
            if (message.getContent() instanceof ImGiftBean) {
                ImGiftBean bean = (ImGiftBean) message.getContent();
                long n = chargeInfo.getDiamond();
                chargeInfo.setDiamond(n + bean.price);
            } else if(!(message.getContent() instanceof ImCallMessageBean)) {

                long n = chargeInfo.getDiamond();
                if (usingFreeMessage) {
                    chargeInfo.setFreeMessageCount(chargeInfo.getFreeMessageCount() + 1);
                } else {
                    chargeInfo.setDiamond(n + chargeInfo.getNormal_message_charge_num());
                }
            }
            UpdateChargeInfoEvent m = new UpdateChargeInfoEvent();
            m.setChargeOrderId(targetUser.getRyId());
            m.setChargeInfo(chargeInfo);
            EventBus.getDefault().post(m);
        }

        // A blacklist rejection gets its own toast on top of the balance handling above.
        if (err == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) {
            CommonToast.show(KlCore.getContext().getString(R.string.you_have_been_blocked));
        }
    }


}
