/*
 * Base list-item provider for chat message rows: it binds avatars, sender names, timestamps and
 * the send-failed marker, and handles the long-press menu actions. Subclasses supply the actual
 * binding in convert and read the shared adapter list mData to compare each row with its
 * neighbours. Neighbouring messages are grouped by direction, sender, content type and a
 * five-minute window. The host screen plugs in through IDataGet, and the adapter field must be set
 * before a recall answer or a delete confirmation uses it. Recall and delete change the message or
 * the list, then redraw rows and post EventBus events so other screens can follow.
 */
package vchat.faceme.message.provider.base;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import vchat.common.constant.Values;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.event.ConverMessageEvent;
import vchat.common.event.DeleteMsgEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImRecallNtfMessageBean;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImTipBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.common.provider.ProviderFactory;
import vchat.common.util.ChatDateUtils;
import vchat.common.util.ImageLoaderUtil;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.dialog.FaceCommonDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

public class BaseMessageItemProvider extends BaseItemProvider<DisplayMessage, BaseViewHolder> {
    public ArrayList<String> selectedIds = new ArrayList<>();

    /**
     * Menu labels are resolved once, when the class loads. onPopupAction matches the tapped title
     * against them with equals, so menu entries must use exactly these strings.
     */
    public static String cancelText = KlCore.getContext().getString(R.string.message_cancel);
    public static String transmitText = KlCore.getContext().getString(R.string.message_transmit);
    public static String deleteText = KlCore.getContext().getString(R.string.message_delete);
    public static String copyText = KlCore.getContext().getString(R.string.message_copy);
    public static String saveToLocalText = KlCore.getContext().getString(R.string.message_save_to_local);
    public static String earPhoneText = KlCore.getContext().getString(R.string.message_ear_phone);
    public static String playSilentText = KlCore.getContext().getString(R.string.message_play_silent);
    public static String gifCollectText = KlCore.getContext().getString(R.string.message_gif_collect);

    /**
     * Host callbacks stay null until setDataGet is called, and every use checks for null first.
     */
    protected IDataGet dataGet = null;

    public ConversationActionPopupWindow popupWindow;

    /**
     * These eight content types are the only ones a message group may continue with. Any other
     * content, such as tips or recall notices, breaks a group.
     */
    private boolean isCommonContent(DisplayMessage item) {
        return (item.getContent() instanceof ImVoiceBean) || (item.getContent() instanceof ImTextBean)
                || (item.getContent() instanceof ImCallMessageBean) || (item.getContent() instanceof ImImageBean)
                || (item.getContent() instanceof ImVideoBean) || (item.getContent() instanceof ImGifBean)
                || (item.getContent() instanceof ImStickerPngBean) || (item.getContent() instanceof ImCardInfoBean);
    }

    /**
     * Because the absolute difference is used, the order of the arguments does not matter. For
     * example, 10:00:00 and 10:04:59 differ by 299000 ms, which is within the window, while a gap
     * of exactly 300000 ms is not.
     */
    private boolean isWithinFiveMinutes(DisplayMessage msg1, DisplayMessage msg2) {
        long time1 = msg1.getSentTime();
        long time2 = msg2.getSentTime();
        long timeDifference = Math.abs(time2 - time1);
        long fiveMinutesInMillis = 5 * 60 * 1000; // 5分钟的毫秒值
        return timeDifference < fiveMinutesInMillis;
    }

    /**
     * Returns false when item2 is null or either direction is null. Senders are compared only when
     * both ids are non-empty, so a missing id never splits a group. Only item2's content type is
     * checked, not item1's.
     */
    private boolean isSameGroup(DisplayMessage item1, DisplayMessage item2) {
        if (item2 == null) {
            return false;
        }
        // Directions come from getDisplayDirection, so call messages are grouped by who started
        // the call rather than by their stored direction.
        DisplayMessage.DisplayMessageDirection item1MessageDirection = getDisplayDirection(item1);
        DisplayMessage.DisplayMessageDirection item2MessageDirection = getDisplayDirection(item2);
        if (item1MessageDirection != null && item2MessageDirection != null) {
            if (item1MessageDirection != item2MessageDirection) {
                return false;
            } else if (!TextUtils.isEmpty(item1.getSenderUserId())
                    && !TextUtils.isEmpty(item2.getSenderUserId())
                    && !item1.getSenderUserId().equals(item2.getSenderUserId())) {
                return false;
            } else {
                if (isCommonContent(item2)) {
                    return isWithinFiveMinutes(item1, item2);
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * previous and next may be null at the ends of the list, and isSameGroup treats null as not in
     * the same group.
     */
    protected boolean isGroupStart(DisplayMessage current, DisplayMessage previous, DisplayMessage next) {
        return !isSameGroup(current, previous) && isSameGroup(current, next);
    }

    protected boolean isGroupMiddle(DisplayMessage current, DisplayMessage previous, DisplayMessage next) {
        return isSameGroup(current, previous) && isSameGroup(current, next);
    }

    protected boolean isGroupEnd(DisplayMessage current, DisplayMessage previous, DisplayMessage next) {
        return isSameGroup(current, previous) && !isSameGroup(current, next);
    }

    /**
     * Returns true only when neither neighbour belongs to the same group, which is the case none
     * of the other three checks covers.
     */
    protected boolean isSingleInGroup(DisplayMessage current, DisplayMessage previous, DisplayMessage next) {
        if (isSameGroup(current, previous)) {
            return false;
        } else if (isSameGroup(current, next)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns before touching any view when the sender is missing, so a recycled row keeps its
     * earlier state. The send name and send avatar are hidden first on every bind.
     */
    public void bindAvatar(BaseViewHolder helper, DisplayMessage item, int position) {
        UserBase userBase = getSender(item);
        if (userBase == null) {
            return;
        }
        TextView textSend = helper.getView(R.id.text_send_name);
        if (textSend != null) {
            textSend.setVisibility(View.GONE);
        }

        FaceImageView sendAvatar = helper.getView(R.id.iv_avatar_send);
        if (sendAvatar != null) {
            sendAvatar.setVisibility(View.GONE);
        }

        if (isReceived(item)) {
            DisplayMessage previous = null;
            if (position > 0) {
                previous = mData.get(position - 1);
            }

            DisplayMessage next = null;
            if ((mData.size()) > position + 1) {
                next = mData.get(position + 1);
            }
            helper.setVisible(R.id.iv_avatar_receive, true);
            bindReceiveName(helper, item, true);
            final UserAvatarView imageView = helper.getView(R.id.iv_avatar_receive);
            // Tapping a received avatar opens the sender's contact page. In group conversations it
            // also records the user's source.
            imageView.setOnClickListener(v -> openContactDetail(userBase.getUserId(), item, true));
            imageView.setUser(userBase);
            imageView.setVipLogoSize(15, 15);
        } else {
            bindReceiveName(helper, item, false);
            helper.setVisible(R.id.iv_avatar_receive, false);
            if (helper.getView(R.id.iv_avatar_send) != null) {
                // Sent rows load the current user's own avatar and fall back to default_avatar.
                ImageLoaderUtil.getInstance().loadWithPlaceholder(UserManager.getInstance().getUserInfo().avatar,
                        helper.getView(R.id.iv_avatar_send), ContextCompat.getDrawable(mContext, R.drawable.default_avatar));
            }
        }
    }

    /**
     * A call message counts as received when someone other than the current user started the call,
     * and as sent otherwise. Other messages keep their stored direction.
     */
    public DisplayMessage.DisplayMessageDirection getDisplayDirection(DisplayMessage item) {
        if (item.getContent() instanceof ImCallMessageBean) {
            if (((ImCallMessageBean) item.getContent()).start_user_id != UserManager.getInstance().getUserInfo().userId) {
                return DisplayMessage.DisplayMessageDirection.RECEIVE;
            } else {
                return DisplayMessage.DisplayMessageDirection.SEND;
            }
        } else {
            return item.getMessageDirection();
        }
    }

    protected UserBase getSender(DisplayMessage item) {
        return item.getUserInfo();
    }

    /**
     * Uses the same call rule as getDisplayDirection. For other messages, only the RECEIVE
     * direction returns true.
     */
    public boolean isReceived(DisplayMessage item) {
        if (item.getContent() instanceof ImCallMessageBean) {
            if (((ImCallMessageBean) item.getContent()).start_user_id != UserManager.getInstance().getUserInfo().userId) {
                return true;
            } else {
                return false;
            }
        } else {
            if (item.getMessageDirection() != DisplayMessage.DisplayMessageDirection.RECEIVE) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void showTime(BaseViewHolder helper, DisplayMessage item, int position) {
        // The time label is hidden first so that a recycled row does not keep a stale label.
        helper.getView(R.id.tv_time).setVisibility(View.GONE);

        if (item == null) {
            return;
        }

        if (position > 0) {
            long time = item.getSentTime();
            DisplayMessage previousMessage = mData.get(position - 1);
            long previousTime = previousMessage.getSentTime();

            // The difference is not made absolute, so a message timed earlier than the row above
            // it also hides its label. For example, a previous row at 12:00:00 and this row at
            // 12:05:00 differ by exactly 300000 ms, so the time is shown.
            if (time - previousTime < 300000) {
                helper.getView(R.id.tv_time).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.tv_time).setVisibility(View.VISIBLE);
                String timeTxt = ChatDateUtils.formatChatTime(item.getSentTime(), mContext);
                helper.setText(R.id.tv_time, timeTxt);
            }
        } else {
            // The first row always shows its time.
            helper.getView(R.id.tv_time).setVisibility(View.VISIBLE);
            String timeTxt = ChatDateUtils.formatChatTime(item.getSentTime(), mContext);
            helper.setText(R.id.tv_time, timeTxt);
        }
    }

    public void setDataGet(IDataGet dataGet) {
        this.dataGet = dataGet;
    }

    /**
     * Implemented by the host chat screen. It supplies the current user, the chat type and group
     * info, and receives call, member, card and resend actions.
     */
    public interface IDataGet {
        UserBase getCurrentUser();

        int getChatType();

        GroupChatInfo<?> getGroupChatInfo();

        void onPageStart();

        void onPageEnd();

        void onCallUser(UserBase user, ImCallMessageBean.CallType videoType);

        void onGroupMember(GroupChatMember member);

        void onCardInfo(ImCardInfoBean card);

        void onMessageResend(DisplayMessage message);

        String getDeleteMessageId();
    }

    /**
     * Does nothing while the message is still sending, so repeated taps do not start parallel
     * resends. Only data is read, and the resend itself is left to the host.
     */
    public void resend(BaseViewHolder parent, DisplayMessage data, int position, RongyunUtily.RongMessageCallback<DisplayMessage> callback) {
        if (data.getSentStatus() == DisplayMessage.DisplaySentStatus.SENDING) {
            return;
        }
        if (dataGet != null) {
            dataGet.onMessageResend(data);
        }
    }

    public void updateSendState(BaseViewHolder helper, DisplayMessage data){
        // The marker shows only on the user's own messages whose sending failed.
        helper.setVisible(R.id.send_state,data.getMessageDirection() == DisplayMessage.DisplayMessageDirection.SEND && data.getSentStatus() == DisplayMessage.DisplaySentStatus.FAILED);
    }

    /**
     * Empty hook for subclasses to bind extra views.
     */
    public void onBindExtraViews(BaseViewHolder helper, View root, View content, DisplayMessage item, int position) {

    }

    /**
     * Needed by notifyRowChanged and by the delete confirmation, both of which dereference it.
     */
    public ConversationAdapter adapter;

    @Override
    public void convert(BaseViewHolder helper, DisplayMessage item, int position) {
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Closes the menu this provider may still show; the adapter calls it before the list changes.
     */
    public void release() {
        dismissPopup();
    }

    /**
     * Redraws the message's row. An answer that comes later finds the row by its message, since
     * rows may have moved or been rebound meanwhile.
     */
    protected void notifyRowChanged(DisplayMessage message) {
        // indexOf finds the message by equals. If the message has left the list it returns -1, and
        // nothing is redrawn.
        int current = adapter.getData().indexOf(message);
        if (current >= 0) {
            adapter.notifyItemChanged(current);
        }
    }

    public void addSelected(DisplayMessage data) {
        if (data.getSentStatus() == DisplayMessage.DisplaySentStatus.SENT) {
            selectedIds.add(gifCollectText);
        }
    }

    // 按消息类型生成统计参数
    private void reportMessageType(DisplayMessage msg) {
        Map<String, String> eventMap = new HashMap<>();

        // Code map: text 1, voice 2, video 3, image 4, sticker GIF or PNG sticker 5, own-made GIF
        // 6, video GIF 7. Any other content, including an unknown GIF type, gives 1.
        int type = 1;
        MessageContent content = msg.getContent();
        if (content instanceof ImTextBean) {
            type = 1;
        } else if (content instanceof ImVoiceBean) {
            type = 2;
        } else if (content instanceof ImVideoBean) {
            type = 3;
        } else if (content instanceof ImImageBean) {
            type = 4;
        } else if (content instanceof ImGifBean) {
            ImGifBean.GifType gifType = ((ImGifBean) content).type;
            if (gifType == ImGifBean.GifType.STICKER_GIF) {
                type = 5;
            } else if (gifType == ImGifBean.GifType.ME_GIF) {
                type = 6;
            } else if (gifType == ImGifBean.GifType.VIDEO_GIF) {
                type = 7;
            } else {
                type = 1;
            }
        } else if (content instanceof ImStickerPngBean) {
            type = 5;
        }

        eventMap.put("type", type + "");
    }

    /**
     * Dispatches on the menu title. Returns true for recall, forward and delete, and false for any
     * other title, so subclasses can handle copy, save and the rest.
     */
    public boolean onPopupAction(String title, BaseViewHolder helper, DisplayMessage item, int position, int childPosition) {
        LogUtil.debug("alex_baseprovider", "dopopAction");
        if (title.equals(cancelText)) {
            // The recall runs asynchronously. On success, the row's content becomes the recall
            // notice, and an event carries the changed message so the conversation list can
            // update. On failure only a toast is shown.
            RongyunUtily.getInstance().recallMessage2(item, new RongyunUtily.RongResultCallBack<ImRecallNtfMessageBean>() {
                @Override
                public void onSuccess(ImRecallNtfMessageBean data) {
                    Log.e("qchat", "chehui");
                    item.setContent(data);
                    // The content is replaced in place.
                    notifyRowChanged(item);

                    ConverMessageEvent event = new ConverMessageEvent();
                    event.message = item;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    ToastUtils.showShort("撤回失败");
                }
            });
            return true;
        } else if (title.equals(transmitText)) {
            reportMessageType(item);
            // The message is wrapped in a TransmitResourceBean and handed to the forward picker
            // screen.
            TransmitResourceBean transmitResourceBean = new TransmitResourceBean(item);
            Postcard postcard = ARouter.getInstance().build("/contacts/search/transmit");
            postcard.withParcelable("key_resource_bean", transmitResourceBean);
            postcard.navigation();
            return true;
        } else if (title.equals(deleteText)) {
            FaceCommonDialog.FaceDialogBuilder builder = FaceCommonDialog.newBuilder();
            builder.setTitle(mContext.getString(R.string.message_delete_message));
            builder.setContent(mContext.getString(R.string.message_delete_message_info));
            builder.setOkText(mContext.getString(R.string.core_ensure));
            builder.setCancelText(mContext.getString(R.string.core_cancle));
            builder.setOkListener(new FaceCommonDialog.OnOkListener() {
                @Override
                public void onOk(FaceCommonDialog dialog, View root) {
                    if (dataGet != null) {
                        onUserUpdated(dataGet.getCurrentUser());
                    }
                    // Deletes from the message store first, then updates the in-memory list.
                    RongyunUtily.getInstance().deleteMessages2(new int[]{item.getMessageId()}, null);
                    // The next row is read by the bound position before removal, because removing
                    // the item shifts later rows down by one.
                    DisplayMessage tip = null;
                    if (mData.size() > position + 1) {
                        tip = mData.get(position + 1);
                    }

                    for (int i = 0; i < mData.size(); i++) {
                        DisplayMessage message = mData.get(i);
                        // The message is removed by reference, so the message object itself is
                        // found even if its index has moved.
                        if (message == item) {
                            mData.remove(i);
                            break;
                        }
                    }
                    // A stranger-send-failed tip directly after the deleted message is deleted
                    // along with it.
                    if (tip != null && (tip.getContent() instanceof ImTipBean)) {
                        ImTipBean tipBean = (ImTipBean) tip.getContent();
                        if (tipBean.tipType == ImTipBean.ImTipType.IS_STRANGER_FAILED_TIP) {
                            RongyunUtily.getInstance().deleteMessages2(new int[]{tip.getMessageId()}, null);
                            mData.remove(tip);
                        }
                    }
                    // A full refresh is used because one or two rows may have been removed.
                    adapter.notifyDataSetChanged();
                    postDeleteEvent();
                }
            });
            FaceCommonDialog dialog = builder.build(mContext);
            dialog.show();
            return true;
        }
        return false;
    }

    private void onUserUpdated(UserBase user) {

    }

    private void postDeleteEvent() {
        // The event is posted only when the host returns a non-empty message id.
        if (dataGet != null) {
            String msgId = dataGet.getDeleteMessageId();
            if (!TextUtils.isEmpty(msgId)) {
                DeleteMsgEvent deleteMsgEvent = new DeleteMsgEvent();
                deleteMsgEvent.setMessageKey(msgId);
                EventBus.getDefault().post(deleteMsgEvent);
            }
        }
    }

    public void bindReceiveName(BaseViewHolder helper, DisplayMessage item, boolean needShowGroup) {
        // Sender name and owner badge appear only in group chats on received rows. In every other
        // case both are hidden.
        if (dataGet != null && dataGet.getChatType() == Values.CHAT_TYPE_GROUP) {
            if (needShowGroup) {
                if (dataGet.getGroupChatInfo() != null && dataGet.getGroupChatInfo().getOwnerId().longValue() == item.getUserInfo().getUserId()) {
                    // The owner badge shows when the sender's id equals the group owner id.
                    // setGone with true makes the view visible and with false hides it.
                    helper.setGone(R.id.text_receive_owner, true);
                } else {
                    helper.setGone(R.id.text_receive_owner, false);
                }
                UserBase userBase = item.getUserInfo();
                helper.setText(R.id.text_receive_name, userBase.getShowRemarkName());
                helper.setGone(R.id.text_receive_name, true);
            } else {
                // Null checks cover row layouts that lack these views.
                if (helper.getView(R.id.text_receive_name) != null) {
                    helper.setGone(R.id.text_receive_name, false);
                }

                if (helper.getView(R.id.text_receive_owner) != null) {
                    helper.setGone(R.id.text_receive_owner, false);
                }
            }
        } else {
            if (helper.getView(R.id.text_receive_name) != null) {
                helper.setGone(R.id.text_receive_name, false);
            }

            if (helper.getView(R.id.text_receive_owner) != null) {
                helper.setGone(R.id.text_receive_owner, false);
            }
        }
    }

    /**
     * Records source value 5 for the user through the relation provider.
     */
    private void updateUserStatus(long userId) {
        ProviderFactory.getInstance().getRelationProvider().saveUserSource(userId, 5);
    }

    private void openContactDetail(long userId, DisplayMessage item, boolean hideButton) {
        Postcard postcard = ARouter.getInstance().build("/contacts/detail");
        postcard.withLong("user_id", userId);
        postcard.navigation();

        // The source is recorded only when hideButton is set and the message comes from a group
        // conversation.
        if (hideButton && item.getConversationType() == DisplayConversation.DisplayConversationType.GROUP) {
            updateUserStatus(userId);
        }
    }

    protected void setItemPadding(BaseViewHolder helper, DisplayMessage item, int position) {
        // Applies 8 dp above and below the row, converted to pixels for the device density, and no
        // side padding.
        helper.itemView.setPadding(0, DensityUtil.dpToPx(mContext, 8.0F), 0, DensityUtil.dpToPx(mContext, 8.0F));
    }
}
