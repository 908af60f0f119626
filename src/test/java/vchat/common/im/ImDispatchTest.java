/*
 * Checks RongyunUtily's handling of incoming IM messages. This test registers on EventBus and
 * records GetMessageEvent, RecallMessageEvent and OnlineUserStatusEvent in one list. Messages are
 * sent as another user through ChatTestSupport, and stored reads the local history through
 * RongIMClient. The cases are a recall replacing the stored message, only the last online change
 * of one pull being reported, and messages under the assistant's id being dropped.
 */
package vchat.common.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.GetMessageEvent;
import vchat.common.event.OnlineUserStatusEvent;
import vchat.common.event.RecallMessageEvent;
import vchat.common.greendao.im.ImTextBean;
import vchat.faceme.message.ChatTestSupport;

/** The rules of the incoming-message dispatch of RongyunUtily, over the IM and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ImDispatchTest {

    /**
     * Appended on the posting thread in arrival order; events(type) filters them by class and
     * keeps that order.
     */
    private final List<Object> events = new ArrayList<>();
    private UserInfo me;
    private UserInfo other;

    @Subscribe
    public void on(GetMessageEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(RecallMessageEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(OnlineUserStatusEvent event) {
        events.add(event);
    }

    @Before
    public void users() throws Exception {
        me = ChatTestSupport.user("im-me");
        other = ChatTestSupport.user("im-other");
        // Registered after both users exist, so only events from the test body are recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private <T> List<T> events(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }

    /**
     * getHistoryMessages answers through a callback. The one-element array lets the anonymous
     * class set the flag, and waitFor blocks until success or error. On error the returned list is
     * empty.
     */
    private List<Message> stored(String targetId) throws InterruptedException {
        List<Message> out = new ArrayList<>();
        boolean[] done = new boolean[1];
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, null, 0, 20, null,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        out.addAll(messages);
                        done[0] = true;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        done[0] = true;
                    }
                });
        ImTestSupport.waitFor(() -> done[0]);
        return out;
    }

    @Test
    public void aRecalledMessageIsReplacedByTheNoticeAndReported() throws Exception {
        ImTestSupport.connectAs(me);
        ChatTestSupport.sendAs(other, me.ryId, "TEXT", new JSONObject().put("content", "oops"));
        // The text must be stored and dispatched before its UId can be read.
        ImTestSupport.waitFor(() -> !events(GetMessageEvent.class).isEmpty());
        // At this point the conversation holds just this one message, so index 0 is it.
        String uid = stored(other.ryId).get(0).getUId();

        // An RC:RcCmd naming the messageUId recalls that stored message.
        ChatTestSupport.sendAs(other, me.ryId, "RC:RcCmd", new JSONObject().put("messageUId", uid));
        ImTestSupport.waitFor(() -> !events(RecallMessageEvent.class).isEmpty());
        assertEquals(other.ryId, events(RecallMessageEvent.class).get(0).message.getTargetId());
        // The same place in the history now holds a RecallNotificationMessage instead of the text.
        assertTrue(stored(other.ryId).get(0).getContent() instanceof RecallNotificationMessage);
    }

    @Test
    public void onlineChangesAreReportedForTheLastOfAPullOnly() throws Exception {
        // all arrive in the first pull after connecting: only the last one (nothing left after it) counts
        ChatTestSupport.sendAs(other, me.ryId, "TEXT", new JSONObject().put("content", "before"));
        // Status 0 and then 1 for the same user are both queued before connecting.
        ChatTestSupport.sendAs(other, me.ryId, "USER_ONLINE", new JSONObject().put("status", 0)
                .put("user", new JSONObject().put("user_id", other.userId)));
        ChatTestSupport.sendAs(other, me.ryId, "USER_ONLINE", new JSONObject().put("status", 1)
                .put("user", new JSONObject().put("user_id", other.userId)));
        ImTestSupport.connectAs(me);
        ImTestSupport.waitFor(() -> !events(OnlineUserStatusEvent.class).isEmpty());
        // A single event, carrying status 1 from the later message.
        assertEquals(1, events(OnlineUserStatusEvent.class).size());
        assertEquals(1, events(OnlineUserStatusEvent.class).get(0).getStatus());
        assertEquals(other.userId, events(OnlineUserStatusEvent.class).get(0).getUser().getUserId());
    }

    @Test
    public void aPrivateMessageInTheAssistantsNameIsDroppedAndOthersDispatched() throws Exception {
        ImTestSupport.connectAs(me);
        UserInfo assistant = new UserInfo();
        // The id the dispatch treats as the assistant's.
        assistant.ryId = "10086";
        // The assistant's message is sent first, so once the real one is dispatched the dropped
        // one has been handled too.
        ChatTestSupport.sendAs(assistant, me.ryId, "TEXT", new JSONObject().put("content", "not from the assistant"));
        ChatTestSupport.sendAs(other, me.ryId, "TEXT", new JSONObject().put("content", "real"));
        ImTestSupport.waitFor(() -> !events(GetMessageEvent.class).isEmpty());
        // Nothing is stored under the assistant's id and only the other user's text raises
        // GetMessageEvent.
        assertTrue(stored("10086").isEmpty());
        assertEquals(1, events(GetMessageEvent.class).size());
        assertEquals("real", ((ImTextBean) events(GetMessageEvent.class).get(0).displayMessage.getContent()).content);
    }
}
