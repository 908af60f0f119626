/*
 * Turns IM message payloads into beans and back. A match-call JSON with a numeric call_type
 * becomes an ImMatchCallMessageBean. An ImCallMessageBean makes a round trip through encode and
 * its byte constructor. A Rong Message passes through DisplayMessage and back, keeping its extra
 * and translation.
 */
package vchat.common.greendao.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;

@RunWith(RobolectricTestRunner.class)

public class MessageBeanTest {

    @Test
    public void serverMatchMessageWithNumericTypesDecodes() {
        // call_type is a JSON number here, and the assertion below expects it to decode to
        // MATCH_CALL_DERECT_ENTER.
        String json = "{\"call_type\":2,\"channel_id\":\"c1\",\"close_second\":9,\"user\":{\"user_id\":7,\"nickname\":\"Ann\"}}";
        ImMatchCallMessageBean bean = new ImMatchCallMessageBean(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(ImMatchCallMessageBean.CallType.MATCH_CALL_DERECT_ENTER, bean.callType);
        assertEquals("c1", bean.channelId);
        assertEquals(7L, bean.user.getUserId());
    }

    @Test
    public void callMessageTravelsWithoutTheLocalContact() {
        ImCallMessageBean call = new ImCallMessageBean();
        call.callType = ImCallMessageBean.CallType.CALL_VIDEO;
        // sendToContact is set on the sender, yet the received copy has it null, so encode leaves
        // it out.
        call.sendToContact = new UserBase();
        call.setHangUpInfo(7L, 1, ImCallMessageBean.HangUpType.TIME_OUT_CLOSE, 12L);

        ImCallMessageBean received = new ImCallMessageBean(call.encode());
        assertEquals(ImCallMessageBean.CallType.CALL_VIDEO, received.callType);
        assertEquals(ImCallMessageBean.HangUpType.TIME_OUT_CLOSE, received.hang_up_type);
        assertEquals(12L, received.contact_time);
        assertNull(received.sendToContact);
    }

    @Test
    public void displayMessageKeepsTheExtraThroughTheImRecord() {
        ImTextBean text = new ImTextBean();
        text.content = "hi";
        Message message = Message.obtain("ry7", Conversation.ConversationType.PRIVATE, text);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        // The extra travels as the string form of MessageExtra with type 1.
        message.setExtra(new MessageExtra(1, "").toString());

        DisplayMessage display = DisplayMessage.obain(message);
        display.setTranslateContent("salut");
        // transformToMessage carries the translation and the extra back into the Message, where a
        // second obain reads salut and type 1.
        Message back = display.transformToMessage();

        assertEquals(DisplayConversation.DisplayConversationType.PRIVATE, display.getConversationType());
        assertEquals(DisplayMessage.DisplayMessageDirection.RECEIVE, display.getMessageDirection());
        assertEquals("salut", DisplayMessage.obain(back).getTranslateContent());
        assertEquals(1, DisplayMessage.obain(back).getMessageExtra().getType());
    }
}
