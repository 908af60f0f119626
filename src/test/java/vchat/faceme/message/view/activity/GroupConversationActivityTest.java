/*
 * Sends a group text as one member and checks that another member receives it through the IM
 * message listeners and EventBus. The test object subscribes itself to EventBus, keeps the last
 * message delivered to it, and polls that after reconnecting as the other member; tearDown
 * unregisters it so it gets no events after the test.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.event.GetMessageEvent;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.im.ImTestSupport;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.DisplayMessage.DisplaySentStatus;
import vchat.common.model.GroupChatInfo;
import vchat.group.chat.view.GroupTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GroupConversationActivityTest {

    /**
     * Volatile because the listener may write it on a thread other than the one that polls it.
     */
    private volatile DisplayMessage received;

    @Subscribe
    public void onGetMessage(GetMessageEvent event) {
        received = event.displayMessage;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aTextSentInTheGroupChatReachesTheOtherMember() throws Exception {
        Application app = ImTestSupport.start();
        UserInfo b = GroupTestSupport.user("grp-chat-b");
        UserInfo a = GroupTestSupport.user("grp-chat-a");
        GroupChatInfo<?> group = GroupTestSupport.createGroup(b);
        RongyunUtily.getInstance().init(app);
        RongyunUtily.getInstance().registerMessageListeners();
        EventBus.getDefault().register(this);
        // Listeners are registered and the subscription made before connecting, so no incoming
        // message is missed.
        ImTestSupport.connectAs(a);

        ARouter.getInstance().build("/message/groupconversation/detail").withString("targetId", group.getName()).navigation();
        GroupConversationActivity chat = GroupTestSupport.open(GroupConversationActivity.class);
        ImTestSupport.waitFor(() -> chat.groupInfo != null);
        // "(2)" in the toolbar reflects the two members, the creator and the device's user.
        assertEquals("(2)", chat.toolBar.getLeftSecondTitle().getText().toString());
        chat.onSendText("hello group");
        // The test waits until the last local message reports SENT before switching the connection
        // to b, so the text has left before a disconnects.
        ImTestSupport.waitFor(() -> !chat.messages.isEmpty() && chat.messages.get(chat.messages.size() - 1).getSentStatus() == DisplaySentStatus.SENT);

        ImTestSupport.connectAs(b);
        ImTestSupport.waitFor(() -> received != null);
        assertEquals(DisplayConversation.DisplayConversationType.GROUP, received.getConversationType());
        assertEquals(group.getName(), received.getTargetId());
        assertEquals("hello group", ((ImTextBean) received.getContent()).content);
    }
}
