/*
 * Covers the group list flow and the interest dialog. The first test opens the group list by its
 * route, goes on to interest choice and then to the recommended groups, joins a group another user
 * created, and checks both the row's label and the stored membership. GroupTestSupport registers
 * the users, creates the group and opens each screen that the previous screen started. The second
 * test shows the interest dialog on a bare activity and closes it with skip.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vchat.common.entity.response.RecommendGroup;
import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImTestSupport;
import vchat.common.model.GroupChatInfo;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.RecommendGroupAdapter;
import vchat.faceme.message.widget.GroupInterestDialog;
import vchat.group.chat.view.GroupTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    @Test
    public void choosesInterestsThenJoinsARecommendedGroup() throws Exception {
        // The first user creates the group; the user registered last is the one whose id the
        // membership check looks for after the join.
        UserInfo member = GroupTestSupport.user("grp-rcmd-m");
        GroupTestSupport.user("grp-rcmd-o");
        GroupChatInfo<?> group = GroupTestSupport.createGroup(member);
        UserInfo me = GroupTestSupport.user("grp-rcmd-me");

        ARouter.getInstance().build("/message/group_chat").navigation();
        GroupChatActivity groups = GroupTestSupport.open(GroupChatActivity.class);
        groups.findViewById(R.id.recommend_group).performClick();
        // Tapping the recommend entry is expected to hide the unread badge; the test waits for
        // that before it follows the started interest screen.
        ImTestSupport.waitFor(() -> groups.unreadTextView.getVisibility() == View.INVISIBLE);

        InterestActivity interests = GroupTestSupport.openFrom(groups, InterestActivity.class);
        // The screen shows five interest chips, and the test expects three selected ids after it
        // taps the first four.
        assertEquals(5, interests.flowLayout.getChildCount());
        for (int i = 0; i < 4; i++) {
            interests.flowLayout.getChildAt(i).performClick();
        }
        assertEquals(3, interests.getSelectedIds().length);
        interests.done.performClick();
        assertTrue(interests.isFinishing());

        GroupRecommendActivity recommended = GroupTestSupport.openFrom(interests, GroupRecommendActivity.class);
        RecyclerView list = recommended.recyclerView;
        List<RecommendGroup> shown = ((RecommendGroupAdapter) list.getAdapter()).getData();
        // shown is the adapter's own data list, so the wait sees the rows once the recommendation
        // load fills it.
        ImTestSupport.waitFor(() -> !shown.isEmpty());
        // indexOf returns -1 when the created group is not listed, so the item lookup that follows
        // would fail.
        int row = indexOf(shown, group);
        TextView join = GroupTestSupport.item(list, row).findViewById(R.id.join);
        assertEquals("Join", join.getText().toString());
        join.performClick();

        // The wait is on the row's isIn field, and then the row is laid out again to read its
        // changed label.
        ImTestSupport.waitFor(() -> shown.get(row).getIsIn() == 1);
        assertEquals("Joined", ((TextView) GroupTestSupport.item(list, row).findViewById(R.id.join)).getText().toString());
        // The stored group is read off the main thread; the loop ORs together one id comparison
        // for each member.
        GroupChatInfo<?> joined = ImTestSupport.off(() -> GroupTestSupport.groups().findGroupById(null, group.getGroupId(), null));
        boolean in = false;
        for (Object m : joined.getMembers()) {
            in |= ((UserBase) m).getUserId() == me.userId;
        }
        assertTrue(in);
    }

    @Test
    public void theInterestDialogOpensOnAnActivityAndSkipClosesIt() {
        // A bare Activity hosts the dialog, so no screen of the program takes part.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GroupInterestDialog dialog = new GroupInterestDialog(activity) {};
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.flow_layout).getVisibility());

        dialog.findViewById(R.id.skip).performClick();
        // Draining the main looper runs anything the skip tap queued before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /**
     * Linear search by group id over the shown rows; -1 when absent.
     */
    private static int indexOf(List<RecommendGroup> shown, GroupChatInfo<?> group) {
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getGroupInfo().getGroupId() == group.getGroupId()) {
                return i;
            }
        }
        return -1;
    }
}
