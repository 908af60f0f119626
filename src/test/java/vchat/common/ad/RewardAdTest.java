/*
 * Covers the not-enough-diamonds screen, rewarded ads that grant diamonds, and the guide shown
 * after a game-center reward. setUp logs in a user, loads the app config from the backend and
 * fetches ads, waiting until both AdManager and RewardAdManager hold their lists; the tests share
 * these singletons and set the RewardAdHandle free count they need themselves. Diamonds are read
 * back from VipManager after dropping its cached value, and started screens are caught by polling
 * the host's shadow in waitForStarted.
 */
package vchat.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kevin.core.http.net.RestClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import vchat.common.R;
import vchat.common.ad.reward.RewardAdHandle;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.entity.GotRewardBean;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;

/**
 * The "not enough diamonds" screen with its no-ad path, and the diamonds the backend grants after a
 * rewarded ad until the day's quota is used up. The ad SDKs answer no load here, so a rewarded ad
 * ends in no ad at its load timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    /**
     * Set in setUp from ImTestSupport.start and used for string lookups in the asserts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ImTestSupport.start();
        // The nanoTime suffix makes the login name differ from test to test.
        UserInfo me = ImTestSupport.login("ad-" + System.nanoTime());
        UserManager.getInstance().setUserInfo(me);
        // The AppStart config supplies the h5 recharge and lottery addresses the tests compare
        // against.
        ConfigManager.getInstance().setConfigInfo(ImTestSupport.off(() -> RestClient.builder()
                .setUrl("/matche/common/commonApi/AppStart").buildSync(ConfigInfo.class).execute()));
        AdManager.getInstance().fetchAds();
        // the list an earlier test left would end the wait before this fetch answers, and its late
        // answer (a fresh ad pool) drops a reward request already waiting
        RewardAdManager.getInstance().setAdItems(null);
        AdManager.getInstance().fetchNewAds();
        // Both must hold: AdManager has ads, and RewardAdManager has its list again after the null
        // set above.
        ImTestSupport.waitFor(() -> AdManager.getInstance().hasAds()
                && ReflectionHelpers.getField(RewardAdManager.getInstance(), "adItems") != null);
    }

    private long diamonds() throws Exception {
        // Invalidating drops the cached vip, so getVip asks the backend for the current diamond
        // count.
        VipManager.Companion.getInstance().invalidate();
        return ImTestSupport.off(() -> VipManager.Companion.getInstance().getVip()).getDiamond();
    }

    @Test
    public void notEnoughDiamondsScreenOffersRechargeAndReportsThatNoAdCame() throws Exception {
        // Three free ads left, so the free-ad path is offered.
        RewardAdHandle.getInstance().setFreeLeftCount(3);
        assertTrue(AdManager.getInstance().isAdEnabled(1));
        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdDialogActivity.launch(chat);
        AdDialogActivity screen = Robolectric.buildActivity(AdDialogActivity.class, shadowOf(chat).getNextStartedActivity())
                .setup().get();
        assertEquals(app.getString(R.string.insufficient), ((TextView) screen.findViewById(R.id.dialog_title)).getText().toString());

        // The free-ad tap asks for a rewarded ad.
        screen.findViewById(R.id.ad_getfreeview).performClick();
        // the screen's preload runs the load list through the ad SDKs: the request waits for them
        assertNull(ShadowToast.getTextOfLatestToast());
        // After the load timeout with no ad, the video-failed toast shows and the screen stays
        // open.
        ImTestSupport.waitFor(() -> app.getString(R.string.video_flied).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // Recharge opens WebActivity on the config's recharge address with from=1 appended.
        screen.findViewById(R.id.btn_ok).performClick();
        Intent recharge = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.recharge + "?from=1",
                recharge.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL));
    }

    @Test
    public void firstOpenOffersOnlyRechargeLaterOpensAlsoTheFreeAdAndTheGames() throws Exception {
        // The same class is built twice in one test: the first screen hides the free ad and the
        // cancel button, the second shows them, so the choice depends on earlier opens in this
        // process.
        AdDialogActivity first = Robolectric.buildActivity(AdDialogActivity.class).setup().get();
        assertEquals(View.GONE, first.findViewById(R.id.ad_getfreeview).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.btn_cancel).getVisibility());

        AdDialogActivity later = Robolectric.buildActivity(AdDialogActivity.class).setup().get();
        assertEquals(View.VISIBLE, later.findViewById(R.id.ad_getfreeview).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.btn_cancel).getVisibility());
        // On later opens the cancel button becomes the games button and the ok button reads as
        // charge.
        assertEquals(app.getString(R.string.play_games_get_more),
                ((TextView) later.findViewById(R.id.btn_cancel).findViewById(R.id.btn_text)).getText().toString());
        assertEquals(app.getString(R.string.charge),
                ((TextView) later.findViewById(R.id.btn_ok).findViewById(R.id.btn_text)).getText().toString());
    }

    @Test
    public void rewardedAdsGrantDiamondsUntilTheDailyQuotaIsUsedUp() throws Exception {
        AdDialogActivity host = Robolectric.buildActivity(AdDialogActivity.class).setup().get();
        // Five free ads: the three rewards below bring the count to 4, 3 and 2.
        RewardAdHandle.getInstance().setFreeLeftCount(5);
        long before = diamonds();

        for (int i = 1; i <= 3; i++) {
            // Each request carries its own id, reward-1 to reward-3.
            RewardAdHandle.getInstance().requestReward(host, 1, "reward-" + i);
            Intent got = waitForStarted(host);
            assertEquals(GotRewardActivity.class.getName(), got.getComponent().getClassName());
            assertEquals("+5 diamonds", ((GotRewardBean) got.getParcelableExtra("got_reward")).getShow_message());
            assertEquals(5 - i, RewardAdHandle.getInstance().getFreeLeftCount());
        }
        // Three rewards of 5 diamonds each add 15.
        assertEquals(before + 15, diamonds());

        RewardAdHandle.getInstance().requestReward(host, 1, "reward-4");
        // After the fourth request the count falls to 0 rather than 1 and no diamonds are added,
        // so no fourth reward was granted.
        ImTestSupport.waitFor(() -> RewardAdHandle.getInstance().getFreeLeftCount() == 0);
        assertFalse(RewardAdHandle.getInstance().hasFreeLeft());
        assertEquals(before + 15, diamonds());
    }

    @Test
    public void afterAGameCenterRewardTheGuideCountsDownThenOffersAnotherAdOrTheLottery() throws Exception {
        AdDialogActivity host = Robolectric.buildActivity(AdDialogActivity.class).setup().get();
        // Source 60 is a game-center request; the guide it starts carries source 61.
        RewardAdHandle.getInstance().requestReward(host, 60, "game-1");
        Intent guide = waitForStarted(host);
        assertEquals(AdGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(61, guide.getIntExtra("ad_video_from", 0));
        // left_ad_times passes on the handle's remaining game-center count.
        assertEquals(RewardAdHandle.getInstance().getGameCenterRemaining(), guide.getIntExtra("left_ad_times", 0));
        assertTrue(guide.getBooleanExtra("ad_isshow_btn", false));

        AdGuideActivity screen = Robolectric.buildActivity(AdGuideActivity.class, guide).setup().get();
        View next = screen.findViewById(R.id.getfree_view);
        // The next button shows only after the guide's countdown, so the test waits for it before
        // tapping.
        ImTestSupport.waitFor(() -> next.getVisibility() == View.VISIBLE);
        next.performClick();
        // Tapping next asks for another ad, and the diamond-coming toast shows.
        ImTestSupport.waitFor(() -> app.getString(R.string.diamond_coming).equals(ShadowToast.getTextOfLatestToast()));

        // A guide with no ad times left offers the lottery instead, opened with from=101.
        AdGuideActivity last = Robolectric.buildActivity(AdGuideActivity.class, new Intent(app, AdGuideActivity.class)
                .putExtra("ad_video_from", 61).putExtra("left_ad_times", 0)).setup().get();
        View lottery = last.findViewById(R.id.getfree_view);
        ImTestSupport.waitFor(() -> lottery.getVisibility() == View.VISIBLE);
        lottery.performClick();
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.lottery + "?from=101",
                shadowOf(last).getNextStartedActivity().getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL));
    }

    /**
     * Polls getNextStartedActivity until an intent appears; each call takes the intent off the
     * list, so the one found is kept in a one-element array, as the lambda cannot assign a local
     * variable.
     */
    private static Intent waitForStarted(AdDialogActivity host) throws InterruptedException {
        Intent[] started = new Intent[1];
        ImTestSupport.waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return started[0];
    }
}
