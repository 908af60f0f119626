/*
 * Exercises HomeDataFetcher directly with a per-user StorageContext, and NewbieFragment and
 * MainContentFragment hosted by HomeListsTest.show. The quota test fetches page one five times,
 * saving each page as the cache, until canShowNewbie turns false. It then checks the cached page,
 * an empty page two, and a count held at 5, and that one reward allows one more request, which
 * uses the reward up. The refresh test reads the "newbie" day count before and after
 * SmartRefreshLayout.autoRefresh calls. Storage and counter calls go through ImTestSupport.off.
 */
package vchat.contacts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.List;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.ad.reward.RewardAdHandle;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.DayCountManager;
import vchat.common.manager.RewardManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.StorageProvider;
import vchat.common.web.view.WebActivity;
import vchat.contacts.R;
import vchat.faceme.message.ChatTestSupport;

/**
 * Rules the Home tab rests on: the Newbie list's daily refresh quota (the server's limit, then the
 * cached first page and no further pages, until a rewarded refresh unlocks one more request), and
 * the lucky-game entry opening the lottery while free gems are left.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * Returns the first item's user id; it throws on an empty list, so it only suits non-empty
     * pages.
     */
    private static long firstUserId(List<MainChildContract.Item> items) {
        return items.get(0).getUserItem().getUser().getUserId();
    }

    /**
     * Wraps the checked exception from off in an unchecked one, so the count can be read inside
     * waitFor lambdas.
     */
    private static int newbieCount(StorageContext storage) {
        try {
            return ImTestSupport.off(() -> DayCountManager.Companion.getInstance().getCount("newbie", storage));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void pastTheDailyLimitNewbieShowsTheCachedPageUntilARewardUnlocksARefresh() throws Exception {
        ChatTestSupport.user("quota-other");
        UserInfo me = ChatTestSupport.user("quota-me");
        UserManager.getInstance().setUserInfo(me);
        // Storage scoped to this user's id, shared by the fetcher, DayCountManager and
        // RewardManager below.
        StorageContext storage = ImTestSupport.off(() -> StorageProvider.getInstance().contextFor(me.userId));
        HomeDataFetcher fetcher = new HomeDataFetcher();

        List<MainChildContract.Item> last = null;
        // Five allowed requests: canShowNewbie is true before each one, and each page-one result
        // is saved so fetches past the limit have a cache to return.
        for (int i = 0; i < 5; i++) {
            assertTrue(ImTestSupport.off(() -> fetcher.canShowNewbie(storage)));
            last = ImTestSupport.off(() -> fetcher.fetchNewbieItems(1, storage));
            // Copied into an effectively final local so the lambda can capture it.
            List<MainChildContract.Item> shown = last;
            ImTestSupport.off(() -> {
                fetcher.saveNewbieCache(shown, storage);
                return null;
            });
        }
        assertFalse(ImTestSupport.off(() -> fetcher.canShowNewbie(storage)));

        // Past the limit, page one comes from the cache: its first user matches the last saved
        // page, and page two is empty.
        List<MainChildContract.Item> cached = ImTestSupport.off(() -> fetcher.fetchNewbieItems(1, storage));
        assertEquals(firstUserId(last), firstUserId(cached));
        assertTrue(ImTestSupport.off(() -> fetcher.fetchNewbieItems(2, storage)).isEmpty());
        // Neither the cached fetch nor the empty page two raised the count, which stays at 5.
        assertEquals(5, (int) ImTestSupport.off(() -> DayCountManager.Companion.getInstance().getCount("newbie", storage)));

        ImTestSupport.off(() -> {
            // One reward for "newbie" allows one more request; the page-two fetch uses it, raising
            // the day count to 6 and taking the reward count back to 0.
            RewardManager.getInstance().add("newbie", 1, storage, false);
            return null;
        });
        assertTrue(ImTestSupport.off(() -> fetcher.canShowNewbie(storage)));
        ImTestSupport.off(() -> fetcher.fetchNewbieItems(2, storage));
        assertEquals(6, (int) ImTestSupport.off(() -> DayCountManager.Companion.getInstance().getCount("newbie", storage)));
        assertEquals(0, (int) ImTestSupport.off(() -> RewardManager.getInstance().getCount("newbie", storage)));
    }

    @Test
    public void eachRefreshOfTheNewbieListCountsTowardsTheDailyQuota() throws Exception {
        ChatTestSupport.user("refresh-other");
        UserInfo me = ChatTestSupport.user("refresh-me");
        UserManager.getInstance().setUserInfo(me);
        StorageContext storage = ImTestSupport.off(() -> StorageProvider.getInstance().contextFor(me.userId));
        NewbieFragment newbie = HomeListsTest.show(new NewbieFragment());
        ImTestSupport.waitFor(() -> HomeListsTest.rows(newbie) > 0);
        SmartRefreshLayout refresh = newbie.requireView().findViewById(R.id.refreshlayout);

        // a refresh the layout accepts reaches the list's listener (a call during a refresh is turned down)
        int first = newbieCount(storage);
        int accepted = 0;
        for (int i = 0; i < 3; i++) {
            accepted += refresh.autoRefresh() ? 1 : 0;
        }
        // Expected count after the burst: one increment for each call autoRefresh accepted,
        // counted from the value read before it.
        int once = first + accepted;
        ImTestSupport.waitFor(() -> newbieCount(storage) == once);
        // Retries autoRefresh until it is accepted, which needs the earlier refresh to have ended;
        // that single refresh adds exactly one to the count.
        ImTestSupport.waitFor(refresh::autoRefresh);
        ImTestSupport.waitFor(() -> newbieCount(storage) == once + 1);
    }

    @Test
    public void theLuckyGameEntryOpensTheLotteryWhileFreeGemsAreLeft() throws Exception {
        UserInfo me = ChatTestSupport.user("lucky-gems");
        UserManager.getInstance().setUserInfo(me);
        // The free count is set before the fragment is shown, so it is already in place when the
        // icon's listener is attached.
        RewardAdHandle.getInstance().setFreeLeftCount(1);
        MainContentFragment home = HomeListsTest.show(new MainContentFragment());
        // Each condition guards the next lookup: the view, then the icon, then its listener.
        ImTestSupport.waitFor(() -> home.getView() != null && home.requireView().findViewById(R.id.luckygame_icon) != null
                && home.requireView().findViewById(R.id.luckygame_icon).hasOnClickListeners());

        home.requireView().findViewById(R.id.luckygame_icon).performClick();
        Intent opened = shadowOf(home.requireActivity()).getNextStartedActivity();
        // The lottery opens in WebActivity; the URL it loads is not checked here.
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
    }
}
