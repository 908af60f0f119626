/*
 * One-to-one chat screen built on ConversationActivity. handleIntent resolves the partner's ryId
 * from an extra or a scheme URI, and loadConversationInfo asks the presenter for the partner and
 * the gift list. onContactLoaded stores the partner, fills the toolbar, requests charge info on
 * the first load and then loads messages. onChargeInfoLoaded refreshes the free-message bar and
 * control panel, then sends any gift or text the intent left pending. EventBus subscribers reload
 * charge info, redraw the toolbar or close the screen. Gift animations play in a queue player that
 * is added to the window on demand and removed when its queue ends or the activity is destroyed.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.LogUtil;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import vchat.common.call.CallPresenter;
import vchat.common.constant.Values;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.event.ContactsChangeEvent;
import vchat.common.event.ConversationMsgEvent;
import vchat.common.event.DeleteFriendEvent;
import vchat.common.event.GetRewardEvent;
import vchat.common.event.InVoiceRoomHintEvent;
import vchat.common.event.RongyunDatabaseOpenedEvent;
import vchat.common.event.UpdateChargeInfoEvent;
import vchat.common.event.UserChangeEvent;
import vchat.common.event.UserChargeInfoChangeEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.ContactUpdateManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.MessageDiamondManager;
import vchat.common.manager.SchemeManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.player.SvgaPlayPresenter;
import vchat.common.player.SvgaPlayerContract;
import vchat.common.player.SvgaQueuePlayer;
import vchat.common.video.VideoMatchManager;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.join.JoinRoomActivity;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.dialog.DialogBtnListener;
import vchat.common.widget.dialog.TipsDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.model.MessageModleImpl;
import vchat.faceme.message.presenter.ConversationPresenterImpl;
import vchat.faceme.message.presenter.PrivateConversationPresenterImpl;
import vchat.faceme.message.view.iv.IPrivateConView;
import vchat.faceme.message.view.iv.ISendGift;
import vchat.faceme.message.widget.ConversationControlPanelView;

@Route(path = "/message/conversation/detail")
public class PrivateConversationActivity extends ConversationActivity<PrivateConversationPresenterImpl> implements IPrivateConView, ISendGift, SvgaPlayerContract.View {
    /**
     * Full-screen animation overlay; it is attached to the window only while it has something to
     * play.
     */
    SvgaQueuePlayer svgaPlayer;
    /**
     * The chat partner; it stays null until onContactLoaded, so code paths that run earlier must
     * tolerate null.
     */
    UserBase user;
    /**
     * Set from the intent together with gift; onChargeInfoLoaded sends that gift once and then
     * clears the flag.
     */
    boolean needAutoSendGift = false;
    GiftBean gift;
    /**
     * Text from the intent that is held back until charge info arrives, then sent once and nulled.
     */
    private String conversationMessage;
    ConstraintLayout freeMessageLayout;
    AppCompatTextView subscribeTitle;
    AppCompatTextView freeMessageCount;
    AppCompatButton subscribeButton;
    /**
     * Debounce flag for startCall: it is false for 2000 ms after each call attempt.
     */
    boolean canSendCall = true;

    @Override
    void resetVoiceUi() {
        // Asks whether to leave the voice room the user is in; OK makes the presenter close it.
        TipsDialog.TipsDialogBuilder create = TipsDialog.newBuilder();
        create.setTitle("");
        create.setTitle(KlCore.getContext().getString(R.string.you_are_in_voice_room_quit));
        create.setOkTextRes(R.string.ok);
        create.setCancelTextRes(R.string.no);
        create.setOkListener(new DialogBtnListener<TipsDialog>() {
            @Override
            public boolean onClick(@NonNull TipsDialog dialog, View view) {
                PrivateConversationActivity.this.getPresenter().closeVoiceRoom();
                return false;
            }
        });
        create.create(this).show();
    }

    private void confirmJoinRoom(RoomInfo roomInfo) {
        RoomInfo currentRoom = RoomManager.getInstance().getCurrentRoom();
        // Joins directly when there is no current room, when the room ids match, or when the
        // current room was created by someone else. Only leaving a room the user created takes the
        // confirmation path below.
        if (currentRoom == null || roomInfo.getRoomId() == currentRoom.getRoomId() || currentRoom.getCreator().getUserId() != UserManager.getInstance().getUserInfo().userId) {
            JoinRoomActivity.start(this, roomInfo.getRoomId());
            return;
        }
        // Leaving a room the current user created needs confirmation
        TipsDialog.TipsDialogBuilder create = TipsDialog.newBuilder();
        create.setOkTextRes(R.string.voice_room_switch_dialog_yes);
        create.setCancelTextRes(R.string.voice_room_switch_dialog_no);
        create.setTitleRes(R.string.voice_room_switch_dialog_tip);
        create.setOkListener((dialog, view) -> {
            JoinRoomActivity.start(this, roomInfo.getRoomId());
            return false;
        });
        create.create(this).show();
    }

    @Override
    protected void onPreparePresenters() {
        // Registered before the base preparation so that getPresenter(SvgaPlayPresenter.class) and
        // getPresenter(CallPresenter.class) can find these later.
        addPresenter(new SvgaPlayPresenter());
        addPresenter(new CallPresenter());
        super.onPreparePresenters();
    }

    private void showVideoMatchingConfirm() {
        // Same dialog shape as resetVoiceUi, but OK stops the running video match.
        TipsDialog.TipsDialogBuilder create = TipsDialog.newBuilder();
        create.setTitle("");
        create.setTitle(KlCore.getContext().getString(R.string.you_are_in_video_matching));
        create.setOkTextRes(R.string.ok);
        create.setCancelTextRes(R.string.no);
        create.setOkListener(new DialogBtnListener<TipsDialog>() {
            @Override
            public boolean onClick(@NonNull TipsDialog dialog, View view) {
                PrivateConversationActivity.this.getPresenter().stopVideoMatch();
                return false;
            }
        });
        create.create(this).show();
    }

    @Override
    Object getSenderInfo() {
        return this.user;
    }

    @Override
    void onScrolledToBottom() {
        // Marks the visible messages read, then lets the presenter decide whether the say-hello
        // prompt is due.
        getPresenter().markMessagesRead(this.conversationType, this.messages);
        this.loading = ((PrivateConversationPresenterImpl) getPresenter()).updateChargeableFlag(this.messages);
        // loading is reset here, so it is false by the time of the next check in either branch,
        // and the count-down check always receives true.
        if (this.loading) {
            this.loading = false;
            showSayHello();
        }
        // sending is true only when the partner's sex differs from the current user's, as set in
        // onContactLoaded.
        if (this.sending) {
            ((PrivateConversationPresenterImpl) getPresenter()).checkMessagesForCountDown(this.messages, !this.loading);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UserChargeInfoChange(UserChargeInfoChangeEvent userChargeInfoChangeEvent) {
        // Applies only changes for the current partner; events for other users are ignored.
        if (userChargeInfoChangeEvent.getUserId() == this.user.getUserId()) {
            onChargeInfoLoaded(userChargeInfoChangeEvent.getChargeInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VipChange(VipChangeEvent vipChangeEvent) {
        // A VIP change can alter what the user is charged, so the partner's charge info is fetched
        // again.
        getPresenter().loadChargeInfo(this.user.getUserId());
    }

    @Override
    public void updateLastSentTime() {
        super.updateLastSentTime();
    }

    @Override
    public void loadConversationInfo() {
        // The user arrives through onContactLoaded and the gifts through onGiftListLoaded;
        // userChangeEvent also calls this to refresh the partner.
        getPresenter().loadUser(this.targetId);
        LogUtil.debug("dev_conversation", "start get contactinfo");
        getPresenter().loadGiftList();
    }

    @Override
    void updateToolbarActions() {
        // System accounts get no call icons. For other partners, enableCallActions calls
        // setRightIconType(2), which also hides rightImage, so only the control panel's call
        // buttons stay active.
        if (isSystemUser()) {
            this.rightImage.setVisibility(View.GONE);
            this.toolBar.getRightImage2().setVisibility(View.GONE);
            return;
        }
        enableCallActions();
    }

    private boolean isSystemUser() {
        UserBase userBase = this.user;
        // Returns false until the partner is loaded.
        return userBase != null && User.getSystemUserByUid(userBase.getUserId()) != null;
    }

    @Override
    void refreshUserInfo(Set<Long> set) {
    }

    private void enableCallActions() {
        setRightIconType(2);
        this.controlPanel.setCallEnabled(true);
    }

    @Override
    boolean shouldFetchHistory() {
        // Always false for private chats, so the base class does not fetch history here.
        return false;
    }

    @Override
    void onMessagesChanged() {
    }

    private void removeSvgaView() {
        // Removes the overlay only when it is attached, because WindowManager.removeView throws
        // for a view that was never added. Both the finish callback and onDestroy can reach this.
        if (this.svgaPlayer.getParent() != null) {
            getWindowManager().removeView(this.svgaPlayer);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void contactChagedEvent(ContactsChangeEvent contactsChangeEvent) {
        // A contact change can turn the partner into a system user or change how rows render, so
        // the toolbar and every row are redrawn.
        updateToolbarActions();
        this.adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delFriendEvent(DeleteFriendEvent deleteFriendEvent) {
        // The chat closes when its partner is the friend deleted.
        if (this.conversationType == Values.CONVERSATION_TYPE_PRIVATE && this.user != null
                && deleteFriendEvent.getFriendId() == this.user.getUserId()) {
            finish();
        }
    }

    @Override
    public void receiveMessage(DisplayMessage displayMessage) {
        super.receiveMessage(displayMessage);
    }

    private void showCallInsufficientDialog(boolean z) {
        // true picks the video-call hint and false the voice-call hint.
        if (z) {
            MessageDiamondManager.showInsufficientDialog(this, vchat.common.R.string.videocall_insufficient_hint, "1");
        } else {
            MessageDiamondManager.showCallInsufficientDialog(this, vchat.common.R.string.voicecall_insufficient_hint, "1");
        }
    }

    @Override
    public void setupRightButtons() {
        // Hides the first right icon permanently for this screen.
        this.toolBar.getRightImage1().setVisibility(View.GONE);
    }

    @Override
    void initControlPanel() {
        this.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    void saveMessage(DisplayMessage displayMessage) {
        LogUtil.debug("dev_chat", "content==" + displayMessage.getContent().toString());
        // Only chargeable messages dismiss the say-hello prompt and gift guide and stop the
        // no-reply count-down; other messages leave them as they are.
        if (getPresenter().isChargeableMessage(displayMessage)) {
            hideSayHello();
            this.giftGuideView.hideWithAnimation();
            getPresenter().cancelCountDown();
        }
    }

    @Override
    public void showNoReplyHint() {
        LogUtil.debug("dev_chat", "对方没有回消息");
        // Called when the partner has not replied; it shows the gift guide with an animation.
        this.giftGuideView.showWithAnimation();
    }

    @Override
    public void refreshItem(int position) {
        super.refreshItem(position);
    }

    @Override
    public void onItemChanged(int position) {
        // Redraws just the one row instead of the whole list.
        this.adapter.notifyItemChanged(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRewardEvent(GetRewardEvent getRewardEvent) {
        // A reward can change the user's balance, so the partner's charge info is reloaded.
        getPresenter().loadChargeInfo(this.user.getUserId());
    }

    @Override
    public void finishRefresh() {
        super.finishRefresh();
    }

    @Override
    public void onMessagesLoaded(List<DisplayMessage> list) {
        super.onMessagesLoaded(list);
    }

    @Override
    public void updateProgress(DisplayMessage displayMessage, int progress) {
        super.updateProgress(displayMessage, progress);
    }

    @Override
    public void onRefreshDone() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void inRoomHintEvent(InVoiceRoomHintEvent inVoiceRoomHintEvent) {
        // A joined voice room takes precedence over video matching; when neither is active,
        // nothing is shown.
        if (RoomManager.getInstance().isJoined()) {
            resetVoiceUi();
        } else if (VideoMatchManager.getInstance().isMatchingState()) {
            showVideoMatchingConfirm();
        }
    }

    @Override
    public void setRightIconType(int type) {
        // Any type other than 1 hides rightImage; type 1 leaves its visibility untouched.
        if (1 != type) {
            this.rightImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        this.freeMessageLayout = (ConstraintLayout) findViewById(R.id.free_message_layout);
        this.subscribeTitle = (AppCompatTextView) findViewById(R.id.subcribetofree_title);
        this.freeMessageCount = (AppCompatTextView) findViewById(R.id.subcribetofree_count);
        this.subscribeButton = (AppCompatButton) findViewById(R.id.subscribetofree_btn);
        // Created here but added to the window only in showSvga. The finish callback detaches it
        // again after each queue completes.
        this.svgaPlayer = new SvgaQueuePlayer(this, null);
        this.svgaPlayer.setCallBack(new SvgaQueuePlayer.CallBack() {
            @Override
            public void onFinish() {
                PrivateConversationActivity.this.removeSvgaView();
            }
        });
        // Wires the say-hello text to send a random greeting.
        setupFreeMessageClick();
    }

    public void closeGiftAndCancelCountDown() {
        // Used once a gift message has been sent, so the guide closes and the no-reply count-down
        // stops.
        this.giftGuideView.hideWithAnimation();
        getPresenter().cancelCountDown();
    }

    @Override
    public void onContactFetchFailed() {
        // The screen cannot work without the partner, so it closes after the toast.
        ToastUtil.showToast(this, getString(R.string.message_get_contact_failed));
        finish();
    }

    @Override
    public void showGiftGuide() {
        // Shows the guide at once, unlike showNoReplyHint, which animates it in.
        this.giftGuideView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGiftGuide() {
        this.giftGuideView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int i, int i2, @Nullable Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request 10001 with RESULT_OK (-1) and show_insufficitentdialog set shows the balance
        // dialog. For example, is_video true gives the video-call hint.
        if (i == 10001 && i2 == -1 && intent.getBooleanExtra("show_insufficitentdialog", false)) {
            showCallInsufficientDialog(intent.getBooleanExtra("is_video", false));
        }
    }

    @Override
    public void setPanelShown(boolean shown) {
        super.setPanelShown(shown);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBaseOpened(RongyunDatabaseOpenedEvent rongyunDatabaseOpenedEvent) {
        LogUtil.info("dev_conversation", "rongyun data open to get data");
        // Messages are loaded only when the IM client is logged in; otherwise the event is
        // ignored.
        if (RongyunUtily.loggedIn) {
            loadMessages();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the overlay before the activity's window goes away, since a view left attached
        // through its WindowManager is reported as a leaked window.
        removeSvgaView();
        super.onDestroy();
        // Runs after super.onDestroy, so the presenter must still accept cancelCountDown at that
        // point.
        getPresenter().cancelCountDown();
    }

    @Override
    @Nullable
    protected PrivateConversationPresenterImpl createPresenter() {
        MessageModleImpl messageModleImpl = new MessageModleImpl(this);
        // The model is bound to this activity; the presenter reports back through the
        // IPrivateConView callbacks.
        return new PrivateConversationPresenterImpl(this, messageModleImpl);
    }

    @Override
    public String getRemarkName() {
        UserBase userBase = this.user;
        // Returns an empty string until the partner is loaded.
        return userBase != null ? userBase.getShowRemarkName() : "";
    }

    private void startCall(ImCallMessageBean.CallType callType, UserBase userBase) {
        if (this.canSendCall) {
            // System partners and a null user are ignored without using up the debounce window.
            if (!isSystemUser() && userBase != null) {
                this.canSendCall = false;
                // Video goes to a paid video call; every other call type goes to a voice call.
                if (callType == ImCallMessageBean.CallType.CALL_VIDEO) {
                    ((CallPresenter) getPresenter(CallPresenter.class)).startPaidVideoCall(userBase, "3");
                } else {
                    ((CallPresenter) getPresenter(CallPresenter.class)).startVoiceCall(userBase, "3");
                }
                // Re-enable calling after a short delay to avoid repeated taps
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PrivateConversationActivity.this.canSendCall = true;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onVoiceCallClick() {
        // Both toolbar call buttons use the loaded partner; onCallClick instead takes the user
        // from the caller.
        startCall(ImCallMessageBean.CallType.CALL_VOICE, this.user);
    }

    @Override
    public void onVideoCallClick() {
        startCall(ImCallMessageBean.CallType.CALL_VIDEO, this.user);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendSayMsg(ConversationMsgEvent conversationMsgEvent) {
        // Sends the event's text into this conversation without checking who the message is for.
        sendTextMessage(conversationMsgEvent.getMessage());
    }

    @Override
    public void onCallClick(UserBase userBase, ImCallMessageBean.CallType callType) {
        startCall(callType, userBase);
    }

    private void resumePendingRequest() {
        // Runs only when not loading and canRefresh is set; clearing canRefresh makes it fire at
        // most once each time the flag is raised.
        if (!this.loading && this.canRefresh) {
            this.canRefresh = false;
            if (this.sending) {
                ((PrivateConversationPresenterImpl) getPresenter()).checkMessagesForCountDown(this.messages, true);
            }
        }
    }

    @Override
    public void onContactLoaded(UserBase userBase) {
        LogUtil.debug("dev_conversation", "get contactinfo success");
        this.user = userBase;
        // sending is true when the partner's sex differs from the current user's; it gates the
        // no-reply count-down checks.
        this.sending = userBase.getSex() != UserManager.getInstance().getUserInfo().getSex();
        // Charge info and the presenter's target are set only on the first load; later reloads
        // from userChangeEvent just refresh the UI.
        if (this.firstLoad) {
            getPresenter().loadChargeInfo(this.user.getUserId());
            getPresenter().setTargetUser(this.user);
        }
        this.leftTitle.setText(this.user.getShowRemarkName());
        this.leftTitle.setVipUserColor(this.user, ContextCompat.getColor(KlCore.getContext(), R.color.common_text_color_main));
        this.toolBar.getLeftTitleImage().setVisibility(View.VISIBLE);
        this.toolBar.getLeftTitleImage().setUser(this.user);
        this.sayHelloText.setText(StringUtils.getString(R.string.say_hello_to, this.user.getShowRemarkName()));
        if (this.user.isBlock()) {
            this.toolBar.getLeftTipImage().setVisibility(View.VISIBLE);
            this.toolBar.getLeftTipImage().setImageResource(R.mipmap.block_icon);
        } else {
            this.toolBar.getLeftTipImage().setVisibility(View.GONE);
        }
        // Both the title and the avatar open the partner's profile; onRoomInfoLoaded may later
        // replace the avatar's listener.
        this.leftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                postcard.withLong("user_id", PrivateConversationActivity.this.user.getUserId());
                postcard.navigation();
            }
        });
        this.toolBar.getLeftTitleImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                postcard.withLong("user_id", PrivateConversationActivity.this.user.getUserId());
                postcard.navigation();
            }
        });
        // Switches the conversation type before it is passed to the adapter, so system chats
        // render as system rows.
        if (isSystemUser()) {
            this.conversationType = Values.CONVERSATION_TYPE_SYSTEM;
        }
        updateToolbarActions();
        this.adapter.setChatTarget(userBase, this.conversationType);
        ContactUpdateManager.getInstance().updateUserIfStale(this.user, null);
        this.presenter.agreeChat((int) this.user.getUserId());
        // Messages load only after the partner is known, because the adapter needs its chat target
        // first.
        loadMessages();
    }

    @Override
    public void onRoomInfoLoaded(RoomInfo roomInfo) {
        // A null room leaves the toolbar alone. Otherwise the avatar tap goes to confirmJoinRoom
        // instead of the profile.
        if (roomInfo != null) {
            this.toolBar.playInRoomAnimation();
            this.toolBar.getLeftTitleImage().setOnClickListener(view -> confirmJoinRoom(roomInfo));
        }
    }

    @Override
    public void onChargeInfoLoaded(ChargeInfo chargeInfo) {
        // The VIP info result arrives through onVipInfoLoaded and drives the video-cost display.
        getPresenter().loadVipInfo();
        updateFreeMessageView(chargeInfo);
        this.controlPanel.setCharge(chargeInfo);
        // Pending work from the intent is sent here because sending needs charge info. Clearing
        // each value afterwards keeps later charge updates, such as UserChargeInfoChange, from
        // sending it again.
        if (this.needAutoSendGift) {
            sendGift(this.user.getRyId(), this.gift);
            this.needAutoSendGift = false;
        }
        if (!TextUtils.isEmpty(this.conversationMessage)) {
            sendTextMessage(this.conversationMessage);
            this.conversationMessage = null;
        }
    }

    @Override
    public void showSvga(@NotNull SVGAVideoEntity sVGAVideoEntity) {
        LogUtil.info("dev_svga", "on svga get");
        // The overlay is added only when detached. Its LayoutParams are match-parent sized, of
        // type LAST_APPLICATION_WINDOW, with FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE (8 + 16 =
        // 24) and a transparent format, so touches pass through to the chat below.
        if (this.svgaPlayer.getParent() == null) {
            getWindowManager().addView(this.svgaPlayer, new WindowManager.LayoutParams(-1, -1, 99, 24, -2));
        }
        // Entities are queued, so several gifts play one after another; the finish callback
        // detaches the overlay when the queue ends.
        this.svgaPlayer.enqueue(sVGAVideoEntity);
    }

    @Override
    public void playSvgaUrl(String url) {
        // Goes through the SvgaPlayPresenter registered in onPreparePresenters.
        getPresenter(SvgaPlayPresenter.class).play(url);
    }

    @Override
    public void onMessageSent(DisplayMessage displayMessage) {
        LogUtil.debug("dev_chat", "发送消息了");
        this.loading = false;
        // A gift message closes the gift guide and stops the count-down; any other message may
        // resume the pending count-down check.
        if (displayMessage.getContent() instanceof ImGiftBean) {
            closeGiftAndCancelCountDown();
        } else {
            resumePendingRequest();
        }
    }

    @Override
    public void onGiftListLoaded(ArrayList<GiftBean> giftList) {
        // A tap in the guide sends to the partner's ryId, which sendGift then checks against
        // targetId.
        this.giftGuideView.setListener(giftBean -> sendGift(this.user.getRyId(), giftBean));
        this.giftGuideView.setData(giftList);
    }

    @Override
    public void onVipInfoLoaded(VipManager.VipInfo vipInfo, ChargeInfo chargeInfo) {
        // The cost is shown only when both infos are present; it uses the video charge and the
        // diamonds-per-dollar rate.
        if (chargeInfo != null && vipInfo != null) {
            this.toolBar.showVideoCost(chargeInfo.getVideo_charge_num(), vipInfo.getOneDollarDiamonds().intValue());
        }
    }

    @Override
    public void showLeaveRoomDialog() {
        resetVoiceUi();
    }

    @Override
    public void sendGift(String ryId, GiftBean giftBean) {
        // Ignores an empty ryId or one that is not this conversation's target, so gifts meant for
        // another chat are not sent here.
        if (!TextUtils.isEmpty(ryId) && this.targetId.equals(ryId)) {
            getPresenter().sendGift(this.conversationType, this.targetId, getSenderInfo(), giftBean, this.adapter, this.layoutManager, this.messages);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // The type defaults to private; onContactLoaded may switch it to system later.
        this.conversationType = Values.CONVERSATION_TYPE_PRIVATE;
        if (intent != null) {
            this.targetId = intent.getStringExtra("targetId");
            // Falls back to the targetId query parameter of a scheme URI when the extra is
            // missing.
            if (TextUtils.isEmpty(this.targetId)) {
                Uri intentUri = SchemeManager.getInstance().getIntentUri(intent);
                if (intentUri != null) {
                    this.targetId = SchemeManager.getInstance().getUriQueryParameter(intentUri, "targetId");
                }
            }
            // A chat with oneself closes straight away.
            if (this.targetId.equals(UserManager.getInstance().getUserInfo().ryId)) {
                finish();
                return;
            }
            this.needAutoSendGift = intent.getBooleanExtra("need_auto_send_gift", false);
            if (this.needAutoSendGift) {
                this.gift = (GiftBean) intent.getParcelableExtra("key_gift");
            }
            intent.getBooleanExtra("needautoaddfriend", false);
            this.conversationMessage = intent.getStringExtra("conversation_message");
            postEnterEvent();
        }
    }

    @Override
    public void hideControlPanel() {
        // The control panel may not be bound yet, so the null check avoids a crash.
        ConversationControlPanelView conversationControlPanelView = this.controlPanel;
        if (conversationControlPanelView != null) {
            conversationControlPanelView.hideBottomContainer();
        }
    }

    @Override
    public boolean onSendText(String text) {
        return sendTextMessage(text);
    }

    @Override
    public UserBase getUserBase() {
        // Returns null until onContactLoaded has run.
        UserBase userBase = this.user;
        if (userBase != null) {
            return userBase;
        }
        return null;
    }

    @Override
    public ChargeInfo getChargeInfo() {
        return getPresenter().getChargeInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChargeInfoEvent(UpdateChargeInfoEvent updateChargeInfoEvent) {
        UserBase userBase = this.user;
        // Matches the event by comparing the partner's ryId with its charge order id. Unlike
        // onChargeInfoLoaded, it does not send pending gifts or text.
        if (userBase != null && userBase.getRyId().equals(updateChargeInfoEvent.getChargeOrderId())) {
            getPresenter().setChargeInfo(updateChargeInfoEvent.getChargeInfo());
            updateFreeMessageView(updateChargeInfoEvent.getChargeInfo());
            this.controlPanel.setCharge(updateChargeInfoEvent.getChargeInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userChangeEvent(UserChangeEvent userChangeEvent) {
        int i = this.conversationType;
        // Reloads only private or system chats whose partner is in the changed set.
        if ((i == Values.CONVERSATION_TYPE_PRIVATE || i == Values.CONVERSATION_TYPE_SYSTEM) && this.user != null && userChangeEvent.getUserIds().contains(this.user.getUserId())) {
            loadConversationInfo();
        }
    }

    private void updateFreeMessageView(ChargeInfo chargeInfo) {
        // The bar appears only for non-VIP users whose diamonds are below the per-message charge.
        // For example, 5 diamonds against a charge of 10 shows it, while 10 or more hides it.
        if (chargeInfo != null && !chargeInfo.isVip() && chargeInfo.getDiamond() < chargeInfo.getNormal_message_charge_num()) {
            this.freeMessageLayout.setVisibility(0);
            // With free messages left, say 3, the title and the count 3 are shown; at 0 the
            // used-up title shows and the count is hidden.
            if (chargeInfo.getFreeMessageCount() > 0) {
                this.subscribeTitle.setText(getString(R.string.my_free_message));
                this.freeMessageCount.setText(String.valueOf(chargeInfo.getFreeMessageCount()));
                this.freeMessageCount.setVisibility(0);
            } else {
                this.subscribeTitle.setText(getString(R.string.free_chance_useup));
                this.freeMessageCount.setVisibility(8);
            }
            this.subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the become-VIP page from the config with source "19".
                    LocalH5Provider.getInstance().openUrlWithFrom(PrivateConversationActivity.this, ConfigManager.getInstance().getConfigInfo().h5.become_vip, "19");
                }
            });
            return;
        }
        this.freeMessageLayout.setVisibility(8);
    }

    private void setupFreeMessageClick() {
        // Despite the method's name, this wires the say-hello text to send a random greeting from
        // the presenter.
        this.sayHelloText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivateConversationActivity privateConversationActivity = PrivateConversationActivity.this;
                privateConversationActivity.sendTextMessage(((ConversationPresenterImpl) privateConversationActivity.presenter).getRandomGreeting());
            }
        });
    }
}
