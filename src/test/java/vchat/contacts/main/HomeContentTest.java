/*
 * Tests MainContentFragment hosted by HomeListsTest.show, and one LureDialog shown on its own. The
 * home helper creates an extra user, sets the current user, and waits for the view pager before
 * any test reads it. The offer test binds the download service first, then finds the LureDialog
 * among the fragment's child fragments once its view exists. The wheel test reads the hidden
 * AnimationHandler's callback list by reflection before and after showWheel, so the new animator
 * can be picked out and watched for a cancel on dismiss.
 */
package vchat.contacts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.LureInfo;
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
 * with its product once the cover videos are downloaded; the dialog's lucky-wheel pulse stops
 * once the dialog is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {

    /**
     * Two users are created and only the second becomes the current user; the pager is looked up
     * inside the wait, so returning means the fragment's layout is in place.
     */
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
        // Two pages with Newbie first; the second page's title is not checked here.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Newbie", pager.getAdapter().getPageTitle(0).toString());

        View lucky = home.requireView().findViewById(R.id.luckygame_icon);
        // The icon's click listener may be attached after the view exists, so the test waits for
        // it before clicking.
        ImTestSupport.waitFor(lucky::hasOnClickListeners);
        lucky.performClick();
        Intent opened = shadowOf(home.requireActivity()).getNextStartedActivity();
        assertEquals(GameCenterActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent carries "109" under "from", the same value GameCenterTest routes
        // with.
        assertEquals("109", opened.getStringExtra("from"));
    }

    @Test
    public void theOfferIconOpensTheLureDialog() throws Exception {
        // bindDownloadService takes what start returns, and runs before the fragment is created.
        FileDownloaderTestSupport.bindDownloadService(ImTestSupport.start());
        MainContentFragment home = home();
        View offer = home.requireView().findViewById(R.id.home_vip_limited);
        ImTestSupport.waitFor(() -> offer.getVisibility() == View.VISIBLE);
        offer.performClick();

        // One-element array so the lambda can hand the dialog out; the loop keeps the last
        // LureDialog whose view exists, and the wait ends once one is found.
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
        // Non-empty product text shows the dialog was filled from the offer.
        assertTrue(product.length() > 0);
    }

    /** The animators running on this thread, as the (hidden) AnimationHandler holds them. */
    private static List<Object> animations() throws Exception {
        // AnimationHandler is not public API, so its class, its mAnimationCallbacks field and
        // getInstance are reached by reflection; the list is copied so a later snapshot can be
        // compared with this one.
        Class<?> handler = Class.forName("android.animation.AnimationHandler");
        Field callbacks = handler.getDeclaredField("mAnimationCallbacks");
        callbacks.setAccessible(true);
        return new ArrayList<>((List<?>) callbacks.get(handler.getMethod("getInstance").invoke(null)));
    }

    @Test
    public void theLuckyWheelStopsPulsingOnceTheDialogIsGone() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LureDialog dialog = new LureDialog(new LureInfo());
        dialog.showNow(host.getSupportFragmentManager(), "lure");
        // Snapshot taken before showWheel; the one callback absent from it is the wheel's pulse.
        List<Object> before = animations();
        dialog.showWheel();
        // findFirst().get() throws if showWheel added no callback, and the cast expects that
        // callback to be a ValueAnimator.
        ValueAnimator wheel = (ValueAnimator) animations().stream().filter(a -> !before.contains(a)).findFirst().get();
        boolean[] cancelled = new boolean[1];
        wheel.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled[0] = true;
            }
        });
        dialog.dismiss();
        // executePendingTransactions runs the dismissal at once, and idling the main looper runs
        // what it posts, so the cancel listener has fired before the assert.
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // cancelled, as on a device its endless pulse would never end (Robolectric ends it after one repeat)
        assertTrue(cancelled[0]);
    }
}
