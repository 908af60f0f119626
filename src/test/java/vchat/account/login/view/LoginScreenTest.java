/*
 * Robolectric tests of the login screen, each starting the app with AccountFlow.start and opening
 * LoginActivity through the "/account/login" route. They check that Google and Facebook sign-in
 * wait for the policy box. They check that a cancelled sign-in from either leaves nobody logged
 * in. They check that the policy and agreement links open web pages built from the app-start
 * config, and that a missing policy address makes the app fetch the config again. The last test
 * covers the background video copied into the cache and the counter that rises and is kept when
 * the screen closes.
 */
package vchat.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import vchat.account.R;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;
import vchat.faceme.TestBackend;

/** The login screen: the policy box, its two pages, the background video, the live counter, and Facebook and Google sign-in, which cannot sign in here. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * AccountFlow.open throws if the started intent names any activity other than LoginActivity,
     * so a routing change fails here.
     */
    private static LoginActivity openLogin() throws Exception {
        ARouter.getInstance().build("/account/login").navigation();
        return AccountFlow.open(LoginActivity.class, AccountFlow.next());
    }

    /**
     * The policy box is left unchecked here.
     */
    @Test
    public void signInButtonsWaitForThePolicyBox() throws Exception {
        Application app = AccountFlow.start();
        LoginActivity login = openLogin();
        AccountFlow.tap(login.findViewById(R.id.google));
        AccountFlow.tap(login.findViewById(R.id.facebook));
        // No activity was started by either tap.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(login.getString(R.string.please_agree_to_the_policy_first), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Once the box is checked, each button starts an activity from the Google Play services auth
     * package or from the Facebook SDK. The test answers each with RESULT_CANCELED and no data.
     */
    @Test
    public void googleAndFacebookSignInThatComesBackWithoutAnAccountLogsNobodyIn() throws Exception {
        Application app = AccountFlow.start();
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.check_protocol)).setChecked(true);

        AccountFlow.tap(login.findViewById(R.id.google));
        // The sign-in activity is read at once, without waiting, because the check below expects
        // it to have started during the tap itself.
        Intent google = shadowOf(app).getNextStartedActivity();
        assertTrue(google.getComponent().getClassName().startsWith("com.google.android.gms.auth"));
        shadowOf(login).receiveResult(google, Activity.RESULT_CANCELED, null);
        AccountFlow.tap(login.findViewById(R.id.facebook));
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertTrue(facebook.getComponent().getClassName().startsWith("com.facebook"));
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);

        // Idling the main looper runs any work posted in reaction to the two cancelled results
        // before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void policyAndAgreementOpenTheirPagesAndAMissingAddressFetchesTheConfigAgain() throws Exception {
        Application app = AccountFlow.start();
        String policy = ConfigManager.getInstance().getConfigInfo().h5.policy;
        LoginActivity login = openLogin();
        AccountFlow.tap(login.findViewById(R.id.tv_privacy_policy));
        Intent page = AccountFlow.next();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The policy page address is the configured policy address followed by "?lan=", so a
        // language parameter is appended to it.
        assertTrue(page.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL).startsWith(policy + "?lan="));

        AccountFlow.tap(login.findViewById(R.id.tv_agreement));
        assertTrue(AccountFlow.next().getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL)
                .startsWith(ConfigManager.getInstance().getConfigInfo().h5.protocol));

        // The policy address is removed from the loaded config here.
        ConfigManager.getInstance().getConfigInfo().h5.policy = null;
        AccountFlow.tap(login.findViewById(R.id.tv_privacy_policy));
        // With no address, the tap opens no page. Instead the config is fetched again, and the
        // wait below ends only when the original address is back.
        assertNull(shadowOf(app).getNextStartedActivity());
        TestBackend.waitFor(() -> policy.equals(ConfigManager.getInstance().getConfigInfo().h5.policy));
    }

    @Test
    public void theBackgroundVideoIsCopiedOutOfTheAppAndTheCounterRises() throws Exception {
        Application app = AccountFlow.start();
        ARouter.getInstance().build("/account/login").navigation();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, AccountFlow.next()).setup();
        LoginActivity login = screen.get();
        File video = new File(app.getCacheDir(), "login_new.mp4");
        // The file can exist before the copy has finished. The wait on its length comes first, and
        // only then is its size compared with the asset's.
        TestBackend.waitFor(video::exists);
        try (InputStream asset = app.getAssets().open("login_new.mp4")) {
            TestBackend.waitFor(() -> video.length() > 10);
            assertEquals(asset.available(), video.length());
        }

        TextView counter = login.findViewById(R.id.recomment_text);
        int first = Integer.parseInt(counter.getText().toString());
        // The counter starts somewhere from 1000 to 1102.
        assertTrue(first >= 1000 && first <= 1102);
        // Ten seconds of main-looper time pass here, so the counter's scheduled updates get a
        // chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int later = Integer.parseInt(counter.getText().toString());
        assertTrue(later > first);
        // leaving the screen keeps the count for the next time it opens
        screen.pause().stop().destroy();
        // After the screen is destroyed, the last shown count is stored under "KEY_RECOMMEND".
        assertEquals(later, SPUtils.getInstance().getInt("KEY_RECOMMEND"));
    }
}
