/*
 * Drives a chat screen: it loads message history, sends text, voice, image, video, GIF, sticker
 * and card messages, forwards and resends messages, and keeps the adapter's message list in step
 * with the results. History is read from the local model first and fetched from the server only
 * when few or no local messages come back and the anchor timestamp is recent. Each send builds a
 * SendMsgCallback that holds the adapter, layout manager and shared message list, so later send
 * events can place, replace or refresh the matching entry. Messages are matched by message id, or
 * by a non-zero fakeId for media placeholders. The canSend, canForward, onPreSend and
 * filterMediaContents hooks let subclasses gate or reshape sending.
 */
package vchat.faceme.message.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vchat.common.callback.IRequestCallBack;
import vchat.common.entity.AgreeChatBean;
import vchat.common.entity.TransmiteBean;
import vchat.common.event.SendGifEvent;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.ImTipBean;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.GifMessageBean;
import vchat.common.im.bean.MessageMediaContent;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.common.provider.ProviderFactory;
import vchat.common.util.DeviceInfoUtil;
import vchat.common.util.StringUtil;
import vchat.faceme.message.model.IMessageModle;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.iv.IPrivateConView;

public class ConversationPresenterImpl extends MessagePresenterImpl implements IConversationPresenter {
    /**
     * Number of messages requested per history page by loadMessages; loadMessagesPage can be given
     * a different size.
     */
    protected int pageSize = 20;


    public ConversationPresenterImpl(Context context ,IMessageModle modle) {
        super(context,modle);
    }

    // 时间戳为 0 或在两天以内
    private boolean isRecentTimestamp(long timestamp) {
        long now = System.currentTimeMillis();
        if (timestamp < now) {
            if (timestamp == 0) {
                return true;
            } else if (now - timestamp <= 2 * 24 * 60 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds six localized greetings, the first formatted with the current user's nickname, and
     * returns one of them by index. StringUtil.randomInt must therefore return a value in 0..5 for
     * the six-entry list.
     */
    public String getRandomGreeting() {
        List<String> resList = new ArrayList<>(6);
        resList.add(StringUtils.getString(vchat.faceme.message.R.string.hello_i_am, UserManager.getInstance().getUserInfo().getNickname()));
        resList.add(StringUtils.getString(vchat.faceme.message.R.string.nice_to_meet_you));
        resList.add(StringUtils.getString(vchat.faceme.message.R.string.your_photo_looks_pretty));
        resList.add(StringUtils.getString(vchat.faceme.message.R.string.whate_is_your_hobby));
        resList.add(StringUtils.getString(vchat.faceme.message.R.string.i_like_your_eyes));
        resList.add(StringUtils.getString(vchat.faceme.message.R.string.you_are_special_friend));
        return resList.get(StringUtil.randomInt(resList.size()));
    }

    /**
     * Returns false when there is no receiver, when the IM client is not logged in, or when
     * canSend refuses. True only means the text was handed to ImMessageUtily; later progress,
     * success and failure reach the list through SendMsgCallback.
     */
    public boolean sendMessage(int conversationType, String targetId, Object sendTo, String content, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        if (isSendBlocked(sendTo)) return false;
        if (canSend(conversationType, sendTo)) {
            SendMsgCallback callback = new SendMsgCallback(conversationType, targetId, sendTo, adapter, manager, messages);
            ImMessageUtily.getInstance().sendTextMessage(conversationType, sendTo, targetId, content, callback);
            return true;
        }
        return false;
    }

    /**
     * Scans from the end because the newest entries sit there, replaces only the last entry with
     * the same message id and refreshes just that row; when no id matches, the list and adapter
     * stay unchanged.
     */
    public void updateMessageInList(DisplayMessage message, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            DisplayMessage data = (DisplayMessage) messages.get(i);
            if (data.getMessageId() == message.getMessageId()) {
                messages.set(i, message);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Refreshes cached sender profiles for the user ids in idSet so rows show the latest names and
     * avatars.
     */
    public void refreshSenderInfo(Set<Long> idSet, ConversationAdapter adapter, List messages) {
        if (null == messages) {
            return;
        }
        // Sender lookups run on a computation thread over a copy of the list. The messages are
        // updated in onResult, where the adapter is notified.
        final List<DisplayMessage> snapshot = new ArrayList<DisplayMessage>(messages);
        // Errors from the lookup reach only handleError, which does nothing, so a failed lookup
        // leaves every row with its old user info.
        RxTools.executeOnComputation(new RxTools.IRxNewThreadWithError<Map<Object, UserBase>>() {
            @Override
            public Map<Object, UserBase> doInBackground(Object o) {
                // Keyed by user id, so each distinct sender in idSet is looked up once, however
                // many messages they wrote.
                Map<Object, UserBase> users = new HashMap<>();
                for (DisplayMessage displayMessage : snapshot) {
                    UserBase user = displayMessage.getUserInfo();
                    if (idSet.contains(user.getUserId()) && !users.containsKey(user.getUserId())) {
                        users.put(user.getUserId(), ProviderFactory.getInstance().getRelationProvider().getUserById(user.getUserId()));
                    }
                }
                return users;
            }

            @Override
            public void onResult(Map<Object, UserBase> users) {
                boolean isRefresh = false;
                for (Object item : messages) {
                    DisplayMessage displayMessage = (DisplayMessage) item;
                    UserBase user = displayMessage.getUserInfo();
                    if (null != user && users.containsKey(user.getUserId())) {
                        displayMessage.setUserInfo(users.get(user.getUserId()));
                        isRefresh = true;
                    }
                }
                // Skips the full redraw when nothing was replaced or the view is gone.
                if (isRefresh && isViewAttached()) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void handleError(Throwable e) {

            }
        });
    }

    /**
     * Message type names passed to model.sendMessageToTargets with every local history page
     * request.
     */
    private List<String> messageTypes = new ArrayList<String>() {{
        add("CALL");
        add("VOICE");
        add("IMAGE");
        add("GIFT");
        add("VIDEO");
        add("TEXT");
        add("TIP");
        add("GIF");
        add("S_PNG");
        add("GROUP_NTF");
        add("GROUP_INVITATION");
        add("RC:RcNtf");
        add("RC:RcCmd");
        add("VERIFICATION_NTF");
        add("VOICE_BY_TEXT");
        add("USER_LIKE");
    }};

    /**
     * Sending needs a receiver object and a logged-in IM session; every sending entry point here
     * except sendVideoMessage, sendImageMessage, resendMessage and forwardMessages checks this
     * first.
     */
    protected boolean isSendBlocked(Object user) {
        return (null == user || !RongyunUtily.loggedIn);
    }

    public void loadMessages(long timestamp, int conversationType, String targetId, boolean loadFromServer) {
        loadMessagesPage(timestamp, conversationType, targetId, pageSize, loadFromServer);
    }

    /**
     * Local results are split by size. More than three messages are shown and nothing more is
     * fetched. One to three messages are shown and, when loadFromServer is set and the timestamp
     * is recent, a server page follows, so the view gets onMessagesLoaded twice. An empty list is
     * shown without a server fetch. A null result triggers the server fetch under the same
     * condition, and otherwise null itself is passed on. Example: two local messages, timestamp 0
     * and loadFromServer true show those two and then request a server page of pageSize.
     */
    public void loadMessagesPage(final long timestamp, final int conversationType, final String targetId, int pageSize, final boolean loadFromServer) {
        //加载历史消息，本地数据较少且时间较近时再从远程拉取
        model.sendMessageToTargets(timestamp, conversationType, targetId, pageSize, messageTypes, new IRequestCallBack() {
            @Override
            public void onFailure(Object result) {
                if (isViewAttached()) {
                    view.finishRefresh();
                }
            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    List<DisplayMessage> list = (List<DisplayMessage>) result;
                    if (list.size() > 3) {
                        if (isViewAttached()) {
                            view.onMessagesLoaded(list);
                        }
                    } else if (list != null && list.size() > 0) {
                        if (isViewAttached()) {
                            view.onMessagesLoaded(list);
                        }
                        if (loadFromServer && isRecentTimestamp(timestamp)) {
                            fetchRemoteMessages(timestamp, conversationType, targetId, pageSize);
                        }
                    } else {
                        if (isViewAttached()) {
                            view.onMessagesLoaded((List<DisplayMessage>) result);
                        }
                    }
                } else {
                    // A null local result fetches from the server when allowed and recent.
                    // Otherwise null is passed to onMessagesLoaded unchanged.
                    if (loadFromServer && isRecentTimestamp(timestamp)) {
                        fetchRemoteMessages(timestamp, conversationType, targetId, pageSize);
                    } else {
                        if (isViewAttached()) {
                            view.onMessagesLoaded((List<DisplayMessage>) result);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the index that was overwritten, or -1 when the id is absent and the list is
     * untouched.
     */
    private int replaceMessage(List messages, DisplayMessage message) {
        int position = findMessageIndex(messages, message.getMessageId());
        if (-1 != position) {
            messages.set(position, message);
        }
        return position;
    }

    /**
     * Server results are cast to List<DisplayMessage> and handed to the view as is, with no merge
     * against the local list here.
     */
    protected void fetchRemoteMessages(final long timestamp, int conversationType, String targetId, int pageSize) {
        //从服务器拉取数据
        LogUtil.d("sam_conversation", "本地没有数据，开始从远程拉取数据");
        model.sendMessage(timestamp, conversationType, targetId, pageSize, new IRequestCallBack() {
            @Override
            public void onFailure(Object result) {
                if (isViewAttached()) {
                    view.finishRefresh();
                }
            }

            @Override
            public void onSuccess(Object result) {
                LogUtil.d("sam_conversation", "从远程拉取到数据");
                if (isViewAttached()) {
                    view.onMessagesLoaded((List<DisplayMessage>) result);
                }
            }
        });
    }

    /**
     * Shows a message before it is sent; SendMsgCallback.onPrepared calls it, and the later
     * placeholder replacement in addMessage relies on that entry being present.
     */
    public void appendMessage(DisplayMessage message, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        adapter.addData((DisplayMessage) message);
        adapter.notifyDataSetChanged();
        manager.scrollToPosition(messages.size());
    }

    public void sendVoiceMessage(int conversationType, String targetId, Object sendTo, String voicePath, long voiceLength, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        if (isSendBlocked(sendTo)) return;

        if (canSend(conversationType, sendTo)) {
            SendMsgCallback callback = new SendMsgCallback(conversationType, targetId, sendTo, adapter, manager, messages);
            ImMessageUtily.getInstance().sendVoiceMessage(conversationType, sendTo, targetId, voicePath, voiceLength, callback);
        }
    }

    /**
     * Posts the answer_user_id to the AgreeChat endpoint through a synchronous RestClient call
     * inside compute, then passes the returned tag id to the view to set its right icon.
     */
    public void agreeChat(int answer_user_id) {
        exec(new ExecPresenter.Exec<AgreeChatBean>(false) {
            @Override
            protected void onResult(AgreeChatBean data) {
                if (isViewAttached()) {
                    view.setRightIconType(data.getTag_id());
                }
            }

            @Override
            protected AgreeChatBean compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/AgreeChat");
                builder.addParam("answer_user_id", Integer.valueOf(answer_user_id));
                return builder.buildSync(AgreeChatBean.class).execute();
            }
        });
    }


    /**
     * Chooses the send path by event type. Each of the four known types sends when canSend allows;
     * otherwise it builds the matching content and hands it to onPreSend with the extra that type
     * needs. The event's width and height travel as face_count and face_height. Any other type
     * sends nothing.
     */
    public void sendGifEvent(int conversationType, String targetId, Object sendTo, SendGifEvent event, ConversationAdapter adapter, LinearLayoutManager manager, List<DisplayMessage> messages) {
        if (isSendBlocked(sendTo)) return;

        // Read once here because every branch below passes the same dimensions.
        int face_count = event.getWidth();
        int face_height = event.getHeight();
        if (event.getType() == GifMessageBean.TYPE_STICKER_GIF) {
            if (canSend(conversationType, sendTo)) {
                SendMsgCallback callback = new SendMsgCallback(conversationType, targetId, sendTo, adapter, manager, messages);
                ImMessageUtily.getInstance().sendMeGifMessage(conversationType, sendTo, targetId, event.getStickerId(), event.getThumbnail(), event.getMp4Path(), event.getSize(), face_count, face_height, event.getDisplaySize(), callback);
            } else {
                MessageContent messageContent = ImMessageUtily.getInstance().createStickerGifBean(event.getStickerId(), event.getThumbnail(), event.getMp4Path(), event.getSize(), face_count, face_height, event.getDisplaySize(), sendTo);
                // The sticker branch passes only the mp4 path in its extra, while the ME_GIF
                // branch also carries the text bitmap, the position and weight.
                onPreSend(conversationType, targetId, messageContent, MessageExtra.PreHandlerGifInfo.obtain(event.getMp4Path()));
            }
        } else if (event.getType() == GifMessageBean.TYPE_USER_LIKE) {
            if (canSend(conversationType, sendTo)) {
                SendMsgCallback callback = new SendMsgCallback(conversationType, targetId, sendTo, adapter, manager, messages);
                ImMessageUtily.getInstance().sendLikeGifMessage(conversationType, sendTo, targetId, event.getStickerId(), event.getOriginGif(), event.getMp4Path(), event.getSize(), face_count, face_height, event.getDisplaySize(), callback);
            } else {
                MessageContent messageContent = ImMessageUtily.getInstance().createLikeGifBean(event.getStickerId(), event.getOriginGif(), event.getMp4Path(), event.getSize(), face_count, face_height, event.getDisplaySize(), sendTo);
                // The like branch builds no extra, so onPreSend receives null for it.
                onPreSend(conversationType, targetId, messageContent, null);
            }
        } else if (event.getType() == GifMessageBean.TYPE_ME_GIF) {
            // Only ME_GIF and USER_GIF close the input panel of the view, and this happens even when
            // canSend refuses.
            if (isViewAttached()) {
                view.setPanelShown(true);
            }
            if (canSend(conversationType, sendTo)) {
                SendMsgCallback callback = new SendMsgCallback(conversationType, targetId, sendTo, adapter, manager, messages);
                ImMessageUtily.getInstance().sendGifMessageWithExtra(conversationType,
                        sendTo, targetId, event.getStickerId(), event.getThumbnail(), event.getMp4Path(), event.getTextBitmapFile(), event.getSize(), face_count, face_height, event.getDisplaySize(), event.getX(), event.getY(), event.getWeight(), callback);
            } else {
                MessageContent messageContent = ImMessageUtily.getInstance().createMeGifBean(event.getStickerId(), event.getThumbnail(), event.getMp4Path(), event.getSize(), face_count, face_height, event.getDisplaySize(), sendTo);
                onPreSend(conversationType, targetId, messageContent, MessageExtra.PreHandlerGifInfo.obtain(event.getMp4Path(), event.getTextBitmapFile(), face_count, face_height, event.getX(), event.getY(), event.getWeight()));
            }
        } else if (event.getType() == GifMessageBean.TYPE_USER_GIF) {
            if (isViewAttached()) {
                view.setPanelShown(true);
            }
            if (canSend(conversationType, sendTo)) {
                SendMsgCallback callback = new SendMsgCallback(conversationType, targetId, sendTo, adapter, manager, messages);
                ImMessageUtily.getInstance().sendGifMessage(conversationType, sendTo, targetId, event.getMp4Path(), event.getOriginGif(), event.getDuration(), face_count, face_height, event.getDisplaySize(), callback);
            } else {
                MessageContent messageContent = ImMessageUtily.getInstance().createVideoGifBean(event.getMp4Path(), event.getOriginGif(),
                        event.getDuration(), face_count, face_height, event.getDisplaySize(), sendTo);
                // The user GIF branch's extra holds only the dimensions.
                onPreSend(conversationType, targetId, messageContent, MessageExtra.PreHandlerGifInfo.obtain(face_count, face_height));
            }
        }
    }

    /**
     * Empty hook for card info; nothing in this class calls it.
     */
    public void onCardInfo(ImCardInfoBean cardInfoBean) {
    }

    /**
     * Card messages skip canSend and are sent only when the receiver is a UserBase, so a group
     * receiver sends nothing.
     */
    public void sendCardMessage(int conversationType, String targetId, Object sendTo, int linkId, String img_Url, String name, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        if (isSendBlocked(sendTo)) return;

        if (sendTo instanceof UserBase) {
            SendMsgCallback callback = new SendMsgCallback(conversationType, targetId, sendTo, adapter, manager, messages);
            ImMessageUtily.getInstance().sendSayHelloMessage(conversationType, sendTo, targetId, linkId, img_Url, name, callback);
        }
    }

    /**
     * When canSend refuses, the sticker content is still built and passed to onPreSend without an
     * extra instead of being dropped.
     */
    public void sendStickerMessage(int conversationType, String targetId, Object sendTo, int sticker_id, String cover_img, int face_count, int face_height, String action, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        if (isSendBlocked(sendTo)) return;

        if (canSend(conversationType, sendTo)) {
            SendMsgCallback callback = new SendMsgCallback(conversationType, targetId, sendTo, adapter, manager, messages);
            ImMessageUtily.getInstance().sendStickerMessage(conversationType, sendTo, targetId, sticker_id, cover_img, face_count, face_height, action, callback);
        } else {
            MessageContent messageContent = ImMessageUtily.getInstance().createStickerPngBean(sticker_id, cover_img, face_count, face_height, action, sendTo);
            onPreSend(conversationType, targetId, messageContent, null);
        }
    }

    /**
     * Unlike the other send methods, this does not check isSendBlocked, so a null receiver or
     * logged-out session reaches canSend.
     */
    public boolean sendVideoMessage(int conversationType, String targetId, Object sendTo, String mediaPath, String thumbnailPath, long duration, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        if (canSend(conversationType, sendTo)) {
            SendMsgCallback callback = new SendMsgCallback(conversationType, targetId, sendTo, adapter, manager, messages);
            ImMessageUtily.getInstance().sendVideoMessage(conversationType, sendTo, targetId, mediaPath, thumbnailPath, duration, callback);
            return true;
        }
        return false;
    }

    /**
     * Same rules as sendVideoMessage: the result is false only when canSend refuses.
     */
    public boolean sendImageMessage(int conversationType, String targetId, Object sendTo, String mediaPath, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        if (canSend(conversationType, sendTo)) {
            SendMsgCallback callback = new SendMsgCallback(conversationType, targetId, sendTo, adapter, manager, messages);
            ImMessageUtily.getInstance().sendImageMessage(conversationType, sendTo, targetId, mediaPath, callback);
            return true;
        }
        return false;
    }

    /**
     * 发送图片和视频消息
     */
    public void sendMediaContents(int conversationType, String targetId, Object sendTo, List<MessageMediaContent> mediaContents, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        if (isSendBlocked(sendTo)) return;

        // The returned list is not used; the loop below runs over the mediaContents argument.
        filterMediaContents(conversationType, mediaContents, sendTo);

        for (MessageMediaContent mediaContent : mediaContents) {
            if (mediaContent.getMediaType() == MessageMediaContent.MEDIA_TYPE_IMAGE) {
                if (!sendImageMessage(conversationType, targetId, sendTo, mediaContent.getMediaPath(), adapter, manager, messages)) {
                    break;
                }
            } else if (mediaContent.getMediaType() == MessageMediaContent.MEDIA_TYPE_VEDIO) {
                if (!sendVideoMessage(conversationType, targetId, sendTo, mediaContent.getMediaPath(), mediaContent.getThumbnail(), mediaContent.getDuration(), adapter, manager, messages)) {
                    break;
                }
            }
        }
    }

    /**
     * Re-sends each selected message to its contact or group. Callbacks update this screen only
     * when the forward target is the conversation that is open, identified by from, so forwards to
     * other chats leave this list untouched.
     */
    public void forwardMessages(Object from, ArrayList<TransmiteBean> transmiteBeans, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        for (TransmiteBean transmiteBean : transmiteBeans) {
            DisplayMessage message = transmiteBean.getDisplayMessage();
            if (null != transmiteBean.getContactBean()) {
                // Forwarding to one's own user id is sent as a SYSTEM conversation, any other
                // contact as PRIVATE.
                DisplayConversation.DisplayConversationType type = User.getHelper().getUserId() == transmiteBean.getContactBean().getUserId() ? DisplayConversation.DisplayConversationType.SYSTEM : DisplayConversation.DisplayConversationType.PRIVATE;
                // Contacts that canForward rejects are skipped without any notice; the other
                // selections still go out.
                if (canForward(type.getValue(), transmiteBean.getContactBean())) {
                    // The content's sendToContact is set to the new recipient before sending so
                    // the content carries that contact rather than the original one.
                    if (message.getContent() instanceof BaseMediaMessageBean) {
                        ((BaseMediaMessageBean) message.getContent()).sendToContact = transmiteBean.getContactBean();
                    } else if (message.getContent() instanceof BaseMessageBean) {
                        ((BaseMessageBean) message.getContent()).sendToContact = transmiteBean.getContactBean();
                    }
                    ImMessageUtily.getInstance().sendRawMessage(type.getValue(), transmiteBean.getContactBean().getRyId(), message.getContent(), new RongyunUtily.RongMessageCallback<DisplayMessage>() {
                        @Override
                        public void onAttached(DisplayMessage message) {
                            if (from instanceof UserBase && transmiteBean.getContactBean().getUserId() == ((UserBase) from).getUserId()) {
                                addMessage(message, adapter, manager, messages);
                                if (isViewAttached()) {
                                    view.scrollToBottom();
                                }
                            }
                        }

                        @Override
                        public void onSuccess(DisplayMessage message) {
                            if (from instanceof UserBase && transmiteBean.getContactBean().getUserId() == ((UserBase) from).getUserId()) {
                                onMessageSent(type.getValue(), transmiteBean.getContactBean(), message, adapter, manager, messages);
                            }
                        }

                        @Override
                        public void onError(DisplayMessage message, Object error) {
                            if (from instanceof UserBase && transmiteBean.getContactBean().getUserId() == ((UserBase) from).getUserId()) {
                                // A failed forward only replaces and redraws its row when the row
                                // is present; no toast is shown, unlike updateMessage.
                                int messageIndex = findMessageIndex(messages, message.getMessageId());
                                if (-1 != messageIndex) {
                                    messages.set(messageIndex, message);
                                    if (isViewAttached()) {
                                        view.refreshItem(messageIndex);
                                    }
                                }
                            }

                        }
                    });
                }
            } else {

                // Group forwards are not checked against canForward and use the group's name as
                // the target id.
                DisplayConversation.DisplayConversationType type = DisplayConversation.DisplayConversationType.GROUP;
                ImMessageUtily.getInstance().sendRawMessage(type.getValue(), transmiteBean.getGroup().getName(), message.getContent(), new RongyunUtily.RongMessageCallback<DisplayMessage>() {
                    @Override
                    public void onAttached(DisplayMessage message) {
                        if (from instanceof GroupChatInfo && transmiteBean.getGroup().getGroupId() == ((GroupChatInfo) from).getGroupId()) {
                            addMessage(message, adapter, manager, messages);
                            if (isViewAttached()) {
                                view.scrollToBottom();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(DisplayMessage message) {
                        if (from instanceof GroupChatInfo && transmiteBean.getGroup().getGroupId() == ((GroupChatInfo) from).getGroupId()) {
                            onMessageSent(type.getValue(), transmiteBean.getContactBean(), message, adapter, manager, messages);
                        }
                    }

                    @Override
                    public void onError(DisplayMessage message, Object error) {
                        if (from instanceof GroupChatInfo && transmiteBean.getGroup().getGroupId() == ((GroupChatInfo) from).getGroupId()) {
                            int messageIndex = findMessageIndex(messages, message.getMessageId());
                            if (-1 != messageIndex) {
                                messages.set(messageIndex, message);
                                if (isViewAttached()) {
                                    view.refreshItem(messageIndex);
                                }
                            }
                        }

                    }
                });

            }
        }
    }

    /**
     * Runs after a successful send: plays a gift effect if the content has one, tells the view,
     * records sent GIF and PNG stickers with MsgHandleFunc, swaps the sent message into the list
     * by id and scrolls to the bottom.
     */
    protected void onMessageSent(int conversationType, UserBase sendTo, DisplayMessage displayMessage, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        MessageContent content = displayMessage.getContent();
        handleEffectMessage(conversationType, false, displayMessage);
        addMessageToView(displayMessage);
        if (content instanceof ImGifBean) {
            ImGifBean bean = (ImGifBean) content;
            // Only ME_GIF, STICKER_GIF and VIDEO_GIF are recorded; other GIF types are not.
            if (bean.type == ImGifBean.GifType.ME_GIF || bean.type == ImGifBean.GifType.STICKER_GIF || bean.type == ImGifBean.GifType.VIDEO_GIF) {
                MsgHandleFunc.addSticker(bean.stickerId, 1, bean.uri.getPath(), bean.getMediaUrl().toString(), bean.width, bean.height, bean.display_size);
            }
        } else if (content instanceof ImStickerPngBean) {
            ImStickerPngBean bean = (ImStickerPngBean) content;
            MsgHandleFunc.addStickerWithText(bean.stickerId, 3, bean.getMediaUrl().toString(), bean.width, bean.height, bean.display_size);
        }
        updateMessageInList(displayMessage, adapter, manager, messages);
        if (isViewAttached()) {
            view.scrollToBottom();
        }
    }

    /**
     * Returns the removed index, or -1 when the id is absent and nothing was removed.
     */
    private int removeMessage(List messages, DisplayMessage message) {
        int position = findMessageIndex(messages, message.getMessageId());
        if (-1 != position) {
            messages.remove(position);
        }
        return position;
    }

    /**
     * Searches from the newest end and returns the last index with this id; a null or empty list,
     * or no match, gives -1.
     */
    protected int findMessageIndex(List messages, int messageId) {
        if (messages != null && messages.size() != 0) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messageId == ((DisplayMessage) messages.get(i)).getMessageId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 重发消息
     */
    public void resendMessage(int conversationType, String targetId, Object sendTo, final DisplayMessage displayMessage, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        if (canSend(conversationType, sendTo)) {
            // Stays 0 for non-media content, which selects the plain sendDisplayMessage path
            // below.
            int fakeId = 0;
            if (displayMessage.getContent() instanceof BaseMediaMessageBean) {
                if (sendTo instanceof UserBase) {
                    ((BaseMediaMessageBean) displayMessage.getContent()).sendToContact = (UserBase) sendTo;
                }
                fakeId = ((BaseMediaMessageBean) displayMessage.getContent()).fakeId;
            } else if (displayMessage.getContent() instanceof BaseMessageBean) {
                if (sendTo instanceof UserBase) {
                    ((BaseMessageBean) displayMessage.getContent()).sendToContact = (UserBase) sendTo;
                }
            }
            RongyunUtily.RongMessageCallbackWithUpload<DisplayMessage> callback = new RongyunUtily.RongMessageCallbackWithUpload<DisplayMessage>() {
                @Override
                public void onProgress(DisplayMessage message, int progress) {
                    if (isViewAttached()) {
                        view.updateProgress(message, progress);
                    }
                }

                @Override
                public void onCanceled(DisplayMessage message) {

                }

                @Override
                public void onAttached(DisplayMessage message) {
                    // Shows the row as sending again and writes that status back through
                    // RongyunUtily before the outcome is known.
                    message.setSentStatus(DisplayMessage.DisplaySentStatus.SENDING);
                    RongyunUtily.getInstance().setSentStatus(message, null);
                    int messageIndex = replaceMessage(messages, message);
                    if (isViewAttached()) {
                        view.refreshItem(messageIndex);
                    }
                }

                @Override
                public void onSuccess(DisplayMessage message) {
                    // The resent message comes back with a new id, so the old row is removed by
                    // the original id and the new message added.
                    LogUtil.log("origin id:" + displayMessage.getMessageId() + " new id:" + message.getMessageId());

                    int messageIndex = removeMessage(messages, displayMessage);
                    addMessage(message, adapter, manager, messages);
                    if (-1 != messageIndex) {
                        // Redraws from the removed position to the end because every row after it
                        // shifted; when the old row was not found, the whole list is redrawn.
                        adapter.notifyItemRangeChanged(messageIndex, messages.size() - messageIndex);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(DisplayMessage message, Object error) {
                    int messageIndex = replaceMessage(messages, message);
                    if (isViewAttached()) {
                        view.refreshItem(messageIndex);
                    }
                }
            };
            int position = findMessageIndex(messages, displayMessage.getMessageId());
            // Checks the entry right after the resent message for a stranger-failed tip, which is
            // deleted from storage and the list so it does not remain next to a retried message.
            if (null != messages && messages.size() > position + 1) {
                DisplayMessage message = (DisplayMessage) messages.get(position + 1);
                if (null != message && message.getContent() instanceof ImTipBean) {
                    ImTipBean tip = (ImTipBean) message.getContent();
                    if (tip.tipType == ImTipBean.ImTipType.IS_STRANGER_FAILED_TIP) {
                        RongyunUtily.getInstance().deleteMessages2(new int[]{message.getMessageId()}, null);
                        messages.remove(message);
                        adapter.notifyItemRemoved(position + 1);
                    }
                }

            }

            if (fakeId != 0) {
                BaseMediaMessageBean content = (BaseMediaMessageBean) displayMessage.getContent();
                RongyunUtily.getInstance().sendDisplayMessageWithHandler(displayMessage, callback, ImMessageUtily.getInstance().buildGifPreHandler(content, displayMessage.getMessageExtra()));
            } else {
                RongyunUtily.getInstance().sendDisplayMessage(displayMessage, callback);
            }
        }
    }

    /**
     * Returns an effect URL only for gift content flagged with isEffect == 1 and a non-empty
     * effectUrl; any other content gives null.
     */
    protected String getEffectUrl(MessageContent content) {
        if (content instanceof ImGiftBean) {
            ImGiftBean bean = (ImGiftBean) content;
            if (bean.isEffect == 1 && !TextUtils.isEmpty(bean.effectUrl)) {
                return bean.effectUrl;
            }
        }
        return null;
    }

    /**
     * Marks the message read before playing, so a second call for the same message does not play
     * the effect again. Messages without an effect URL are left unchanged.
     */
    public void handleEffectMessage(int conversationType, boolean isReceived, DisplayMessage displayMessage) {
        String effectUrl = getEffectUrl(displayMessage.getContent());

        if (effectUrl != null && !displayMessage.getReceivedStatus().isRead()) {
            displayMessage.getReceivedStatus().setRead();
            if (isViewAttached()) {
                ((IPrivateConView) view).playSvgaUrl(effectUrl);
            }
        }
    }

    public void addMessageToView(DisplayMessage displayMessage) {
        if (isViewAttached()) {
            ((IPrivateConView) view).onMessageSent(displayMessage);
        }
    }

    /**
     * A non-zero fakeId means a placeholder for this media message is already in the list, so that
     * entry is replaced rather than a new row added. When no entry carries that fakeId, the
     * message is not added. Other messages are appended, and only outgoing ones scroll the list
     * down.
     */
    public void addMessage(DisplayMessage message, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        int fakeId = 0;
        if (message.getContent() instanceof BaseMediaMessageBean) {
            fakeId = ((BaseMediaMessageBean) message.getContent()).fakeId;
        }

        if (fakeId != 0) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                DisplayMessage data = (DisplayMessage) messages.get(i);
                if (data.getContent() instanceof BaseMediaMessageBean && ((BaseMediaMessageBean) data.getContent()).fakeId == fakeId) {
                    messages.set(i, message);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            adapter.addData((DisplayMessage) message);
            adapter.notifyDataSetChanged();
            if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.SEND) {
                manager.scrollToPosition(messages.size());
            }
        }
    }

    /**
     * Replaces the entry with the same id and redraws the list, then shows a network-error toast
     * if the device is offline. The error argument is not read.
     */
    public void updateMessage(DisplayMessage displayMessage, Object error, ConversationAdapter adapter, RecyclerView.LayoutManager manager, List messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            DisplayMessage data = (DisplayMessage) messages.get(i);
            if (data.getMessageId() == displayMessage.getMessageId()) {
                messages.set(i, displayMessage);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        if (!DeviceInfoUtil.isNetworkConnected(context)) {
            ToastUtils.showShort(KlCore.getContext().getString(vchat.common.R.string.core_network_error));
        }
    }

    /**
     * Default keeps every item and returns the same list; subclasses can override it.
     */
    protected List<MessageMediaContent> filterMediaContents(int conversationType, List<MessageMediaContent> mediaContents, Object sendTo) {
        return mediaContents;
    }

    /**
     * Receives content built when canSend refuses a GIF or sticker send; it does nothing here.
     */
    protected void onPreSend(int conversationType, String targetId, MessageContent messageContent, MessageExtra extra) {
    }

    /**
     * Lets every send through here; subclasses override it to gate sending per conversation type
     * and receiver.
     */
    protected boolean canSend(int conversationType, Object sendTo) {
        return true;
    }

    /**
     * Permits every private or system forward here; group forwards are not passed through it.
     */
    protected boolean canForward(int conversationType, Object fromUser) {
        return true;
    }

    /**
     * Send-progress listener bound to one send, holding the adapter, layout manager and shared
     * list so each event updates the right conversation. targetUser stays null when the receiver
     * is not a UserBase, such as a group.
     */
    class SendMsgCallback implements RongyunUtily.RongPreMessageCallbackWithUpload<DisplayMessage> {
        int conversationType;
        ConversationAdapter adapter;
        RecyclerView.LayoutManager layoutManager;
        UserBase targetUser;
        List messages;

        public SendMsgCallback(int conversationType, String targetId, Object receiver, ConversationAdapter adapter, RecyclerView.LayoutManager layoutManager, List messages) {
            this.conversationType = conversationType;
            this.adapter = adapter;
            this.layoutManager = layoutManager;
            this.messages = messages;
            if (receiver instanceof UserBase) {
                this.targetUser = (UserBase) receiver;
            }
        }

        @Override
        public void onPrepared(DisplayMessage displayMessage) {
            // Puts the not-yet-sent message on screen so the user sees it at once.
            appendMessage(displayMessage, adapter, layoutManager, messages);
        }

        @Override
        public void onProgress(DisplayMessage message, int progress) {
            if (isViewAttached()) {
                view.updateProgress(message, progress);
            }
        }

        @Override
        public void onCanceled(DisplayMessage message) {

        }

        @Override
        public void onSuccess(DisplayMessage displayMessage) {
            LogUtil.i("lee", "发送消息成功" + displayMessage.getContent());
            // Passes the stored receiver, which may be null, on to onMessageSent.
            onMessageSent(conversationType, targetUser, displayMessage, adapter, layoutManager, messages);
        }

        @Override
        public void onAttached(DisplayMessage message) {
            // Goes through addMessage so a media placeholder with the same fakeId is replaced
            // instead of shown twice.
            addMessage(message, adapter, layoutManager, messages);
            if (isViewAttached()) {
                view.scrollToBottom();
            }
        }

        @Override
        public void onError(DisplayMessage msg, Object error) {
            // The index is not used; updateMessage searches the list again itself.
            findMessageIndex(messages, msg.getMessageId());
            updateMessage(msg, error, adapter, layoutManager, messages);
        }
    }

}
