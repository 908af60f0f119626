package vchat.faceme.message;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.faceme.message.view.activity.PrivateConversationActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    private UserInfo me;
    private UserInfo other;

    private PrivateConversationActivity openChat() throws Exception {
        me = ChatTestSupport.user("chat-me");
        other = ChatTestSupport.user("chat-other");
        ImTestSupport.connectAs(me);
        return ChatTestSupport.open(ChatTestSupport.route("/message/conversation/detail")
                .withInt("type", 1).withString("targetId", other.ryId));
    }

    @Test
    public void aTextTypedAndSentReachesTheOtherUser() throws Exception {
        PrivateConversationActivity chat = openChat();
        EditText input = chat.findViewById(R.id.edit_input);
        input.setText("hello there");
        chat.findViewById(R.id.btn_more).performClick();

        JSONObject text = ChatTestSupport.awaitInbox(other.ryId, "CHAT_TEXT");
        assertEquals("hello there", text.getString("content"));
    }
}
