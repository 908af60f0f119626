package vchat.contacts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.FileDownloaderTestSupport;
import vchat.common.manager.UserManager;
import vchat.contacts.R;
import vchat.contacts.lure.LureDialog;
import vchat.contacts.match.GameCenterActivity;
import vchat.faceme.message.ChatTestSupport;

/**
 * The Home tab's frame (MainContentFragment) against the backend stand-in: its Newbie and Nearby
 * pages and the lucky-game entry, and the time-limited offer whose icon opens the lure dialog
 * with its product once the cover videos are downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {

    private static MainContentFragment home() throws Exception {
        ChatTestSupport.user("home-frame-online");
        UserInfo me = ChatTestSupport.user("home-frame-me");
        UserManager.getInstance().setUserInfo(me);
        MainContentFragment home = HomeListsTest.show(new MainContentFragment());
        ImTestSupport.waitFor(() -> home.getView() != null && home.requireView().findViewById(R.id.viewpager) != null);
        return home;
    }

    @Test
    public void newbieAndNearbyPagesAndTheLuckyGameEntry() throws Exception {
        MainContentFragment home = home();
        ViewPager pager = home.requireView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Newbie", pager.getAdapter().getPageTitle(0).toString());

        View lucky = home.requireView().findViewById(R.id.luckygame_icon);
        ImTestSupport.waitFor(lucky::hasOnClickListeners);
        lucky.performClick();
        Intent opened = shadowOf(home.requireActivity()).getNextStartedActivity();
        assertEquals(GameCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("109", opened.getStringExtra("from"));
    }

    @Test
    public void theOfferIconOpensTheLureDialog() throws Exception {
        FileDownloaderTestSupport.bindDownloadService(ImTestSupport.start());
        MainContentFragment home = home();
        View offer = home.requireView().findViewById(R.id.home_vip_limited);
        ImTestSupport.waitFor(() -> offer.getVisibility() == View.VISIBLE);
        offer.performClick();

        LureDialog[] dialog = new LureDialog[1];
        ImTestSupport.waitFor(() -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof LureDialog && f.getView() != null) {
                    dialog[0] = (LureDialog) f;
                }
            }
            return dialog[0] != null;
        });
        CharSequence product = ((android.widget.TextView) dialog[0].requireView().findViewById(R.id.product_info)).getText();
        assertTrue(product.length() > 0);
    }
}
