/*
 * Drives the phone login screens end to end under Robolectric. Each test starts the account flow
 * with AccountFlow.start, routes to a first screen through ARouter, then opens each following
 * activity from the intent AccountFlow.next returns, so taps and opens must follow the order in
 * which the app starts its screens. SMS codes are read back from the TestBackend server, and
 * whether a number is new decides the screen after login: profile fill or main tabs. The logged-in
 * user is checked through the UserManager singleton, and Screens.show is handed the current screen
 * under a name at chosen steps.
 */
package vchat.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.BackendServer;
import vchat.account.R;
import vchat.common.entity.response.UserInfo;
import vchat.faceme.Screens;
import vchat.common.manager.UserManager;
import vchat.common.widget.IdentifyingCodeView;
import vchat.faceme.TestBackend;

/** Phone login: the number, the SMS code the backend stand-in sends, the code screen, and one-tap login by the SIM number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneLoginTest {

    @Test
    public void smsCodeLoginLeadsANewUserToTheProfileFill() throws Exception {
        // AccountFlow.start returns the Application whose shadow records started activities and
        // granted permissions; the asserts below read both through it.
        Application app = AccountFlow.start();
        BackendServer backend = TestBackend.server();
        // Routing to /account/login queues the LoginActivity intent that AccountFlow.next hands to
        // AccountFlow.open.
        ARouter.getInstance().build("/account/login").navigation();
        LoginActivity login = AccountFlow.open(LoginActivity.class, AccountFlow.next());
        Screens.show(login, "account_login");
        AccountFlow.tap(login.findViewById(R.id.phone));
        // the policy box is not ticked: nothing opens
        assertNull(shadowOf(app).getNextStartedActivity());
        ((CheckBox) login.findViewById(R.id.check_protocol)).setChecked(true);
        // With the policy box ticked, the same tap now starts the mobile number screen.
        AccountFlow.tap(login.findViewById(R.id.phone));

        // The permission is granted before the mobile screen is created so its phone-state reads
        // are allowed; the SIM test below relies on the same order.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginMobileActivity mobile = AccountFlow.open(LoginMobileActivity.class, AccountFlow.next());
        // The district starts at +1 here; the code screen joins it to the typed number as "+1
        // 5550123".
        assertEquals("+1", ((TextView) mobile.findViewById(R.id.tv_district)).getText().toString());
        ((EditText) mobile.findViewById(R.id.et_mobile)).setText("5550123");
        Screens.show(mobile, "account_login_mobile");
        AccountFlow.tap(mobile.findViewById(R.id.tv_next));

        // Tapping next asked the backend to send a code for 5550123, which backend.smsCode reads
        // back below.
        LoginCodeActivity code = AccountFlow.open(LoginCodeActivity.class, AccountFlow.next());
        assertEquals("+1 5550123", ((TextView) code.findViewById(R.id.sent_mobile)).getText().toString());
        Screens.show(code, "account_login_code");
        ((IdentifyingCodeView) code.findViewById(R.id.icv)).setText(backend.smsCode("5550123"));
        // Filling the code view logs in; this number is new to the backend, so the next screen is
        // the profile fill rather than the main tabs.
        Screens.show(AccountFlow.open(FillInformationActivity.class, AccountFlow.next()), "account_fill_information");
        // The telephone is stored without the district prefix.
        assertEquals("5550123", UserManager.getInstance().getUserInfo().telephone);
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void theDataFilesHostsLogInByPhoneAsHosts() throws Exception {
        // Two numbers the backend data holds as hosts log in one after the other in the same app
        // run, each going through the mobile and code screens again, so the second login replaces
        // the first user in UserManager.
        Application app = AccountFlow.start();
        BackendServer backend = TestBackend.server();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        for (String number : new String[]{"5550100", "5550101"}) {
            // Routing straight to /account/login_mobile skips the policy screen of the first test.
            ARouter.getInstance().build("/account/login_mobile").navigation();
            LoginMobileActivity mobile = AccountFlow.open(LoginMobileActivity.class, AccountFlow.next());
            ((EditText) mobile.findViewById(R.id.et_mobile)).setText(number);
            AccountFlow.tap(mobile.findViewById(R.id.tv_next));
            LoginCodeActivity code = AccountFlow.open(LoginCodeActivity.class, AccountFlow.next());
            ((IdentifyingCodeView) code.findViewById(R.id.icv)).setText(backend.smsCode(number));
            // a filled-in profile: straight to the main tabs
            assertEquals(vchat.faceme.LaunchActivity.class.getName(), AccountFlow.next().getComponent().getClassName());
            // Read after the launch intent is seen, so this is the user of the number just logged
            // in.
            UserInfo host = UserManager.getInstance().getUserInfo();
            assertEquals(number, host.telephone);
            // the online host (Home tab for hosts, Me tab's price, be-recommended and anchor-center
            // entries), then the night-club host
            assertTrue(number.equals("5550100") ? host.isOnLineMasterUser() && host.isSigingUser() : host.isNightClubHost());
        }
    }

    @Test
    public void aWrongCodeIsRefusedAndTheCodeCanBeSentAgainAfterTheCountdown() throws Exception {
        Application app = AccountFlow.start();
        BackendServer backend = TestBackend.server();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ARouter.getInstance().build("/account/login_mobile").navigation();
        LoginMobileActivity mobile = AccountFlow.open(LoginMobileActivity.class, AccountFlow.next());
        ((EditText) mobile.findViewById(R.id.et_mobile)).setText("5550456");
        AccountFlow.tap(mobile.findViewById(R.id.tv_next));
        LoginCodeActivity code = AccountFlow.open(LoginCodeActivity.class, AccountFlow.next());
        // The code the backend issued for the first send.
        String first = backend.smsCode("5550456");
        IdentifyingCodeView icv = code.findViewById(R.id.icv);
        // Picks a code that differs from the issued one: an issued 0000 gives 1111, any other code
        // gives 0000.
        icv.setText(first.equals("0000") ? "1111" : "0000");
        // waitFor polls until the toast shows, since the code check answers asynchronously.
        TestBackend.waitFor(() -> "wrong verification code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused code empties the code view so it can be typed again.
        assertEquals("", icv.getTextContent());
        assertFalse(UserManager.getInstance().isLoggedIn());

        // the resend row waits for the 60 s countdown
        assertFalse(code.findViewById(R.id.ll_resend).isEnabled());
        // Idling the main looper 61 s runs the 60 s countdown to its end, with one second more so
        // its last tick has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(code.findViewById(R.id.ll_resend).isEnabled());
        AccountFlow.tap(code.findViewById(R.id.ll_resend));
        // The resend starts a new countdown that disables the row again; the wait ends once the
        // resend has gone out.
        TestBackend.waitFor(() -> !code.findViewById(R.id.ll_resend).isEnabled());
        // the first code still stands unless the stand-in made the same one again
        icv.setText(backend.smsCode("5550456"));
        // The screen after login depends on the profile, so only the logged-in state is checked,
        // not which activity started.
        AccountFlow.next();
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void theSimNumberLogsInWithoutACode() throws Exception {
        Application app = AccountFlow.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The SIM line number carries +1; the mobile screen shows it without the prefix, as
        // 5550789.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15550789");
        ARouter.getInstance().build("/account/login_mobile").navigation();
        LoginMobileActivity mobile = AccountFlow.open(LoginMobileActivity.class, AccountFlow.next());
        EditText number = mobile.findViewById(R.id.et_mobile);
        TextView next = mobile.findViewById(R.id.tv_next);
        assertEquals("5550789", number.getText().toString());
        // With a SIM number the next button reads as login, and its tap logs in without the code
        // screen.
        assertEquals(mobile.getString(R.string.account_login), next.getText().toString());

        AccountFlow.tap(next);
        // The next started activity is the profile fill, so 5550789 is a new user.
        AccountFlow.open(FillInformationActivity.class, AccountFlow.next());
        assertEquals("5550789", UserManager.getInstance().getUserInfo().telephone);
        // The mobile screen finishes itself after the one-tap login.
        assertTrue(mobile.isFinishing());
    }

    @Test
    public void backOnThePhoneLoginLeavesTheApp() throws Exception {
        shadowOf(AccountFlow.start()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ARouter.getInstance().build("/account/login_mobile").navigation();
        LoginMobileActivity mobile = AccountFlow.open(LoginMobileActivity.class, AccountFlow.next());
        // Back on the mobile screen finishes it rather than returning to an earlier login screen.
        mobile.onBackPressed();
        assertTrue(mobile.isFinishing());
    }
    @Test
    public void aCountryIsChosenFromTheListOfRegisterCountries() throws Exception {
        AccountFlow.start();
        // The screen is opened with the current dialing code "1" in the code extra.
        ARouter.getInstance().build("/account/country_select").withString("code", "1").navigation();
        CountrySelectActivity select = AccountFlow.open(CountrySelectActivity.class, AccountFlow.next());
        RecyclerView list = select.findViewById(R.id.recycler_view);
        // The country list arrives asynchronously; the backend has four register countries, so the
        // wait ends when the adapter holds four rows.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Measuring and laying out at 360 by 640 pixels makes the RecyclerView create its rows;
        // without it getChildAt below finds no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        Screens.show(select, "account_country_select");
        assertEquals("India", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        AccountFlow.tap(list.getChildAt(0));
        // Picking the India row returns RESULT_OK with its dialing code 91 and nation id 8, then
        // finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent chosen = shadowOf(select).getResultIntent();
        assertEquals("91", chosen.getStringExtra("code"));
        assertEquals(8, chosen.getIntExtra("nation", 0));
        assertTrue(select.isFinishing());
    }
}
