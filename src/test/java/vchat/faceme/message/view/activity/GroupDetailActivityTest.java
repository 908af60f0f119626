/*
 * Tests of the group detail screen: adding and removing members through the picker screen,
 * renaming, muting, leaving, listing members, and sharing the group card in a private chat.
 * openDetail opens the screen by its route with the group's name and id and waits for the name to
 * load; stored, memberIds and lastCard read local records or conversations, and their callers run
 * them off the main thread through ImTestSupport.off or GroupTestSupport.waitOff. Each test first
 * checks the screen and then the stored state behind it.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.greendao.user.UserSource;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.ImTestSupport;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.StorageContext;
import vchat.common.widget.ContactTitleBar;
import vchat.contacts.search.transmit.SearchTransmitActivity;
import vchat.faceme.message.R;
import vchat.faceme.message.bean.MemberInfo;
import vchat.faceme.message.view.adapter.GroupMembersAdapter;
import vchat.group.chat.view.GChatOptionMemActivity;
import vchat.group.chat.view.GroupTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    /** The last message of the private chat with the user, when it is a group card. */
    private static DisplayMessage lastCard(String ryId) {
        // Scans the private conversations in their synchronous list and returns the last message
        // of the one with that IM id only when that message is a card; otherwise null, which the
        // callers poll past.
        for (DisplayConversation conversation : RongyunUtily.getInstance().getConversationListSync(DisplayConversation.DisplayConversationType.PRIVATE)) {
            if (conversation.getTargetId().equals(ryId) && conversation.getMessage().getContent() instanceof ImCardInfoBean) {
                return conversation.getMessage();
            }
        }
        return null;
    }

    /**
     * The non-empty group name is the sign that the detail screen has loaded the group.
     */
    private static GroupDetailActivity openDetail(GroupChatInfo<?> group) throws Exception {
        ARouter.getInstance().build("/message/group_detail").withString("targetId", group.getName())
                .withLong("group_chat_groupid", group.getGroupId()).navigation();
        GroupDetailActivity detail = GroupTestSupport.open(GroupDetailActivity.class);
        ImTestSupport.waitFor(() -> detail.name.getText().length() > 0);
        return detail;
    }

    /**
     * After the group has been left this returns null, as exitsTheGroup asserts.
     */
    private static GroupChatInfo<?> stored(long groupId) {
        return GroupTestSupport.groups().findGroupById(null, groupId, null);
    }

    private static List<Long> memberIds(long groupId) throws Exception {
        List<Long> ids = new ArrayList<>();
        // Each member is cast to UserBase to read its id.
        for (Object member : ImTestSupport.off(() -> stored(groupId)).getMembers()) {
            ids.add(((UserBase) member).getUserId());
        }
        return ids;
    }

    /** Taps the row of the picker screen at the position, then its confirm button. */
    private static void pick(GChatOptionMemActivity screen, int rows, int position) throws Exception {
        RecyclerView list = screen.findViewById(vchat.contacts.R.id.group_chat_add_mem_list);
        ImTestSupport.waitFor(() -> list.getAdapter().getItemCount() == rows);
        GroupTestSupport.item(list, position).performClick();
        screen.findViewById(vchat.contacts.R.id.group_chat_add_mem_chat).performClick();
        ImTestSupport.waitFor(screen::isFinishing);
    }

    @Test
    public void ownerAddsAFriendFromTheGridThenRemovesHim() throws Exception {
        UserInfo b = GroupTestSupport.user("grp-mem-b");
        UserInfo c = GroupTestSupport.user("grp-mem-c");
        UserInfo a = GroupTestSupport.user("grp-mem-a");
        GroupTestSupport.befriend(a, b, c);
        GroupChatInfo<?> group = GroupTestSupport.createGroup(b);
        GroupDetailActivity detail = openDetail(group);
        RecyclerView grid = detail.members.findViewById(R.id.recycler_view);
        // With two members the grid shows four cells; tapping cell 2 opens the picker whose
        // confirm adds a member, and with three members (five cells) tapping cell 4 opens the one
        // whose confirm removes.
        ImTestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 4);

        GroupTestSupport.item(grid, 2).findViewById(R.id.avatar).performClick();
        GChatOptionMemActivity add = GroupTestSupport.open(GChatOptionMemActivity.class);
        RecyclerView friends = add.findViewById(vchat.contacts.R.id.group_chat_add_mem_list);
        // Both friends are listed; row 0 is drawn with alpha below 1, and tapping it leaves the
        // selection bar gone, so the pick goes to row 1.
        ImTestSupport.waitFor(() -> friends.getAdapter().getItemCount() == 2 && GroupTestSupport.item(friends, 0).getAlpha() < 1f);
        GroupTestSupport.tap(GroupTestSupport.item(friends, 0));
        assertEquals(View.GONE, add.findViewById(vchat.contacts.R.id.group_chat_add_mem_select_layout).getVisibility());
        pick(add, 2, 1);
        ImTestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 5);
        assertTrue(memberIds(group.getGroupId()).contains(c.userId));

        GroupTestSupport.item(grid, 4).findViewById(R.id.avatar).performClick();
        // The removal picker also lists two rows; picking row 1 leaves exactly a and b, as the two
        // asserts check.
        pick(GroupTestSupport.open(GChatOptionMemActivity.class), 2, 1);
        ImTestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals(2, memberIds(group.getGroupId()).size());
        assertTrue(memberIds(group.getGroupId()).containsAll(List.of(a.userId, b.userId)));
    }

    @Test
    public void renamesTheGroup() throws Exception {
        UserInfo b = GroupTestSupport.user("grp-name-b");
        GroupTestSupport.user("grp-name-a");
        GroupChatInfo<?> group = GroupTestSupport.createGroup(b);
        GroupDetailActivity detail = openDetail(group);

        detail.llName.performClick();
        // The rename screen is built from the captured intent, and its result is handed back with
        // receiveResult, because Robolectric does not pass results between activities by itself.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        ChangeGroupNameActivity rename = Robolectric.buildActivity(ChangeGroupNameActivity.class, edit).setup().get();
        // The name is padded with spaces, and both the screen and the stored remark are expected
        // to hold the trimmed "Hikers".
        rename.nameEdit.setText("  Hikers ");
        ((ContactTitleBar) rename.findViewById(R.id.title_bar)).getToolbar().getRightText().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(rename).getResultIntent());

        ImTestSupport.waitFor(() -> "Hikers".equals(detail.name.getText().toString()));
        GroupTestSupport.waitOff(() -> "Hikers".equals(stored(group.getGroupId()).getRemark()));
    }

    @Test
    public void mutesTheGroup() throws Exception {
        UserInfo b = GroupTestSupport.user("grp-mute-b");
        GroupTestSupport.user("grp-mute-a");
        GroupChatInfo<?> group = GroupTestSupport.createGroup(b);
        GroupDetailActivity detail = openDetail(group);
        assertTrue(!detail.muteImage.isChecked());

        // Each toggle of the mute switch is expected to flip isGroupType on the stored group,
        // checked off the main thread.
        detail.muteImage.setChecked(true);
        GroupTestSupport.waitOff(() -> stored(group.getGroupId()).isGroupType());
        detail.muteImage.setChecked(false);
        GroupTestSupport.waitOff(() -> !stored(group.getGroupId()).isGroupType());
    }

    @Test
    public void exitsTheGroup() throws Exception {
        UserInfo b = GroupTestSupport.user("grp-exit-b");
        GroupTestSupport.user("grp-exit-a");
        GroupChatInfo<?> group = GroupTestSupport.createGroup(b);
        GroupDetailActivity detail = openDetail(group);

        // The leave button in the dialog is expected to finish the screen and remove the group
        // from storage.
        detail.deleteRemove.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leave).performClick();
        ImTestSupport.waitFor(detail::isFinishing);
        assertNull(ImTestSupport.off(() -> stored(group.getGroupId())));
    }

    @Test
    public void listsTheMembersAndOpensOne() throws Exception {
        UserInfo b = GroupTestSupport.user("grp-list-b");
        UserInfo a = GroupTestSupport.user("grp-list-a");
        GroupChatInfo<?> group = GroupTestSupport.createGroup(b);
        GroupDetailActivity detail = openDetail(group);

        detail.members.findViewById(R.id.more).performClick();
        GroupMemberListActivity list = GroupTestSupport.open(GroupMemberListActivity.class);
        ImTestSupport.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 4);
        assertEquals("(2)", list.getToolbar().getLeftSecondTitle().getText().toString());
        List<MemberInfo> shown = ((GroupMembersAdapter) list.recyclerView.getAdapter()).getData();
        // The list's order is not assumed: the test takes row 0 if it holds b, else row 1.
        int row = shown.get(0).userId == b.userId ? 0 : 1;
        GroupTestSupport.item(list.recyclerView, row).findViewById(R.id.avatar).performClick();
        // Opening b from the list is expected to store exactly one UserSource in a's database, for
        // b with source 5.
        GroupTestSupport.waitOff(() -> new StorageContext(a.userId).getDatabase().loadAll(UserSource.class).size() == 1);
        UserSource source = ImTestSupport.off(() -> new StorageContext(a.userId).getDatabase().loadAll(UserSource.class).get(0));
        assertEquals(b.userId, source.getUserId());
        assertEquals(5, source.getSource());
    }

    @Test
    public void sharesTheGroupCardWithAFriendFromTheChat() throws Exception {
        Application app = ImTestSupport.start();
        UserInfo b = GroupTestSupport.user("grp-card-b");
        User friend = User.createOwner();
        UserInfo c = GroupTestSupport.user("grp-card-c");
        UserInfo a = GroupTestSupport.user("grp-card-a");
        // a and b are friends but not in the group, which c creates, so b can only learn of it
        // through the card.
        GroupTestSupport.befriend(a, b);
        GroupChatInfo<?> group = GroupTestSupport.createGroup(c);
        RongyunUtily.getInstance().init(app);
        RongyunUtily.getInstance().registerMessageListeners();
        ImTestSupport.connectAs(a);
        // onError stores the error code as well, so the wait ends whether the send succeeds or
        // fails; the send gives a a private chat with b before the share.
        Object[] sent = new Object[1];
        ImMessageUtily.getInstance().sendTextMessage(1, friend, b.ryId, "hi", new RongyunUtily.RongMessageCallback() {
            @Override
            public void onSuccess(Object message) {
                sent[0] = message;
            }

            @Override
            public void onAttached(Object message) {
            }

            @Override
            public void onError(Object message, Object errorCode) {
                sent[0] = errorCode;
            }
        });
        ImTestSupport.waitFor(() -> sent[0] != null);

        ARouter.getInstance().build("/message/groupconversation/detail").withString("targetId", group.getName()).navigation();
        GroupConversationActivity chat = GroupTestSupport.open(GroupConversationActivity.class);
        // The detail button is tapped only once the group has loaded and the button has become
        // visible.
        ImTestSupport.waitFor(() -> chat.groupInfo != null && chat.rightImage.getVisibility() == View.VISIBLE);
        chat.rightImage.performClick();
        GroupDetailActivity detail = GroupTestSupport.open(GroupDetailActivity.class);
        ImTestSupport.waitFor(() -> detail.name.getText().length() > 0);
        detail.getToolbar().getRightImage1().performClick();
        SearchTransmitActivity share = GroupTestSupport.openFrom(detail, SearchTransmitActivity.class);
        RecyclerView targets = share.findViewById(vchat.contacts.R.id.transmit_list);
        List<SearchTransmitBean> found = ((BaseQuickAdapter<SearchTransmitBean, ?>) targets.getAdapter()).getData();
        ImTestSupport.waitFor(() -> !found.isEmpty());
        // Only rows with source 1 whose contact is b are tapped, choosing b as the single target.
        for (int i = 0; i < found.size(); i++) {
            if (found.get(i).source == 1 && found.get(i).contactBean.getUserId() == b.userId) {
                GroupTestSupport.item(targets, i).performClick();
            }
        }
        share.findViewById(vchat.contacts.R.id.transmit_send).performClick();
        ImTestSupport.waitFor(share::isFinishing);
        // The card must show as SENT in a's chat with b before the connection moves to b, who then
        // polls for a card from a carrying the group's id.
        GroupTestSupport.waitOff(() -> lastCard(b.ryId) != null && lastCard(b.ryId).getSentStatus() == DisplayMessage.DisplaySentStatus.SENT);

        ImTestSupport.connectAs(b);
        GroupTestSupport.waitOff(() -> lastCard(a.ryId) != null);
        assertEquals(group.getGroupId(), ((ImCardInfoBean) ImTestSupport.off(() -> lastCard(a.ryId)).getContent()).groupId);
    }
}
