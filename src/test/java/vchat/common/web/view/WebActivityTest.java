package vchat.common.web.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.kevin.core.http.net.RestClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.UserManager;
import vchat.common.web.PCWebInterface;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void walletPageOpensWithTokenAndAnswersGetAppInfo() throws Exception {
        Application app = ImTestSupport.start();
        UserInfo me = ImTestSupport.login("web-wallet");
        UserManager.getInstance().setUserInfo(me);
        ConfigManager.getInstance().setConfigInfo(ImTestSupport.off(() -> RestClient.builder()
                .setUrl("/matche/common/commonApi/AppStart").buildSync(ConfigInfo.class).execute()));

        LocalH5Provider.getInstance().openWallet(app, "Wallet", "?from=3");
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView web = activity.delegate.getWebView();
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.wallet + "?from=3#" + me.token,
                shadowOf(web).getLastLoadedUrl());
        PCWebInterface bridge = (PCWebInterface) shadowOf(web).getJavascriptInterface("qchat");
        assertNotNull(bridge);
        JSONObject info = new JSONObject(bridge.getAppInfo());
        assertEquals(me.token, info.getString("token"));
        assertEquals(me.userId, info.getLong("uid"));
    }
}
