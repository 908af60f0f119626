/*
 * Drives WebActivity as the wallet link opens it, then calls the handlers of the object the
 * activity registered on its WebView under "qchat" directly, the way page script would. setUp
 * starts the shared test environment, signs up and logs in a new user and loads the app start
 * config, which supplies the wallet address the page loads. Most bridge handlers post their work
 * to the main thread, so tests idle the main looper before reading the next started intent, the
 * latest dialog or the last evaluated JavaScript. Ad and payment answers arrive later and are
 * polled with ImTestSupport.waitFor. Reflection reaches the activity's pay presenter so a
 * TestPlayStore can be installed into it.
 */
package vchat.common.web.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kevin.core.http.net.RestClient;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vchat.common.entity.CodaOrderBean;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.UserManager;
import vchat.common.pay.PayPresenter;
import vchat.common.pay.PayTest;
import vchat.common.pay.TestPlayStore;
import vchat.common.web.PCWebInterface;

/**
 * The web page screen as the app opens it (URL with the login token after '#'), and each call a page
 * makes on its JavaScript bridge "qchat", dispatched to its handler; answers go back as JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Application from ImTestSupport.start; its shadow records the intents that bridge handlers
     * start through the application instead of the activity.
     */
    private Application app;
    /**
     * Logged-in user whose token must end the loaded URL and come back from getAppInfo.
     */
    private UserInfo me;

    /**
     * The user name carries System.nanoTime, so each test signs up a distinct user. The config has
     * to be set before any page opens, because openWallet and the URL assertion both read
     * h5.wallet from it.
     */
    @Before
    public void setUp() throws Exception {
        app = ImTestSupport.start();
        me = ImTestSupport.login("web-" + System.nanoTime());
        UserManager.getInstance().setUserInfo(me);
        ConfigManager.getInstance().setConfigInfo(ImTestSupport.off(() -> RestClient.builder()
                .setUrl("/matche/common/commonApi/AppStart").buildSync(ConfigInfo.class).execute()));
    }

    /**
     * LocalH5Provider only starts the screen through the application, so the intent is taken from
     * the application shadow and replayed into buildActivity; setup() runs the lifecycle through
     * resume, so the WebView and its bridge exist when this returns.
     */
    private WebActivity openWallet() {
        LocalH5Provider.getInstance().openWallet(app, "Wallet", "?from=3");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Reads back the object the activity added with addJavascriptInterface under "qchat"; the cast
     * fails the test if an object of another type was registered.
     */
    private static PCWebInterface bridge(WebActivity page) {
        return (PCWebInterface) shadowOf(page.delegate.getWebView()).getJavascriptInterface("qchat");
    }

    /**
     * Idles the main looper first so that evaluations posted by a handler have run. Only the
     * latest script is kept, so each answer overwrites the one before. Inside waitFor, every poll
     * drains the looper again.
     */
    private static String lastJs(WebActivity page) {
        ShadowLooper.idleMainLooper();
        return shadowOf(page.delegate.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void walletPageOpensWithTheTokenAndTellsThePageWhoIsLoggedIn() throws Exception {
        WebActivity page = openWallet();

        WebView web = page.delegate.getWebView();
        // The address is the config's wallet URL, then the query given to openWallet, then '#' and
        // the token: with token "t1" it would end in "?from=3#t1".
        assertEquals(ConfigManager.getInstance().getConfigInfo().h5.wallet + "?from=3#" + me.token,
                shadowOf(web).getLastLoadedUrl());
        JSONObject info = new JSONObject(bridge(page).getAppInfo());
        assertEquals(me.token, info.getString("token"));
        assertEquals(me.userId, info.getLong("uid"));
        assertEquals(1, info.getInt("platform"));
        // getcrypto puts its argument, Base64-encoded with no line breaks, under "params";
        // decoding as UTF-8 must give back the exact input {"a":1}.
        String crypto = new JSONObject(bridge(page).getcrypto("{\"a\":1}")).getString("params");
        assertEquals("{\"a\":1}", new String(Base64.decode(crypto, Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    @Test
    public void topBarBackUrlAndCloseCalls() throws Exception {
        WebActivity page = openWallet();
        WebView web = page.delegate.getWebView();
        ViewGroup container = (ViewGroup) page.delegate.getView();
        // Child count with the top bar hidden; showTopBar adds one view at index 0 and hideTopBar
        // removes it, so the count goes n, n+1, n.
        int hidden = container.getChildCount();
        bridge(page).showTopBar();
        ShadowLooper.idleMainLooper();
        assertEquals(hidden + 1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        bridge(page).hideTopBar();
        ShadowLooper.idleMainLooper();
        assertEquals(hidden, container.getChildCount());

        // backUrl only records an address, and it is the back press that loads it. The idle is
        // needed so the recorded value is in place before onBackPressed runs.
        bridge(page).backUrl("http://127.0.0.1/h5/home");
        ShadowLooper.idleMainLooper();
        page.onBackPressed();
        assertEquals("http://127.0.0.1/h5/home", shadowOf(web).getLastLoadedUrl());

        bridge(page).backUrl("intercept:///backevent");
        ShadowLooper.idleMainLooper();
        page.onBackPressed();
        assertEquals("javascript:backevent()", lastJs(page));

        bridge(page).closeWebView();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }

    @Test
    public void navigationCallsOpenTheirScreens() throws Exception {
        WebActivity page = openWallet();

        // Action 7 with a targetId opens the private conversation screen with that id as its
        // "targetId" extra; the class is checked by name because it lives in another module.
        bridge(page).callNative("{\"action\":7,\"data\":{\"targetId\":\"ry42\"}}");
        ShadowLooper.idleMainLooper();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("vchat.faceme.message.view.activity.PrivateConversationActivity", chat.getComponent().getClassName());
        assertEquals("ry42", chat.getStringExtra("targetId"));

        // A share request with type 1 opens the search-and-forward screen.
        bridge(page).showShareToast("{\"type\":1,\"fileType\":2,\"shortUrl\":\"http://s/1\",\"url\":\"\",\"imgUrl\":\"\","
                + "\"description\":\"Join me\",\"locFile\":\"\",\"videothumb\":\"\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("vchat.contacts.search.transmit.SearchTransmitActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // playMedia with type "2" and a remote address opens the media gallery; only the end of
        // the class name is checked.
        bridge(page).playMedia("{\"type\":\"2\",\"loc\":\"\",\"remote\":\"http://127.0.0.1/v.mp4\"}");
        ShadowLooper.idleMainLooper();
        Intent media = shadowOf(app).getNextStartedActivity();
        assertTrue(media.getComponent().getClassName().endsWith("MediaGalleryActivity"));

        // The browser intent is started from the activity itself, so it is read from the activity
        // shadow, and no idle is needed before reading it.
        bridge(page).openBrowser("https://example.org/help");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/help", browser.getDataString());

        bridge(page).getCamera("effect7");
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The second argument arrives as the "conversation_message" extra, and the web page
        // finishes itself once the chat opens.
        bridge(page).gotoConversation("ry42", "3");
        ShadowLooper.idleMainLooper();
        Intent gift = shadowOf(app).getNextStartedActivity();
        assertEquals("3", gift.getStringExtra("conversation_message"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void adCallsTellThePageThereIsNoAd() throws Exception {
        WebActivity page = openWallet();

        // at once, or, while an ad that an earlier screen asked for is still loading, at its load timeout
        bridge(page).openRewardAd(10, "onReward");
        // The page's callback name is called with the ad id and a flag, both as quoted strings:
        // "1" for the reward ad and "0" for the interstitial.
        ImTestSupport.waitFor(() -> "javascript:onReward(\"10\",\"1\")".equals(lastJs(page)));

        bridge(page).openInterstitialAd(67, "onInterstitial");
        ImTestSupport.waitFor(() -> "javascript:onInterstitial(\"67\",\"0\")".equals(lastJs(page)));
    }

    @Test
    public void googlePayFromThePageAnswersUnpaidWithoutAStoreAndPaidWhenTheStoreConfirms() throws Exception {
        WebActivity page = openWallet();
        // A real order is created at the backend first, so that the payment flow carries an order
        // id the backend knows.
        CodaOrderBean order = ImTestSupport.off(() -> RestClient.builder().setUrl("/matche.paycenter/payCenterApi/createCodaOrder")
                .addParam("product_id", 8001).addParam("pay_type", 1).buildSync(CodaOrderBean.class).execute());
        String json = "{\"order_id\":\"" + order.getOrder_id() + "\",\"google_product_id\":\"diamond_60\",\"is_renew\":0,\"real_product_type\":1}";

        // With no store installed, the payment answers payCallBackMsg with a nonzero code.
        bridge(page).getGooglePay(json);
        // String.valueOf turns a null script, before anything has been evaluated, into "null" so
        // that startsWith cannot throw.
        ImTestSupport.waitFor(() -> String.valueOf(shadowOf(page.delegate.getWebView()).getLastEvaluatedJavascript())
                .startsWith("javascript:payCallBackMsg("));
        JSONObject failed = callbackArg(page);
        assertTrue(failed.getInt("code") != 0);

        // The store is installed into the presenter the activity already holds, so the second
        // getGooglePay goes through it.
        TestPlayStore store = TestPlayStore.install(presenter(page));
        // the order is paid at the backend as the store's purchase screen confirms, before the app checks it
        store.onLaunch = PayTest::storeConfirms;
        bridge(page).getGooglePay(json);
        // The answer is JSON quoted inside a JavaScript string literal, so each quote shows up as
        // \" and the pattern matches {\"code\":0}.
        ImTestSupport.waitFor(() -> String.valueOf(shadowOf(page.delegate.getWebView()).getLastEvaluatedJavascript())
                .contains("{\\\"code\\\":0}"));
        assertEquals(0, callbackArg(page).getInt("code"));
    }

    @Test
    public void fileChooserAndCameraCallHandTheChosenFileToThePage() throws Exception {
        WebActivity page = openWallet();
        // Granted up front so that the album and camera choosers start their screens without
        // stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView web = page.delegate.getWebView();
        // One-slot array, because the lambda below can only write to an effectively final holder.
        Uri[][] chosen = new Uri[1][];
        // Called with null params; the chooser dialog's album entry starts a result request with
        // code 100, and a result with extra "PATH" reaches the callback as a file Uri.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        ShadowDialog.getLatestDialog().findViewById(vchat.common.R.id.tv_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100, album.requestCode);
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("PATH", "/sdcard/DCIM/a.jpg"));
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/a.jpg")), chosen[0][0]);

        // The camera dialog's album option is found by its text; it asks for code 10002 with
        // only_video set, and the result's extras come back to the page through setCameraMatter
        // with the file path in it.
        bridge(page).getCamera("effect7");
        ShadowLooper.idleMainLooper();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(vchat.common.R.string.common_select_from_album));
        ShadowActivity.IntentForResult video = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(10002, video.requestCode);
        assertTrue(video.intent.getBooleanExtra("only_video", false));
        shadowOf(page).receiveResult(video.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", "http://127.0.0.1/v.mp4")
                .putExtra("local_file_path", "/sdcard/v.mp4").putExtra("file_type", 2).putExtra("file_video_thumb", "http://127.0.0.1/t.png"));
        String js = lastJs(page);
        assertTrue(js, js.startsWith("javascript:setCameraMatter(") && js.contains("v.mp4"));
    }

    /**
     * Depth-first search for a TextView whose text equals the given string; on a match it climbs
     * from that view up through its parents to the first one with a click listener and returns
     * that view's performClick. A match with no clickable ancestor does not stop the search. It
     * returns false when nothing was clicked, and callers ignore the result.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.hasOnClickListeners()) {
                    return c.performClick();
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cuts "javascript:payCallBackMsg(" and the final ")" to leave the quoted argument, wraps it
     * in [] so JSONArray unescapes the string literal, then parses element 0. For example, the
     * argument "{\"code\":0}" becomes {"code":0}. It throws if the last script is shorter than
     * that prefix.
     */
    private static JSONObject callbackArg(WebActivity page) throws Exception {
        String js = shadowOf(page.delegate.getWebView()).getLastEvaluatedJavascript();
        String quoted = js.substring("javascript:payCallBackMsg(".length(), js.length() - 1);
        return new JSONObject(new org.json.JSONArray("[" + quoted + "]").getString(0));
    }

    /**
     * Walks from the runtime class up through its superclasses and returns the first declared
     * field named "presenter"; it fails with AssertionError when no class in the chain declares
     * one.
     */
    private static PayPresenter presenter(WebActivity page) throws Exception {
        for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("presenter");
                f.setAccessible(true);
                return (PayPresenter) f.get(page);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new AssertionError("no presenter");
    }
}
