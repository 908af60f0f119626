/*
 * Starts the app under Robolectric through the launcher activity and checks where each case lands.
 * A logged-out user goes to the login screen. A logged-in user sees the splash fragment and then
 * the main tabs, and each tab switch is checked. The open ad is shown only from a user's second
 * launch. An app link opens the tabs and records a referrer, and a tapped notification route then
 * opens a private conversation. The backend is started once before the class, and the launcher
 * each test opens is torn down after it.
 */
package vchat.faceme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.kevin.core.http.net.RestClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import java.util.Arrays;
import java.util.List;

import vchat.account.login.view.LoginActivity;
import vchat.common.ad.openad.OpenAdTestSupport;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.entity.NotifyData;
import vchat.common.manager.SchemeManager;
import vchat.common.manager.UserManager;
import vchat.common.perferrer.GoogleReferrerManager;
import vchat.common.receiver.HellowMessageReceiver;
import vchat.contacts.recommended.TagRcmdBaseFragment;
import vchat.faceme.application.MyApplication;
import vchat.faceme.message.view.activity.PrivateConversationActivity;
import vchat.faceme.message.view.fragment.ConversationListFragment;
import vchat.faceme.view.MainFragment;

/**
 * The program's start: MyApplication from the manifest, then the launcher activity. It also is
 * README's start command: it prints the texts of each screen it reaches and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    /**
     * An explicit MAIN/LAUNCHER intent aimed at LaunchActivity, the same shape a home screen
     * sends.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
    }

    /**
     * The current test's launcher controller, kept for the After method; it is null when a test
     * has already closed the launcher itself.
     */
    private ActivityController<LaunchActivity> launch;

    @After
    public void closeLauncher() {
        // a launcher left open would take the next launch's intent as a second instance
        if (launch != null) {
            launch.pause().stop().destroy();
        }
    }

    @BeforeClass
    public static void backend() throws Exception {
        // Called only for its side effect of getting the backend listening at the configured
        // address before any test runs.
        TestBackend.url();
    }

    @Test
    public void aNewInstallGoesToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // Logging out first makes this run behave as a fresh install, whatever an earlier test
        // left behind.
        UserManager.getInstance().logout();

        launch = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();

        assertTrue(launch.get().isFinishing());
        // getNextStartedActivity removes the intent it returns, so it is read once and reused.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records the start without launching anything, so the login screen is built
        // from the captured intent.
        Screens.show(Robolectric.buildActivity(LoginActivity.class, next).setup().get(), "login");
    }

    /**
     * Logs in at the backend and stores the user. It then sets the nickname at the backend through
     * a worker and mirrors it on the local copy, so the backend and UserManager agree on the name.
     */
    private static void loggedIn(String account) throws Exception {
        UserInfo user = ImTestSupport.login(account);
        UserManager.getInstance().setUserInfo(user);
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("nickname", "Ana").buildSync(Object.class).execute());
        // The local copy changes only after the backend call has returned. It is then stored again
        // so UserManager holds the new nickname.
        user.nickname = "Ana";
        UserManager.getInstance().setUserInfo(user);
    }

    @Test
    public void aLoggedInUserSeesTheSplashThenTheTabs() throws Exception {
        loggedIn("fb-start");

        // the splash stays for a few seconds from its start in create
        launch = Robolectric.buildActivity(LaunchActivity.class, launcher()).create().start();
        LaunchActivity activity = launch.get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("launch"));
        Screens.show(activity, "splash");
        launch.resume().visible();

        // Polls until the main fragment is attached under its tag; by then the launch fragment
        // must be gone.
        ImTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("main") != null);
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("launch"));
        // the tab bar comes after the Home tab's pages
        List<String> texts = Screens.show(activity, "main");
        // Comparing only the last five entries leaves the Home pages' texts out of the check.
        assertEquals(Arrays.asList("Home", "Match", "Recommend", "Messages", "Me"), texts.subList(texts.size() - 5, texts.size()));

        // the conversation list asks for storage, which this user has granted
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The click is expected to put a ConversationListFragment under TAG_MESSAGES in the child
        // fragment manager, visible, with the tab marked selected.
        main.requireView().findViewById(R.id.tab_messages).performClick();
        Fragment messages = main.getChildFragmentManager().findFragmentByTag(MainFragment.TAG_MESSAGES);
        assertTrue(messages instanceof ConversationListFragment);
        assertTrue(messages.isVisible() && main.requireView().findViewById(R.id.tab_messages).isSelected());
        Screens.show(activity, "messages");

        main.requireView().findViewById(R.id.tab_recommend).performClick();
        assertTrue(main.getChildFragmentManager().findFragmentByTag(MainFragment.TAG_RECOMMEND) instanceof TagRcmdBaseFragment);
        Screens.show(activity, "recommend");
        main.requireView().findViewById(R.id.tab_me).performClick();
        assertTrue(main.getChildFragmentManager().findFragmentByTag(MainFragment.TAG_ME).isVisible());
        // The messages fragment found earlier must no longer be visible once the Me tab is shown.
        assertFalse(messages.isVisible());
        Screens.show(activity, "me");
    }

    @Test
    public void aUsersFirstLaunchShowsNoOpenAdAndTheNextShowsTheLoadedOne() throws Exception {
        loggedIn("fb-first-launch");
        // One ShownAd counts ads shown across both launches.
        OpenAdTestSupport.ShownAd ad = new OpenAdTestSupport.ShownAd();
        // Each pass loads an ad before launching, and the count after pass n must equal n. So
        // launch 0 shows none and launch 1 shows exactly one.
        for (int launchNo = 0; launchNo < 2; launchNo++) {
            OpenAdTestSupport.load(ad);
            launch = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();
            LaunchActivity activity = launch.get();
            // the tabs are up once the Home tab's pages are
            ImTestSupport.waitFor(() -> activity.findViewById(R.id.viewpagertab) != null);
            assertEquals(launchNo, ad.shown);
            // Torn down inside the loop and set to null, so the next pass starts a fresh instance
            // and the After method does not destroy it twice.
            launch.pause().stop().destroy();
            launch = null;
        }
    }

    @Test
    public void anAppLinkOpensTheTabsAndATappedRouteOpensFromThere() throws Exception {
        loggedIn("fb-link");
        Application app = RuntimeEnvironment.getApplication();
        // The link carries userId 42 and activeId 7, which the referrer check below expects as
        // active__42__7.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://app.example/mainpage?userId=42&activeId=7"));
        // Resolving through the package manager checks that the manifest's intent filters send
        // this link to LaunchActivity.
        assertEquals(LaunchActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        launch = Robolectric.buildActivity(LaunchActivity.class, link).setup();
        assertNotNull(launch.get().getSupportFragmentManager().findFragmentByTag("main"));
        assertEquals("active__42__7", GoogleReferrerManager.getInstance().getReferrer());

        // A notification payload with type 4, id n1 and a private conversation route for target
        // ry7.
        NotifyData tapped = new NotifyData();
        tapped.setType(4);
        tapped.setNtfyId("n1");
        tapped.setRoute(SchemeManager.getInstance().privateConversationUrl("ry7"));
        // The broadcast is addressed to the receiver class explicitly, with the payload under
        // MESSAGE_RECEIVE_DATA.
        app.sendBroadcast(new Intent(HellowMessageReceiver.notifyClickAction).setClass(app, HellowMessageReceiver.class)
                .putExtra("MESSAGE_RECEIVE_DATA", tapped));
        // Idling the main looper delivers the broadcast and lets the receiver act before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(launch.get()).getNextStartedActivity();
        assertEquals("ry7", opened.getData().getQueryParameter("targetId"));
        // Checked by resolving the intent, so an implicit intent whose data the manifest routes to
        // PrivateConversationActivity passes.
        assertEquals(PrivateConversationActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }
}
