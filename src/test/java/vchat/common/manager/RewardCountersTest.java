/*
 * Checks the per-user counters kept in local storage: the daily count per key, which starts at
 * zero and goes up by one on each increment, and the reward count, which add raises or lowers and
 * consume lowers by one, never going below zero. A logged-in user is set first, and every check
 * reads and writes that user's storage context, so the counts of other users or earlier runs don't
 * mix in.
 */
package vchat.common.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.StorageProvider;

/**
 * The local counters behind the home lists' quotas: today's count per model, and the rewarded
 * refreshes that the IM notice adds and each use takes (never below zero).
 */
@RunWith(RobolectricTestRunner.class)
public class RewardCountersTest {

    @Test
    public void dayCountsAndRewardCountsKeepTheirRules() throws Exception {
        ImTestSupport.start();
        // The nanoTime suffix gives a login name no earlier run used, so this user's storage holds
        // no counts yet, which the first assertion at zero relies on.
        UserInfo me = ImTestSupport.login("counters-" + System.nanoTime());
        UserManager.getInstance().setUserInfo(me);
        StorageContext storage = StorageProvider.Companion.getInstance().contextFor(me.userId);

        ImTestSupport.off(() -> {
            // Increment returns the new count, so the same key reads 0, then 1, then 2.
            assertEquals(0, DayCountManager.Companion.getInstance().getCount("newbie_get", storage));
            assertEquals(1, DayCountManager.Companion.getInstance().incrementCount("newbie_get", storage));
            assertEquals(2, DayCountManager.Companion.getInstance().incrementCount("newbie_get", storage));
            // A key that only shares a prefix with "newbie_get" keeps its own count, still 0.
            assertEquals(0, DayCountManager.Companion.getInstance().getCount("newbie_get_user", storage));

            RewardManager reward = RewardManager.getInstance();
            // Worked trace for "nearby": add 2 gives 2, consume gives 1; adding -5 would give -4
            // but is held at 0; a consume at 0 stays 0.
            reward.add("nearby", 2, storage, false);
            reward.consume("nearby", storage, false);
            assertEquals(1, reward.getCount("nearby", storage));
            reward.add("nearby", -5, storage, false);
            assertEquals(0, reward.getCount("nearby", storage));
            reward.consume("nearby", storage, false);
            assertEquals(0, reward.getCount("nearby", storage));
            // A key that was never added to reads 0.
            assertEquals(0, reward.getCount("newbie", storage));
            return null;
        });
    }
}
