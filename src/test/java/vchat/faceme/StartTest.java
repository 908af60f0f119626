package vchat.faceme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.kevin.core.http.net.RestClient;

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

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.faceme.application.MyApplication;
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

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
    }

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.url();
    }

    @Test
    public void aNewInstallGoesToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        UserManager.getInstance().logout();

        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();

        assertTrue(launch.get().isFinishing());
        launch.pause().stop().destroy();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("vchat.account.login.view.LoginActivity", next.getComponent().getClassName());
        Screens.show(Robolectric.buildActivity(Activity.class, next).setup().get(), "login");
    }

    @Test
    public void aLoggedInUserSeesTheSplashThenTheTabs() throws Exception {
        UserInfo user = ImTestSupport.login("fb-start");
        UserManager.getInstance().setUserInfo(user);
        ImTestSupport.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("nickname", "Ana").buildSync(Object.class).execute());
        user.nickname = "Ana";
        UserManager.getInstance().setUserInfo(user);

        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();
        LaunchActivity activity = launch.get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("launch"));
        Screens.show(activity, "splash");

        ImTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("main") != null);
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("launch"));
        assertEquals(Arrays.asList("Home", "Match", "Recommend", "Messages", "Me"), Screens.show(activity, "main"));

        // the conversation list asks for storage, which this user has granted
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.requireView().findViewById(R.id.tab_messages).performClick();
        Fragment messages = main.getChildFragmentManager().findFragmentByTag(MainFragment.TAG_MESSAGES);
        assertTrue(messages instanceof ConversationListFragment);
        assertTrue(messages.isVisible() && main.requireView().findViewById(R.id.tab_messages).isSelected());
        Screens.show(activity, "messages");
        launch.pause().stop().destroy();
    }
}
