/*
 * Robolectric tests drive the private conversation screen between two test users and check what
 * reaches the partner, what the screen shows and what the local message store keeps. Each test
 * first calls twoUsers, which fills the me and other fields, buys for me and connects as me;
 * openChat then routes to the conversation detail screen aimed at the partner's ryId, so twoUsers
 * must run before it. Messages go out by typing and clicking, by posting EventBus events, or come
 * in through ChatTestSupport.sendAs from another user. Results are read from
 * ChatTestSupport.awaitInbox for that user, from the rows of the list with id rv, or from
 * RongIMClient.
 */
package vchat.faceme.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.DeleteFriendEvent;
import vchat.common.event.SendImagesEvent;
import vchat.common.entity.SearchTransmitBean;
import vchat.common.event.SendStickerPngEvent;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImVerificationNtfMessage;
import vchat.common.im.ImTestSupport;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.MessageMediaContent;
import vchat.faceme.message.presenter.EmotionEmojiContract;
import vchat.faceme.message.view.activity.PrivateConversationActivity;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.fragment.EmotionEmojiFragment;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so screens opened through
     * ChatTestSupport are handed to closeOpened before the next test starts.
     */
    @After
    public void closeScreens() {
        ChatTestSupport.closeOpened();
    }

    /**
     * The sending user whose client is connected; set by twoUsers and null until then.
     */
    private UserInfo me;
    /**
     * The chat partner: its ryId is the chat target and the inbox the tests read, its userId is
     * used for charge lookups, blocking and the delete-friend event.
     */
    private UserInfo other;

    /**
     * Only me is given a purchase and a connection; the buy step comes before connectAs.
     */
    private void twoUsers() throws Exception {
        me = ChatTestSupport.user("chat-me");
        other = ChatTestSupport.user("chat-other");
        ImTestSupport.buy(me, 8001);
        ImTestSupport.connectAs(me);
    }

    /**
     * Opens the detail route with type 1 and targetId set to the partner's ryId, then hands
     * waitFor the condition that charge info is present, so callers get a chat whose charges are
     * loaded. If twoUsers has not run, other is null and reading other.ryId throws
     * NullPointerException.
     */
    private PrivateConversationActivity openChat() throws InterruptedException {
        PrivateConversationActivity chat = ChatTestSupport.open(ChatTestSupport.route("/message/conversation/detail")
                .withInt("type", 1).withString("targetId", other.ryId));
        ImTestSupport.waitFor(() -> chat.getChargeInfo() != null);
        return chat;
    }

    private static List<DisplayMessage> shown(PrivateConversationActivity chat) {
        // Reads the data list of the ConversationAdapter behind rv; a different adapter type fails
        // with ClassCastException.
        return ((ConversationAdapter) ((RecyclerView) chat.findViewById(R.id.rv)).getAdapter()).getData();
    }

    /**
     * Returns the first row whose content is an ImTextBean with exactly this text, or -1. For
     * example, rows [image, "a", "b"] with text "b" give 2. Since text.equals is called on the
     * argument, a row whose content field is null is simply not a match.
     */
    private static int indexOfText(PrivateConversationActivity chat, String text) {
        List<DisplayMessage> messages = shown(chat);
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getContent() instanceof ImTextBean
                    && text.equals(((ImTextBean) messages.get(i).getContent()).content)) {
                return i;
            }
        }
        return -1;
    }

    private void send(PrivateConversationActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_input)).setText(text);
        // In this screen the click on btn_more is what sends the typed text, as every send in
        // these tests shows.
        chat.findViewById(R.id.btn_more).performClick();
    }

    /**
     * Finds an item of the latest popup window by its visible title inside action_items. Every
     * child is cast to TextView, and an AssertionError naming the title is thrown when none
     * matches.
     */
    private static View menuItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = popup.getContentView().findViewById(R.id.action_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void aTextTypedAndSentReachesTheOtherUser() throws Exception {
        twoUsers();
        PrivateConversationActivity chat = openChat();
        send(chat, "hello there");

        // The partner's inbox must receive a TEXT entry whose content is exactly the typed string.
        JSONObject text = ChatTestSupport.awaitInbox(other.ryId, "TEXT");
        assertEquals("hello there", text.getString("content"));
        ImTestSupport.waitFor(() -> indexOfText(chat, "hello there") >= 0);
        // the backend took the message's charge as the chat did
        vchat.common.entity.ChargeInfo paid = ChatTestSupport.chargeInfo(me, other.userId);
        // Both the diamond balance and the free message count held by the chat must equal what the
        // backend reports for me toward the partner.
        assertEquals(chat.getChargeInfo().getDiamond(), paid.getDiamond());
        assertEquals(chat.getChargeInfo().getFreeMessageCount(), paid.getFreeMessageCount());
    }

    @Test
    public void aTextFromTheOtherUserShowsInTheOpenChatTranslated() throws Exception {
        twoUsers();
        PrivateConversationActivity chat = openChat();
        // The message is sent by the partner to me, so the open chat receives it instead of
        // sending it.
        ChatTestSupport.sendAs(other, me.ryId, "TEXT", new JSONObject().put("content", "hi back"));

        ImTestSupport.waitFor(() -> indexOfText(chat, "hi back") >= 0);
        DisplayMessage received = shown(chat).get(indexOfText(chat, "hi back"));
        // The row must be shown as received, not as one of my own sent messages.
        assertEquals(DisplayMessage.DisplayMessageDirection.RECEIVE, received.getMessageDirection());
        // the row may be reloaded from the store meanwhile: the translation is read from what is shown
        ImTestSupport.waitFor(() -> indexOfText(chat, "hi back") >= 0
                && "[en] hi back".equals(shown(chat).get(indexOfText(chat, "hi back")).getTranslateContent()));
    }

    @Test
    public void earlierMessagesLoadWhenTheChatOpensAndAreMarkedRead() throws Exception {
        twoUsers();
        // Both messages are sent before the chat is opened, so they can only appear through the
        // history loaded on open.
        ChatTestSupport.sendAs(other, me.ryId, "TEXT", new JSONObject().put("content", "first"));
        ChatTestSupport.sendAs(other, me.ryId, "TEXT", new JSONObject().put("content", "second"));
        // A one-element array lets the callback store its result, because the lambda and the
        // callback can only capture effectively final locals.
        Conversation[] conversation = new Conversation[1];
        ImTestSupport.waitFor(() -> {
            // The query is issued again on every check, and its result may arrive after this check
            // has already returned false, in which case a later check sees it.
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, other.ryId,
                    new RongIMClient.ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation c) {
                            conversation[0] = c;
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            // An unread count of 2 shows both messages are stored before the chat opens.
            return conversation[0] != null && conversation[0].getUnreadMessageCount() == 2;
        });

        PrivateConversationActivity chat = openChat();
        // The check on "second" requires its index to be greater than that of "first", so the
        // history must be shown oldest first; if "first" is absent the first check already fails.
        ImTestSupport.waitFor(() -> indexOfText(chat, "first") >= 0 && indexOfText(chat, "second") > indexOfText(chat, "first"));
        chat.finish();
        // Cleared so the earlier conversation with count 2 cannot satisfy the next wait.
        conversation[0] = null;
        ImTestSupport.waitFor(() -> {
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, other.ryId,
                    new RongIMClient.ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation c) {
                            conversation[0] = c;
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            // Zero unread messages after the chat was opened and finished shows that opening it
            // marked both as read.
            return conversation[0] != null && conversation[0].getUnreadMessageCount() == 0;
        });
    }

    @Test
    public void anEmojiPickedFromThePanelIsSentWithTheText() throws Exception {
        twoUsers();
        PrivateConversationActivity chat = openChat();
        EditText input = chat.findViewById(R.id.edit_input);
        input.setText("ok ");
        chat.findViewById(R.id.btn_emoji).performClick();
        // The emoji list is only looked up once the panel has been shown.
        ImTestSupport.waitFor(() -> chat.findViewById(R.id.recycler_view) != null);
        RecyclerView emojis = chat.findViewById(R.id.recycler_view);
        ChatTestSupport.row(emojis, 0).performClick();
        String typed = input.getText().toString();
        // The emoji must be added after the existing "ok " without replacing it; the typed text is
        // the failure message.
        assertTrue(typed, typed.startsWith("ok ") && typed.length() > 3);

        chat.findViewById(R.id.btn_more).performClick();
        // The exact mixed text, prefix and emoji together, must reach the partner.
        assertEquals(typed, ChatTestSupport.awaitInbox(other.ryId, "TEXT").getString("content"));
    }

    @Test
    public void aPlaceholderCellInTheEmojiPanelIsShownAndTypesNothing() throws Exception {
        twoUsers();
        PrivateConversationActivity chat = openChat();
        EditText input = chat.findViewById(R.id.edit_input);
        chat.findViewById(R.id.btn_emoji).performClick();
        // The condition also requires at least one item, so the list set below is applied after
        // the panel has already been filled.
        ImTestSupport.waitFor(() -> chat.findViewById(R.id.recycler_view) != null
                && ChatTestSupport.itemCount(chat.findViewById(R.id.recycler_view)) > 0);
        // The emoji panel is the fragment held in bottom_container.
        EmotionEmojiFragment panel = (EmotionEmojiFragment) chat.getSupportFragmentManager().findFragmentById(R.id.bottom_container);
        // Row 0 is a placeholder with empty text and row 1 an emoji holding a surrogate-pair
        // string.
        panel.showEmojis(Arrays.asList(new EmotionEmojiContract.Item(EmotionEmojiContract.Item.TYPE_PLACEHOLDER, ""),
                new EmotionEmojiContract.Item(EmotionEmojiContract.Item.TYPE_EMOJI, "\uD83D\uDE00")));
        RecyclerView emojis = chat.findViewById(R.id.recycler_view);

        ChatTestSupport.row(emojis, 0).performClick();
        // Clicking the placeholder must leave the input empty.
        assertEquals("", input.getText().toString());
        ChatTestSupport.row(emojis, 1).performClick();
        // Clicking the emoji must put exactly its string into the empty input.
        assertEquals("\uD83D\uDE00", input.getText().toString());
    }

    @Test
    public void aPictureFromTheAlbumIsUploadedAndSent() throws Exception {
        twoUsers();
        PrivateConversationActivity chat = openChat();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album-picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 ARGB_8888 bitmap is written as PNG at quality 100 into the cache
            // directory, giving a real file to upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MessageMediaContent media = new MessageMediaContent();
        media.setMediaType(MessageMediaContent.MEDIA_TYPE_IMAGE);
        media.setMediaPath(picture.getAbsolutePath());
        ArrayList<MessageMediaContent> picked = new ArrayList<>();
        picked.add(media);
        SendImagesEvent event = new SendImagesEvent();
        event.setMediaList(picked);
        // Posting on the default bus is how a picked picture reaches the open chat here, as the
        // awaited IMAGE entry below shows.
        EventBus.getDefault().post(event);

        JSONObject image = ChatTestSupport.awaitInbox(other.ryId, "IMAGE");
        byte[] uploaded = ChatTestSupport.download(image.getString("media_url"));
        // The downloaded file must have the same byte count as the local PNG.
        assertEquals(picture.length(), uploaded.length);
    }

    @Test
    public void theMessageMenuCopiesAndDeletesASentText() throws Exception {
        twoUsers();
        PrivateConversationActivity chat = openChat();
        send(chat, "keep me");
        ChatTestSupport.awaitInbox(other.ryId, "TEXT");
        // The menu is only opened once the row reports SENT status.
        ImTestSupport.waitFor(() -> indexOfText(chat, "keep me") >= 0
                && shown(chat).get(indexOfText(chat, "keep me")).getSentStatus() == DisplayMessage.DisplaySentStatus.SENT);
        RecyclerView list = chat.findViewById(R.id.rv);
        // The position is read once and reused for both menus, so the row must keep its place
        // between the copy and the delete.
        int position = indexOfText(chat, "keep me");

        // A long press on the sent bubble, iv_send, opens the message menu as a popup.
        ChatTestSupport.row(list, position).findViewById(R.id.iv_send).performLongClick();
        menuItem(chat.getString(R.string.message_copy)).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("keep me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ChatTestSupport.row(list, position).findViewById(R.id.iv_send).performLongClick();
        menuItem(chat.getString(R.string.message_delete)).performClick();
        // isInstance is false for null, so the wait also covers the time before any dialog exists.
        ImTestSupport.waitFor(() -> android.app.Dialog.class.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
        // btn_ok confirms the delete in the dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ImTestSupport.waitFor(() -> indexOfText(chat, "keep me") < 0);
        List<Message> stored = new ArrayList<>();
        boolean[] read = new boolean[1];
        // The local store is read with a count of 20 for the partner's conversation, so the delete
        // must also remove the stored message, not only the row.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, other.ryId, null, 0, 20,
                null, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        stored.addAll(messages);
                        read[0] = true;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        // The flag is set only in onSuccess; on an error it stays false and the wait cannot pass.
        ImTestSupport.waitFor(() -> read[0]);
        for (Message message : stored) {
            assertFalse(message.getContent() instanceof ImTextBean && "keep me".equals(((ImTextBean) message.getContent()).content));
        }
    }

    @Test
    public void aVerificationNoticeFromTheMenuIsCopied() throws Exception {
        twoUsers();
        PrivateConversationActivity chat = openChat();
        ChatTestSupport.sendAs(other, me.ryId, "VERIFICATION_NTF", new JSONObject().put("content", "profile verified"));
        ImTestSupport.waitFor(() -> shown(chat).stream().anyMatch(m -> m.getContent() instanceof ImVerificationNtfMessage));
        List<DisplayMessage> rows = shown(chat);
        // The search starts at the last row and moves backwards; it stops because the wait above
        // proved a verification notice is among the rows.
        int position = rows.size() - 1;
        while (!(rows.get(position).getContent() instanceof ImVerificationNtfMessage)) {
            position--;
        }

        // A received row is long-pressed on iv_receive instead of iv_send.
        ChatTestSupport.row(chat.findViewById(R.id.rv), position).findViewById(R.id.iv_receive).performLongClick();
        menuItem(chat.getString(R.string.message_copy)).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying a verification notice must place its content text on the clipboard.
        assertEquals("profile verified", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private File aPicture() throws Exception {
        // The name includes System.nanoTime, so several pictures made in one test get separate
        // files.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /**
     * Wraps one picture as an image MessageMediaContent inside a SendImagesEvent and posts it on
     * the default bus for the open chat.
     */
    private static void sendPicture(File picture) {
        MessageMediaContent media = new MessageMediaContent();
        media.setMediaType(MessageMediaContent.MEDIA_TYPE_IMAGE);
        media.setMediaPath(picture.getAbsolutePath());
        ArrayList<MessageMediaContent> picked = new ArrayList<>();
        picked.add(media);
        SendImagesEvent event = new SendImagesEvent();
        event.setMediaList(picked);
        EventBus.getDefault().post(event);
    }

    /**
     * Scans from the last row backwards and returns the newest row of the given content type with
     * SENT status, or -1. For example, rows [image SENDING, text SENT, image SENT] with
     * ImImageBean give 2.
     */
    private static int indexOfSent(PrivateConversationActivity chat, Class<?> type) {
        List<DisplayMessage> messages = shown(chat);
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (type.isInstance(messages.get(i).getContent())
                    && messages.get(i).getSentStatus() == DisplayMessage.DisplaySentStatus.SENT) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aSentPictureIsRecalledFromTheMessageMenu() throws Exception {
        twoUsers();
        PrivateConversationActivity chat = openChat();
        sendPicture(aPicture());
        JSONObject image = ChatTestSupport.awaitInbox(other.ryId, "IMAGE");
        ImTestSupport.waitFor(() -> indexOfSent(chat, ImImageBean.class) >= 0);

        RecyclerView list = chat.findViewById(R.id.rv);
        ChatTestSupport.row(list, indexOfSent(chat, ImImageBean.class)).findViewById(R.id.iv_send).performLongClick();
        // The message_cancel item recalls the sent picture.
        menuItem(chat.getString(R.string.message_cancel)).performClick();

        // The recall reaches the partner as an RC:RcCmd entry that must carry a non-empty
        // messageUId.
        JSONObject recall = ChatTestSupport.awaitInbox(other.ryId, "RC:RcCmd");
        assertTrue(recall.getString("messageUId").length() > 0);
        // After the recall, no sent image row remains in the chat.
        ImTestSupport.waitFor(() -> indexOfSent(chat, ImImageBean.class) < 0);
        assertTrue(image.has("media_url"));
    }

    @Test
    public void aTextRefusedWhileBlockedIsResentOnceUnblocked() throws Exception {
        twoUsers();
        // The partner blocks me before the chat opens, so my next text is refused.
        ChatTestSupport.asUser(other, "/matche/user/userApi/addBlock", me.userId);
        PrivateConversationActivity chat = openChat();
        send(chat, "let me in");
        ImTestSupport.waitFor(() -> indexOfText(chat, "let me in") >= 0
                && shown(chat).get(indexOfText(chat, "let me in")).getSentStatus() == DisplayMessage.DisplaySentStatus.FAILED);
        RecyclerView list = chat.findViewById(R.id.rv);
        // send_state is the failed marker on that row; it must be visible and is clicked later to
        // resend.
        View failed = ChatTestSupport.row(list, indexOfText(chat, "let me in")).findViewById(R.id.send_state);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // The block is lifted before the resend, so the second attempt can succeed.
        ChatTestSupport.asUser(other, "/matche/user/userApi/DelBlock", me.userId);
        failed.performClick();
        // Clicking the failed marker sends the same text again, and it must reach the partner.
        assertEquals("let me in", ChatTestSupport.awaitInbox(other.ryId, "TEXT").getString("content"));
    }

    @Test
    public void aStickerPickedInTheMemePanelIsSent() throws Exception {
        twoUsers();
        // The returned chat is not needed, but the screen must be open for the posted sticker
        // event to be sent.
        openChat();
        SendStickerPngEvent sticker = new SendStickerPngEvent();
        // The sticker has id 7, a served path, a 120 by 120 size and display size "1".
        sticker.setStickerId(7);
        sticker.setStickerPath(ChatTestSupport.served("static/sticker_7.png"));
        sticker.setStickerWidth(120);
        sticker.setStickerHeight(120);
        sticker.setDisplaySize("1");
        EventBus.getDefault().post(sticker);

        JSONObject sent = ChatTestSupport.awaitInbox(other.ryId, "S_PNG");
        assertEquals(7, sent.getInt("sticker_id"));
        // The partner receives the sticker id and the same URL that was given as the sticker path.
        assertEquals(ChatTestSupport.served("static/sticker_7.png"), sent.getString("media_url"));
    }

    @Test
    public void aPictureIsForwardedToAnotherRecentChat() throws Exception {
        twoUsers();
        UserInfo third = ChatTestSupport.user("chat-third");
        ChatTestSupport.sendAs(third, me.ryId, "TEXT", new JSONObject().put("content", "hey"));
        // the user reads the third one's message in that chat first
        PrivateConversationActivity thirdChat = ChatTestSupport.open(ChatTestSupport.route("/message/conversation/detail")
                .withInt("type", 1).withString("targetId", third.ryId));
        // The wait ensures the third user's message is shown before that chat is finished.
        ImTestSupport.waitFor(() -> indexOfText(thirdChat, "hey") >= 0);
        thirdChat.finish();
        PrivateConversationActivity chat = openChat();
        sendPicture(aPicture());
        JSONObject original = ChatTestSupport.awaitInbox(other.ryId, "IMAGE");
        ImTestSupport.waitFor(() -> indexOfSent(chat, ImImageBean.class) >= 0);

        RecyclerView list = chat.findViewById(R.id.rv);
        ChatTestSupport.row(list, indexOfSent(chat, ImImageBean.class)).findViewById(R.id.iv_send).performLongClick();
        // The message_transmit item opens a screen for choosing where to forward, read from
        // ChatTestSupport.started.
        menuItem(chat.getString(R.string.message_transmit)).performClick();
        Activity choose = ChatTestSupport.started();
        RecyclerView targets = choose.findViewById(R.id.transmit_list);
        int[] thirdRow = {-1};
        ImTestSupport.waitFor(() -> {
            // The target list is rescanned on every check, since its rows may still be loading; if
            // the third user appears more than once, the last matching row is kept.
            List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) targets.getAdapter()).getData();
            for (int i = 0; i < rows.size(); i++) {
                SearchTransmitBean target = (SearchTransmitBean) rows.get(i);
                if (target.contactBean != null && third.ryId.equals(target.contactBean.getRyId())) {
                    thirdRow[0] = i;
                }
            }
            return thirdRow[0] >= 0;
        });
        ChatTestSupport.row(targets, thirdRow[0]).performClick();
        // transmit_send forwards the picture to the selected row.
        choose.findViewById(R.id.transmit_send).performClick();

        JSONObject forwarded = ChatTestSupport.awaitInbox(third.ryId, "IMAGE");
        // The forwarded picture must download to the same byte count as the one first sent to the
        // partner.
        assertEquals(ChatTestSupport.download(original.getString("media_url")).length,
                ChatTestSupport.download(forwarded.getString("media_url")).length);
    }

    @Test
    public void theChatClosesWhenItsPartnerIsDeletedAsAFriend() throws Exception {
        twoUsers();
        PrivateConversationActivity chat = openChat();
        // another friend deleted leaves the chat open
        EventBus.getDefault().post(new DeleteFriendEvent(other.userId + 1));
        assertFalse(chat.isFinishing());

        EventBus.getDefault().post(new DeleteFriendEvent(other.userId));
        // Checked right after the post with no wait, so the matching event must finish the chat as
        // it is delivered.
        assertTrue(chat.isFinishing());
    }
}
