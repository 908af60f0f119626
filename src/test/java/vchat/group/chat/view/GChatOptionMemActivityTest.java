/*
 * One Robolectric test of creating a group. a befriends b and c, and the picker, opened with
 * option 1, lists both. Two taps select them and the create button makes the group. The picker
 * then finishes and starts the group chat. The chat's targetId is looked up through the group
 * provider to check that the group holds a, b and c, with a as owner.
 */
package vchat.group.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.model.GroupChatInfo;
import vchat.faceme.message.view.activity.GroupConversationActivity;

@RunWith(RobolectricTestRunner.class)
public class GChatOptionMemActivityTest {

    @Test
    public void picksFriendsAndCreatesTheGroupThenOpensItsChat() throws Exception {
        UserInfo b = GroupTestSupport.user("grp-create-b");
        UserInfo c = GroupTestSupport.user("grp-create-c");
        UserInfo a = GroupTestSupport.user("grp-create-a");
        // befriend makes a current, so a is the user who picks and creates.
        GroupTestSupport.befriend(a, b, c);

        ARouter.getInstance().build("/contacts/group/chat/option").withInt("group_chat_option", 1).navigation();
        GChatOptionMemActivity screen = GroupTestSupport.open(GChatOptionMemActivity.class);
        // Two rows, one for each friend.
        ImTestSupport.waitFor(() -> screen.mContactView.getAdapter().getItemCount() == 2);
        GroupTestSupport.item(screen.mContactView, 0).performClick();
        GroupTestSupport.item(screen.mContactView, 1).performClick();
        // The counter shows how many are picked: 2 after two taps.
        assertEquals("2", screen.mNumView.getText().toString());

        screen.mCreateView.performClick();
        ImTestSupport.waitFor(screen::isFinishing);
        // The chat is started on the application, not on the picker, so the intent is read from
        // the application's shadow.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupConversationActivity.class.getName(), chat.getComponent().getClassName());
        String targetId = chat.getStringExtra("targetId");
        GroupChatInfo<?> group = ImTestSupport.off(() -> GroupTestSupport.groups().findGroupByName(null, targetId, null));
        // 3 members: the two picked plus the creator, a.
        assertEquals(3, group.getMembers().size());
        assertTrue(group.getOwnerId() == a.userId);
    }
}
