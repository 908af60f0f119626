/*
 * Checks the check-in dialog end to end. A fresh user and the AppStart config are set up, and
 * seven check-in days are written into TaskFragment's static currentTasks. The dialog is then
 * shown. Its OK button should credit the first day's 5 diamonds at the backend, close the dialog
 * and start TaskRewardActivity for index 0, whose button only finishes it. A popup started for a
 * later index should instead open the task center page and finish.
 */
package vchat.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kevin.core.http.net.RestClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vchat.common.R;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;

/**
 * The seven-day check-in dialog: checking in at the backend stand-in credits the day's diamonds and
 * opens the reward popup, whose button leads on (a later day's: to the task center page).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    @Test
    public void checkInCreditsTheDayAndShowsTheRewardPopup() throws Exception {
        ImTestSupport.start();
        UserManager.getInstance().setUserInfo(ImTestSupport.login("task-" + System.nanoTime()));
        // The config supplies h5.taskCenter, which the expected web URL is built from.
        ConfigManager.getInstance().setConfigInfo(ImTestSupport.off(() -> RestClient.builder()
                .setUrl("/matche/common/commonApi/AppStart").buildSync(ConfigInfo.class).execute()));
        VipManager.Companion.getInstance().invalidate();
        long before = ImTestSupport.off(() -> VipManager.Companion.getInstance().getVip()).getDiamond();
        // The dialog's caller is not in the sources: the seven days are given as that caller would.
        List<TaskCheckContract.TaskInfo> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Only day 0 gets true as the third argument, and every day carries 5 as the last
            // argument, matching the 5 diamonds checked after check-in.
            days.add(new TaskCheckContract.TaskInfo("check_in", i, i == 0, 0, "+5", "Day " + (i + 1), "", "Diamonds", "", 5));
        }
        Field tasks = TaskFragment.class.getDeclaredField("currentTasks");
        tasks.setAccessible(true);
        // Setting with a null target writes the static field, so the dialog finds these days
        // without its usual caller.
        tasks.set(null, new TaskCheckContract.TasksInfo("Daily check-in", "Check in 7 days in a row", days));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        TaskFragment dialog = new TaskFragment();
        dialog.show(host.getSupportFragmentManager(), "task");
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Daily check-in", ((TextView) dialog.requireView().findViewById(R.id.dialog_title)).getText().toString());
        dialog.requireView().findViewById(R.id.btn_ok).performClick();

        // A one-slot array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent from the queue, so it must be kept on the read that finds it.
        Intent[] started = new Intent[1];
        ImTestSupport.waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(TaskRewardActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(0, started[0].getIntExtra("index", -1));
        assertTrue(!dialog.isAdded());
        VipManager.Companion.getInstance().invalidate();
        // Re-read after invalidating, so a balance of 20 before must now be 25.
        assertEquals(before + 5, (long) ImTestSupport.off(() -> VipManager.Companion.getInstance().getVip()).getDiamond());

        TaskRewardActivity popup = Robolectric.buildActivity(TaskRewardActivity.class, started[0]).setup().get();
        assertEquals("Diamonds", ((TextView) popup.findViewById(R.id.first_title)).getText().toString());
        popup.findViewById(R.id.action_btn).performClick();
        assertTrue(popup.isFinishing());

        // a later day's popup leads to the task center page
        TaskRewardActivity.start(host, "Diamonds", "", 3, null);
        // Index 3 stands for a later day; this popup's button must open WebActivity at
        // taskCenter?from=2 and finish the popup.
        popup = Robolectric.buildActivity(TaskRewardActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        popup.findViewById(R.id.action_btn).performClick();
        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.taskCenter + "?from=2",
                next.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL));
        assertTrue(popup.isFinishing());
    }
}
