/*
 * Tests the Messages tab and the screens around it by starting the whole app from the launcher
 * intent under Robolectric, as a logged-in user connected to IM. Messages reach that user through
 * the test backend. Most tests start from aMessageFromTheOther, which seeds one private
 * conversation and waits for the local IM store to hold it. They then call openTabShowingTheOther,
 * which opens the tab twice because a stranger is listed only after the first visit has looked the
 * sender up. Launch controllers are kept in a list, so each new start and the After hook destroy
 * the earlier ones. Rows are located by target id through rowOf, and waitForRows turns a timeout
 * into a message naming what was shown and stored.
 */
package vchat.faceme.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.kevin.core.http.net.RestClient;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import vchat.common.entity.response.RecommendGroup;
import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.VisitorsConversation;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.LaunchActivity;
import vchat.faceme.message.view.activity.MessageBoxActivity;
import vchat.faceme.message.view.activity.PrivateConversationActivity;
import vchat.faceme.message.view.adapter.RecommendGroupAdapter;
import vchat.faceme.message.view.fragment.BaseConversationFragment;
import vchat.faceme.view.MainFragment;
import vchat.group.chat.view.GroupTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    /**
     * This list holds every launch the test made. openTabs destroys and empties it before each new
     * start, so at most one launch from openTabs stays alive.
     */
    private final List<ActivityController<LaunchActivity>> launches = new ArrayList<>();

    /**
     * Destroys the launches still held. The list need not be cleared, because JUnit makes a new
     * instance of this class for each test.
     */
    @After
    public void closeTheApp() {
        // pause, stop and destroy follow the lifecycle order of a real exit.
        for (ActivityController<LaunchActivity> launch : launches) {
            launch.pause().stop().destroy();
        }
    }

    /** The app started from the launcher, the splash gone, the Messages tab tapped. */
    private RecyclerView openMessagesTab() throws Exception {
        MainFragment main = openTabs();
        // Tapping the tab button creates the messages fragment, which is then found by its tag in
        // the main fragment's child manager.
        main.requireView().findViewById(R.id.tab_messages).performClick();
        return ((BaseConversationFragment) main.getChildFragmentManager().findFragmentByTag(MainFragment.TAG_MESSAGES)).getRecyclerView();
    }

    /** The app started from the launcher, the splash gone, the tabs shown. */
    private MainFragment openTabs() throws Exception {
        // Earlier launches are destroyed first, so calling this twice, as openTabShowingTheOther
        // does, gives a fresh start each time.
        for (ActivityController<LaunchActivity> launch : launches) {
            launch.pause().stop().destroy();
        }
        launches.clear();
        // The launcher action and category make the intent match a start from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        launches.add(launch);
        // The main fragment appears under the tag main once the splash has gone, so waiting for it
        // is how the splash is known to be done.
        ImTestSupport.waitFor(() -> launch.get().getSupportFragmentManager().findFragmentByTag("main") != null);
        MainFragment main = (MainFragment) launch.get().getSupportFragmentManager().findFragmentByTag("main");
        // the Home tab's layout, inflated off the main thread, is in before the next start closes this one
        ImTestSupport.waitFor(() -> main.requireView().findViewById(R.id.viewpagertab) != null);
        return main;
    }

    private UserInfo me;
    private UserInfo other;

    /** The other user wrote to me, and it reached my device. */
    private void aMessageFromTheOther() throws Exception {
        me = ChatTestSupport.user("list-me");
        other = ChatTestSupport.user("list-other");
        // Giving me a nickname keeps the app from routing to the nickname screen, so the launch
        // reaches the tabs.
        ChatTestSupport.named(me, "Ana");
        ImTestSupport.connectAs(me);
        // Storage is granted up front; the permission test shows the tab asks for it otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The other user's message is posted directly at the backend, as from another device, and
        // me receives it over the IM connection.
        ChatTestSupport.sendAs(other, me.ryId, "TEXT", new JSONObject().put("content", "are you there"));
        // The wait ends once the local IM store holds at least one private conversation, which
        // means the message has reached this device.
        ImTestSupport.waitFor(() -> !stored().isEmpty());
    }

    /**
     * Reads up to 20 private conversations from the IM client's store, starting at index 0,
     * collecting them in the success callback.
     */
    private static List<Conversation> stored() {
        List<Conversation> out = new ArrayList<>();
        RongIMClient.getInstance().getConversationListByPage(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                out.addAll(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, 0, 20, Conversation.ConversationType.PRIVATE);
        // Idling the main looper lets the callback run before the list is returned. An error
        // callback leaves the list empty, which callers read as not stored yet.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return out;
    }

    /**
     * Finds the conversation fragment that a host activity such as the message box puts in
     * fragment_container, and returns that fragment's list.
     */
    private static RecyclerView listOf(Activity host) {
        Fragment fragment = ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager()
                .findFragmentById(com.brinotia.deercommon.R.id.fragment_container);
        return ((BaseConversationFragment) fragment).getRecyclerView();
    }

    private void waitForRows(RecyclerView list, java.util.function.BooleanSupplier condition) throws InterruptedException {
        try {
            ImTestSupport.waitFor(condition);
        } catch (AssertionError e) {
            // On timeout, the message lists each row's target id, or the row itself when it is not
            // a conversation, along with the other user's ryId and the stored target ids.
            throw new AssertionError("rows " + ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().stream()
                    .map(r -> r instanceof DisplayConversation ? ((DisplayConversation) r).getTargetId() : String.valueOf(r)).toList()
                    + ", other " + other.ryId + ", stored " + stored().stream().map(Conversation::getTargetId).toList());
        }
    }

    /**
     * Returns the index of the first row whose conversation targets this id, skipping other row
     * types, or -1 when none does. Callers test for at least 0 to check presence, and for exact
     * indexes to check order.
     */
    @SuppressWarnings("unchecked")
    private static int rowOf(RecyclerView list, String targetId) {
        List<Object> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<Object, ?>) list.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof DisplayConversation && targetId.equals(((DisplayConversation) rows.get(i)).getTargetId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The Messages tab as the user sees it on a second visit: the first one looked the unknown
     * sender up (a stranger's conversation is listed by a full load of the list).
     */
    private RecyclerView openTabShowingTheOther() throws Exception {
        // The first visit makes the app look up the unknown sender.
        openMessagesTab();
        // The sender counts as looked up once the relation provider has a local user record for
        // this ryId.
        ImTestSupport.waitFor(() -> ProviderFactory.getInstance().getRelationProvider().findLocalUserBaseByRyId(other.ryId) != null);
        // The second open restarts the app, so the list is built with the sender already known.
        RecyclerView list = openMessagesTab();
        waitForRows(list, () -> rowOf(list, other.ryId) >= 0);
        return list;
    }

    @Test
    public void theMessagesTabListsTheConversations() throws Exception {
        aMessageFromTheOther();
        RecyclerView list = openTabShowingTheOther();
        DisplayConversation row = (DisplayConversation) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter())
                .getData().get(rowOf(list, other.ryId));
        // The row's last message is the text sent in aMessageFromTheOther.
        assertEquals("are you there", ((ImTextBean) row.getMessage().getContent()).content);
        // One message is unread, because the chat was never opened.
        assertEquals(1, row.getUnreadMessageCount());
    }

    @Test
    public void aReloadedListKeepsItsConversationsBelowTheVisitorEntry() throws Exception {
        aMessageFromTheOther();
        // the other user opens my profile, so a visitor entry heads my list
        UserManager.getInstance().setUserInfo(other);
        // Fetching my profile while other is the current user records the visit at the backend.
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/getOtherUserInfo")
                .addParam("slave_id", me.userId).buildSync(UserInfo.class).execute());
        // Switching back makes the app run as me again.
        UserManager.getInstance().setUserInfo(me);
        RecyclerView list = openTabShowingTheOther();
        // Row 0 is read again on every call, because the adapter's data changes as the list
        // reloads.
        java.util.function.Supplier<Object> head = () -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0);
        waitForRows(list, () -> head.get() instanceof VisitorsConversation);
        // The first visitor entry is kept so it can be told apart, by identity, from the one a
        // reload puts back.
        Object entry = head.get();

        // pulled down, the list loads again and the visitor entry is put back at its head
        ((BaseConversationFragment) FragmentManager.findFragment(list)).onRefresh();
        // A different VisitorsConversation object must be at the head, which shows the list was
        // rebuilt rather than left as it was.
        waitForRows(list, () -> head.get() instanceof VisitorsConversation && head.get() != entry);
        // The other's conversation must sit below the head, at an index above 0.
        assertTrue(rowOf(list, other.ryId) > 0);
    }

    @Test
    public void theMessagesTabAsksForStorageWhenItIsNotHeld() throws Exception {
        UserInfo newcomer = ChatTestSupport.user("list-new");
        ChatTestSupport.named(newcomer, "Bo");
        ImTestSupport.connectAs(newcomer);
        Application app = RuntimeEnvironment.getApplication();
        // Denying both storage permissions makes the tab ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // binding the permission library's bridge service gives its binder, as the system does
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
                Robolectric.buildService(BridgeService.class).create().get().onBind(new Intent()));
        openMessagesTab();
        Intent[] asked = new Intent[1];
        // Each poll takes the next started activity until one is the permission library's bridge
        // activity; assigning inside the condition keeps the intent that matched.
        ImTestSupport.waitFor(() -> (asked[0] = shadowOf(app).getNextStartedActivity()) != null
                && BridgeActivity.class.getName().equals(asked[0].getComponent().getClassName()));
        assertEquals(BridgeActivity.class.getName(), asked[0].getComponent().getClassName());
        // The extras are flattened into one string, with String arrays spelled out, so the check
        // does not rely on which key holds the permissions.
        StringBuilder extras = new StringBuilder();
        for (String key : asked[0].getExtras().keySet()) {
            Object value = asked[0].getExtras().get(key);
            extras.append(value instanceof String[] ? java.util.Arrays.toString((String[]) value) : value).append(' ');
        }
        assertTrue(extras.toString(), extras.toString().contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void tappingARowOpensThePrivateChat() throws Exception {
        aMessageFromTheOther();
        RecyclerView list = openTabShowingTheOther();
        // Drains the intents started so far, so the next one read is the one the tap starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start opened before
        }
        ChatTestSupport.row(list, rowOf(list, other.ryId)).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivateConversationActivity.class.getName(), opened.getComponent().getClassName());
        // The chat must be opened for the other user's ryId.
        assertEquals(other.ryId, opened.getStringExtra("targetId"));
    }

    @Test
    public void aConversationIsPinnedAndThenDeletedAfterConfirming() throws Exception {
        aMessageFromTheOther();
        UserInfo third = ChatTestSupport.user("list-third");
        // A third user writes after the other, so this conversation is the newer of the two.
        ChatTestSupport.sendAs(third, me.ryId, "TEXT", new JSONObject().put("content", "newer"));
        // Both conversations must be in the local store before the tab is opened.
        ImTestSupport.waitFor(() -> stored().size() == 2);
        // a first visit to the tab looked both senders up; the next one lists both, newest first
        openMessagesTab();
        ImTestSupport.waitFor(() -> ProviderFactory.getInstance().getRelationProvider().findLocalUserBaseByRyId(other.ryId) != null
                && ProviderFactory.getInstance().getRelationProvider().findLocalUserBaseByRyId(third.ryId) != null);
        RecyclerView list = openMessagesTab();
        // third is at row 0 and other at row 1, newest first.
        waitForRows(list, () -> rowOf(list, third.ryId) == 0 && rowOf(list, other.ryId) == 1);

        // A long press opens a popup menu, whose items this test uses by position: child 2 pins
        // the conversation and child 0 deletes it.
        ChatTestSupport.row(list, 1).performLongClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(2).performClick();
        // Pinning moves other to the top both in the IM store and at row 0 of the list, ahead of
        // the newer third.
        waitForRows(list, () -> other.ryId.equals(stored().get(0).getTargetId()) && rowOf(list, other.ryId) == 0);

        ChatTestSupport.row(list, 0).performLongClick();
        menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
        // Deleting first asks for confirmation in a dialog, and btn_ok confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The conversation must be gone from both the list and the store, leaving only the
        // third's.
        waitForRows(list, () -> rowOf(list, other.ryId) < 0 && stored().size() == 1);
    }

    @Test
    public void theMessageBoxHoldsStrangersAndKeepsThemLive() throws Exception {
        aMessageFromTheOther();
        // The tab is opened first so the sender has been looked up before the box loads.
        openTabShowingTheOther();
        // The box is routed to the way the app does it, and its list sits in the fragment that
        // listOf finds.
        MessageBoxActivity box = ChatTestSupport.open(ChatTestSupport.route("/message/conversation/messagebox"));
        RecyclerView list = listOf(box);
        waitForRows(list, () -> rowOf(list, other.ryId) >= 0);
        ChatTestSupport.sendAs(other, me.ryId, "TEXT", new JSONObject().put("content", "still there?"));
        // The row must change in place to the new text while the box stays open, which shows it
        // follows new messages.
        waitForRows(list, () -> rowOf(list, other.ryId) >= 0 && "still there?".equals(((ImTextBean) ((DisplayConversation)
                ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(rowOf(list, other.ryId)))
                .getMessage().getContent()).content));
    }

    @Test
    public void aMessageArrivingWhileTheTabsAreOpenCountsOnTheMessagesTabUntilTheChatIsRead() throws Exception {
        me = ChatTestSupport.user("badge-me");
        other = ChatTestSupport.user("badge-other");
        ChatTestSupport.named(me, "Ana");
        ImTestSupport.connectAs(me);
        // The tabs are open before any message arrives, so the badge has to update live rather
        // than at start.
        MainFragment main = openTabs();
        // unread_text inside the Messages tab button is the badge.
        TextView badge = main.requireView().findViewById(R.id.tab_messages).findViewById(R.id.unread_text);

        ChatTestSupport.sendAs(other, me.ryId, "TEXT", new JSONObject().put("content", "one"));
        ChatTestSupport.sendAs(other, me.ryId, "TEXT", new JSONObject().put("content", "two"));
        // Two texts give a count of 2, and both the visibility and the text must match.
        ImTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText()));

        // the chat is read, and left
        ChatTestSupport.open(ChatTestSupport.route("/message/conversation/detail").withInt("type", 1).withString("targetId", other.ryId));
        // Closing the chat right after it opens is enough for the count to clear, and the badge
        // then hides with GONE.
        ChatTestSupport.closeOpened();
        ImTestSupport.waitFor(() -> badge.getVisibility() == View.GONE);
    }

    /** The other user creates a group at the backend with a third; the backend recommends it to me. */
    private static long aGroupOfOthers(UserInfo creator, UserInfo with) throws Exception {
        // The current user is swapped to the creator for the request, and the finally block
        // restores it even if the call throws.
        UserInfo before = UserManager.getInstance().getUserInfo();
        UserManager.getInstance().setUserInfo(creator);
        try {
            String made = ImTestSupport.off(() -> (String) RestClient.builder().setUrl("/matche/group/groupApi/createGroup")
                    .addParam("user_ids", new long[]{with.userId}).buildSync(String.class).execute());
            // The response is read as a raw string, with the group id at data.group_info.group_id.
            return new JSONObject(made).getJSONObject("data").getJSONObject("group_info").getLong("group_id");
        } finally {
            UserManager.getInstance().setUserInfo(before);
        }
    }

    @Test
    public void aGroupTheBackendRecommendsIsListedAtTheEndOfTheMessagesAndJoined() throws Exception {
        me = ChatTestSupport.user("rcmd-me");
        other = ChatTestSupport.user("rcmd-other");
        // Two other users make the group before me connects, so me is not a member.
        long groupId = aGroupOfOthers(other, ChatTestSupport.user("rcmd-third"));
        ChatTestSupport.named(me, "Ana");
        ImTestSupport.connectAs(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Waits until the group repository returns a non-null recommendation result, before the
        // tab is opened.
        GroupTestSupport.waitOff(() -> GroupTestSupport.groups().getRecommendGroups(null, false) != null);

        RecyclerView list = openMessagesTab();
        ImTestSupport.waitFor(() -> ChatTestSupport.itemCount(list) > 0);
        // The recommendations sit in the last row of the messages list, which holds its own list,
        // footer_recommend_list.
        RecyclerView groups = ChatTestSupport.row(list, ChatTestSupport.itemCount(list) - 1).findViewById(R.id.footer_recommend_list);
        List<RecommendGroup> shown = ((RecommendGroupAdapter) groups.getAdapter()).getData();
        // shown is the adapter's data list itself, read again on each poll.
        ImTestSupport.waitFor(() -> shown.stream().anyMatch(g -> g.getGroupInfo().getGroupId() == groupId));
        int row = 0;
        // The wait above guarantees the group is in the list, so this loop stops at its index
        // before running off the end.
        while (shown.get(row).getGroupInfo().getGroupId() != groupId) {
            row++;
        }
        ChatTestSupport.row(groups, row).findViewById(R.id.join).performClick();

        // Polls until the group can be found by id, then loads it once more to read its members.
        GroupTestSupport.waitOff(() -> GroupTestSupport.groups().findGroupById(null, groupId, null) != null);
        GroupChatInfo<?> joined = ImTestSupport.off(() -> GroupTestSupport.groups().findGroupById(null, groupId, null));
        // me must be among the members, matched on user id.
        assertTrue(joined.getMembers().stream().anyMatch(m -> ((UserBase) m).getUserId() == me.userId));
    }

    @Test
    public void theRecommendedGroupsCountShowsOnTheMessagesTabUntilTheRecommendationsAreOpened() throws Exception {
        me = ChatTestSupport.user("rcmd-tab-me");
        other = ChatTestSupport.user("rcmd-tab-other");
        UserInfo third = ChatTestSupport.user("rcmd-tab-third");
        ChatTestSupport.named(me, "Ana");
        ImTestSupport.connectAs(me);
        MainFragment main = openTabs();
        // tv_recommend inside the Messages tab button shows the number of recommended groups.
        TextView count = main.requireView().findViewById(R.id.tab_messages).findViewById(R.id.tv_recommend);

        // The group is made after the tabs are open, so the count must appear without a restart.
        aGroupOfOthers(other, third);
        ImTestSupport.waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The shown count is compared with the size of the repository's current recommendation
        // list, not with a fixed number.
        int recommended = ImTestSupport.off(() -> GroupTestSupport.groups().getRecommendGroups(null, false).groups.size());
        assertEquals(String.valueOf(recommended), count.getText().toString());

        // Opening the group chat screen and tapping recommend_group is what must hide the count.
        ChatTestSupport.open(ChatTestSupport.route("/message/group_chat")).findViewById(R.id.recommend_group).performClick();
        ImTestSupport.waitFor(() -> count.getVisibility() == View.GONE);
        // The group chat screen is closed here; the launch is destroyed by the After hook.
        ChatTestSupport.closeOpened();
    }
}
