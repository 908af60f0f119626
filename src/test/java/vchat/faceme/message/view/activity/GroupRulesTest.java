/*
 * Robolectric tests of what the group screens refuse. Each test logs users in through
 * GroupTestSupport and sets up group state at the server off the main thread with
 * ImTestSupport.off. It then sends the app's route through ARouter, opens the started activity
 * with GroupTestSupport.open, and uses ImTestSupport.waitFor for results that arrive later. The
 * current device user is switched with GroupTestSupport.as, and user() also makes its account
 * current. So the order of these calls decides who acts at each step.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.model.GroupChatInfo;
import vchat.common.widget.ContactTitleBar;
import vchat.faceme.message.R;
import vchat.group.chat.view.GChatOptionMemActivity;
import vchat.group.chat.view.GroupTestSupport;

/** What the group screens do for a member who is not the owner, for a group gone, and for input the server or the screen refuses. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    @Test
    public void aMemberWhoIsNotTheOwnerCanOnlyAddAndCannotRename() throws Exception {
        UserInfo b = GroupTestSupport.user("grp-rule-b");
        // a is logged in last and stays current, so a creates the group with b as the other member
        // and owns it.
        GroupTestSupport.user("grp-rule-a");
        GroupChatInfo<?> group = GroupTestSupport.createGroup(b);
        // b, a member but not the owner, becomes the device user, and the group is fetched once as
        // b before the screen opens.
        GroupTestSupport.as(b);
        ImTestSupport.off(() -> GroupTestSupport.groups().getGroupByKey(null, group.getName()));

        ARouter.getInstance().build("/message/group_detail").withString("targetId", group.getName())
                .withLong("group_chat_groupid", group.getGroupId()).navigation();
        GroupDetailActivity detail = GroupTestSupport.open(GroupDetailActivity.class);
        RecyclerView grid = detail.members.findViewById(R.id.recycler_view);
        // Two members, a and b, give 3 grid items, so one item beyond the members is shown; by the
        // test's name it is the add entry.
        ImTestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Renaming is closed to a non-owner in both ways: the name row is disabled and its edit
        // icon is gone.
        assertFalse(detail.llName.isEnabled());
        assertEquals(View.GONE, detail.ivEditName.getVisibility());
    }

    @Test
    public void aGroupThatCannotBeLoadedClosesItsChat() throws Exception {
        // Only a login is needed; no group named group-none is ever created, so loading it cannot
        // succeed.
        GroupTestSupport.user("grp-rule-gone");
        ARouter.getInstance().build("/message/groupconversation/detail").withString("targetId", "group-none").navigation();
        GroupConversationActivity chat = GroupTestSupport.open(GroupConversationActivity.class);
        // On the failed load the chat finishes itself, and a toast reading error is shown.
        ImTestSupport.waitFor(chat::isFinishing);
        ImTestSupport.waitFor(() -> ShadowToast.showedToast("error"));
    }

    @Test
    public void aBlankGroupNameIsRefused() throws Exception {
        ImTestSupport.start();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ChangeGroupNameActivity.class).putExtra("key", "Team");
        ChangeGroupNameActivity rename = Robolectric.buildActivity(ChangeGroupNameActivity.class, edit).setup().get();
        // The counter shows the current length against the limit: Team has 4 characters, so it
        // reads 4/20.
        assertEquals("4/20", rename.numberText.getText().toString());
        // A name of only spaces counts as blank, so the title bar's right text, the confirm
        // action, refuses it.
        rename.nameEdit.setText("   ");
        ((ContactTitleBar) rename.findViewById(R.id.title_bar)).getToolbar().getRightText().performClick();
        // The screen stays open and sets no result; RESULT_CANCELED is the activity's default
        // code.
        assertFalse(rename.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rename).getResultCode());
        ImTestSupport.waitFor(() -> ShadowToast.showedToast(rename.getString(R.string.text_group_must_fill)));
    }

    @Test
    public void addingToAGroupTheUserIsNoLongerInKeepsThePickerOpenWithTheServersWord() throws Exception {
        UserInfo b = GroupTestSupport.user("grp-rule-left-b");
        UserInfo c = GroupTestSupport.user("grp-rule-left-c");
        UserInfo d = GroupTestSupport.user("grp-rule-left-d");
        // a is logged in last, so a creates the group with b and c and owns it.
        UserInfo a = GroupTestSupport.user("grp-rule-left-a");
        GroupChatInfo<?> group = GroupTestSupport.createGroup(b, c);
        GroupTestSupport.as(c);
        ImTestSupport.off(() -> GroupTestSupport.groups().getGroupByKey(null, group.getName()));
        // The owner a removes c at the server after c has fetched the group as a member.
        GroupTestSupport.as(a);
        ImTestSupport.off(() -> {
            GroupTestSupport.groups().deleteGroupMembers(null, group.getGroupId(), c.userId);
            return null;
        });
        // befriend leaves c as the device user, with d as the only friend c can pick.
        GroupTestSupport.befriend(c, d);

        // Option 2 opens the picker in add mode for this group id; the create test uses option 1.
        ARouter.getInstance().build("/contacts/group/chat/option").withInt("group_chat_option", 2)
                .withLong("group_chat_groupid", group.getGroupId()).navigation();
        GChatOptionMemActivity picker = GroupTestSupport.open(GChatOptionMemActivity.class);
        RecyclerView list = picker.findViewById(vchat.contacts.R.id.group_chat_add_mem_list);
        // One row, d, the only friend of c.
        ImTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        GroupTestSupport.item(list, 0).performClick();
        View create = picker.findViewById(vchat.contacts.R.id.group_chat_add_mem_chat);
        create.performClick();
        // The button becoming enabled again marks the end of the refused request.
        ImTestSupport.waitFor(create::isEnabled);
        assertTrue(ShadowToast.showedToast("not in this group"));
        assertTrue(!picker.isFinishing());
        // Back as the owner, the group still has 2 members, a and b, because adding d was refused.
        GroupTestSupport.as(a);
        assertEquals(2, ImTestSupport.off(() -> GroupTestSupport.groups().getGroupByKey(null, group.getName())).getMembers().size());
    }
}
