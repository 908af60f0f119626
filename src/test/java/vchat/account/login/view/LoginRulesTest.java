package vchat.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import vchat.account.R;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.widget.IdentifyingCodeView;
import vchat.faceme.LaunchActivity;
import vchat.faceme.TestBackend;

/** Where a login leads, when an SMS goes out again, and what a login leaves for the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private static LoginMobileActivity phoneLogin(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ARouter.getInstance().build("/account/login_mobile").navigation();
        return AccountFlow.open(LoginMobileActivity.class, AccountFlow.next());
    }

    /** An SMS code login of this number, from the phone screen to the screen the login opens. */
    private static String codeLogin(Application app, String number) throws Exception {
        BackendServer backend = TestBackend.server();
        LoginMobileActivity mobile = phoneLogin(app);
        ((EditText) mobile.findViewById(R.id.et_mobile)).setText(number);
        AccountFlow.tap(mobile.findViewById(R.id.tv_next));
        LoginCodeActivity code = AccountFlow.open(LoginCodeActivity.class, AccountFlow.next());
        ((IdentifyingCodeView) code.findViewById(R.id.icv)).setText(backend.smsCode(number));
        return AccountFlow.next().getComponent().getClassName();
    }

    @Test
    public void aCodeSentLessThanAMinuteAgoIsNotSentAgain() throws Exception {
        Application app = AccountFlow.start();
        BackendServer backend = TestBackend.server();
        LoginMobileActivity mobile = phoneLogin(app);
        ((EditText) mobile.findViewById(R.id.et_mobile)).setText("5550601");
        AccountFlow.tap(mobile.findViewById(R.id.tv_next));
        assertEquals(LoginCodeActivity.class.getName(), AccountFlow.next().getComponent().getClassName());
        String code = backend.smsCode("5550601");

        // back on the phone screen at once: the code screen opens with the code already sent
        Thread.sleep(400);
        AccountFlow.tap(mobile.findViewById(R.id.tv_next));
        assertEquals(LoginCodeActivity.class.getName(), AccountFlow.next().getComponent().getClassName());
        assertEquals(code, backend.smsCode("5550601"));

        // a minute later a new one is sent
        SPUtils.getInstance().put("5550601", System.currentTimeMillis() - 61_000);
        Thread.sleep(400);
        AccountFlow.tap(mobile.findViewById(R.id.tv_next));
        AccountFlow.next();
        TestBackend.waitFor(() -> backend.smsCode("5550601") != null);
        assertTrue(SPUtils.getInstance().getLong("5550601") > System.currentTimeMillis() - 10_000);
    }

    @Test
    public void aUserWithANicknameGoesHomeAndOneWithoutToTheFill() throws Exception {
        Application app = AccountFlow.start();
        assertEquals(FillInformationActivity.class.getName(), codeLogin(app, "5550602"));
        TestBackend.off(() -> RestClient.builder().setUrl("/matche/user/userApi/UpdateUserInfo")
                .addParam("nickname", "Ravi").buildSync(Object.class).execute());
        UserManager.getInstance().logout();
        // the same number again, a minute later (a code sent within the minute is not sent again)
        SPUtils.getInstance().put("5550602", System.currentTimeMillis() - 61_000);
        assertEquals(LaunchActivity.class.getName(), codeLogin(app, "5550602"));
        assertEquals("Ravi", UserManager.getInstance().getUserInfo().nickname);
    }

    @Test
    public void theLoginIsKeptForTheNextStartAndTheConfigToo() throws Exception {
        Application app = AccountFlow.start();
        codeLogin(app, "5550604");
        String token = UserManager.getInstance().getUserInfo().token;
        assertTrue(SPUtils.getInstance("user").getString("sp_login_user").contains(token));
        // the app-start config the start fetched is kept for the next start
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.policy,
                com.kevin.core.utils.GsonUtil.fromJson(SPUtils.getInstance().getString("sp_config_info"), ConfigInfo.class).h5.policy);
    }
}
