package vchat.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import vchat.account.R;
import vchat.account.login.view.FillInformationActivity;
import vchat.account.login.view.LoginActivity;
import vchat.account.login.view.LoginCodeActivity;
import vchat.account.login.view.LoginMobileActivity;
import vchat.common.helper.config.ConfigServiceHandler;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.widget.IdentifyingCodeView;
import vchat.faceme.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void smsCodeLoginLeadsANewUserToTheProfileFill() throws Exception {
        BackendServer backend = TestBackend.server();
        Application app = RuntimeEnvironment.getApplication();
        ConfigServiceHandler.initPrimaryConfig(app);
        TestBackend.waitFor(() -> ConfigManager.getInstance().getConfigInfo().login != null);

        ARouter.getInstance().build("/account/login").navigation();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        login.findViewById(R.id.phone).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        ((CheckBox) login.findViewById(R.id.check_protocol)).setChecked(true);
        login.findViewById(R.id.phone).performClick();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginMobileActivity mobile = Robolectric.buildActivity(LoginMobileActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) mobile.findViewById(R.id.et_mobile)).setText("5550123");
        mobile.findViewById(R.id.tv_next).performClick();
        TestBackend.waitFor(() -> backend.smsCode("5550123") != null);
        Intent codeIntent = waitForStart(app);
        assertEquals(LoginCodeActivity.class.getName(), codeIntent.getComponent().getClassName());

        LoginCodeActivity code = Robolectric.buildActivity(LoginCodeActivity.class, codeIntent).setup().get();
        ((IdentifyingCodeView) code.findViewById(R.id.icv)).setText(backend.smsCode("5550123"));
        Intent fill = waitForStart(app);
        assertEquals(FillInformationActivity.class.getName(), fill.getComponent().getClassName());
        assertEquals("5550123", UserManager.getInstance().getUserInfo().telephone);
    }

    private static Intent waitForStart(Application app) throws InterruptedException {
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
