/*
 * Exposes methods to JavaScript in a WebView so page scripts can read app, device and user details
 * and ask the native side to act. Most methods pack their arguments, sometimes into a small JSON
 * string with an action code and ad id, and hand them to dispatchEvent. dispatchEvent posts to the
 * WebView's thread, asks EventManager for the event matching the type name, attaches the shared
 * WebDelegate and its context, then runs handle and passes its result to onResult. The other
 * methods act directly: exiting through AppManager, posting an ErrorPageEvent, calling FMUtil,
 * encrypting a string, or opening a browser. Instances come only from create.
 */
package vchat.common.web;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.inno.innosecure.InnoSecureUtils;
import com.kevin.core.app.AppManager;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.event.ErrorPageEvent;
import vchat.common.manager.UserManager;
import vchat.common.util.ChannelUtil;
import vchat.common.util.DeviceInfoUtil;
import vchat.common.util.FMUtil;
import vchat.common.util.ParamsUtils;
import vchat.common.web.event.Event;
import vchat.common.web.event.EventManager;
import vchat.common.web.event.EventType;
import vchat.common.web.fragment.WebDelegate;

/**
 * Android & js交互对象
 */

public final class PCWebInterface {
    /**
     * Source of the context and WebView for every bridge call; the same delegate is attached to
     * each dispatched event.
     */
    private final WebDelegate webDelegate;

    /**
     * Private, so instances come only from create, and each call to create builds a new one.
     */
    private PCWebInterface(WebDelegate webDelegate) {
        this.webDelegate = webDelegate;
    }

    @JavascriptInterface
    public void callNative(String message){
        // Passes the page's message through unchanged; its meaning is decided by the event
        // registered for CALLNATIVE.
        dispatchEvent(EventType.CALLNATIVE.name(),message);
    }

    @JavascriptInterface
    public String getAppInfo(){
        JSONObject object = new JSONObject();
        // A lookup that throws ends the try at that key, so keys put before it stay and the page
        // gets a partial object instead of an error; if the first put fails, the result is "{}".
        try {
            //app版本号
            object.put("version",DeviceInfoUtil.getVersionName(webDelegate.getContext()));
            //系统版本号
            object.put("os_version",String.valueOf(DeviceInfoUtil.getOsVersion()));
            //设备code
            object.put("device_code",DeviceInfoUtil.getDeviceCode(webDelegate.getContext()));
            //app 渠道号
            object.put("channel",ChannelUtil.getChannel());
            //1 android
            object.put("platform",1);
            //ip地址
            object.put("device_ip",NetUtil.getIpAddress(webDelegate.getContext()));
            //网络类型
            object.put("network",NetUtil.getNetworkType(webDelegate.getContext()));
            //设备品牌
            object.put("device_brand", DeviceInfoUtil.getBrand());
            //设备型号
            object.put("device_version", DeviceInfoUtil.getModel());
            //用户id
            object.put("uid", UserManager.getInstance().getUserInfo().userId);
            //头像
            object.put("avatar", UserManager.getInstance().getUserInfo().getThumbnailAvatar());
            //昵称
            object.put("nick_name",UserManager.getInstance().getUserInfo().nickname);
            //登录token
            object.put("token",UserManager.getInstance().getUserInfo().token);
            //国家id
            object.put("country_id",UserManager.getInstance().getUserInfo().nation);
            //语言id
            object.put("lan",ParamsUtils.getLanguageId(KlCore.getContext().getResources().getConfiguration().locale));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 关闭webview
     */
    @JavascriptInterface
    public void closeWebView(){
        // Sends no data; the handler registered for FINSIH_PAGE decides how the page closes.
        dispatchEvent(EventType.FINSIH_PAGE.name(),null);
    }

    /**
     * 退出应用
     */
    @JavascriptInterface
    public void getQuit() {
        AppManager.getInstance().exitApp();
    }

    /**
     * 谷歌支付
     */
    @JavascriptInterface
    public void getGooglePay(String planId) {
        dispatchEvent(EventType.GOOGLEPAY.name(),planId);
    }

    /**
     * 离线
     */
    @JavascriptInterface
    public void jumpOffline() {
        ErrorPageEvent event = new ErrorPageEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * 跳转登录页面
     */
    @JavascriptInterface
    public void jumpLogin() {
        FMUtil.exitRoomAndLogout();
    }

    @JavascriptInterface
    public String getcrypto(String params){
        // Encrypts the string with secureSo, Base64-encodes the bytes and wraps them as
        // {"params":"..."} by concatenation; NO_WRAP keeps line breaks out of the quoted value,
        // and the Base64 alphabet holds no quotes or backslashes, so the text stays valid JSON.
        return  "{\"params\":" + "\"" +  Base64.encodeToString(InnoSecureUtils.secureSo(webDelegate.getContext(),params),Base64.NO_WRAP) + "\"}";
    }


    @JavascriptInterface
    public void interstitialAdPreLoad(int adId) {
        try {
            JSONObject object = new JSONObject();
            // Interstitial action codes are 0 to preload and 1 to open; for example, adId 5
            // dispatches an object with action 0 and adId 5.
            object.put("action", 0);
            object.put("adId", adId);
            dispatchEvent(EventType.INTERSTITIALAD.name(), object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openInterstitialAd(int adId, String placementId) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", 1);
            object.put("adId", adId);
            // The placement id travels under the key "callback", the same key openRewardAd uses
            // for its callback name.
            object.put("callback", placementId);
            dispatchEvent(EventType.INTERSTITIALAD.name(), object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closeBannerAd(int adId) {
        try {
            JSONObject object = new JSONObject();
            // For banners the codes are reversed compared with interstitials: 1 closes here, and 0
            // opens in openBannerAd.
            object.put("action", 1);
            object.put("adId", adId);
            dispatchEvent(EventType.BANNERAD.name(), object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openBannerAd(String params) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", 0);
            // The page's params string is nested as a JSON string value, not parsed, so it arrives
            // as text inside the object.
            object.put("params", params);
            dispatchEvent(EventType.BANNERAD.name(), object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void preloadAd(int adId) {
        try {
            JSONObject object = new JSONObject();
            object.put("adId", adId);
            // Reward-ad codes match the interstitial ones: 0 preloads, and 1 opens with a callback
            // name.
            object.put("action", 0);
            dispatchEvent(EventType.REWARDAD.name(), object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openRewardAd(int adId, String callback) {
        try {
            JSONObject object = new JSONObject();
            object.put("adId", adId);
            object.put("action", 1);
            object.put("callback", callback);
            dispatchEvent(EventType.REWARDAD.name(), object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void backUrl(String url) {
        dispatchEvent(EventType.BACK_URL.name(), url);
    }

    @JavascriptInterface
    public void playMedia(String media) {
        LogUtil.log("kevin_web", "视频地址：" + media);
        dispatchEvent(EventType.VIDEOPLAYER.name(), media);
    }

    /**
     * 开启摄像头
     * 道具ID
     */
    @JavascriptInterface
    public void getCamera(String track_id) {
        LogUtil.log("kevin_web", "道具id：" + track_id);
        dispatchEvent(EventType.RECORD.name(), track_id);
    }

    /**
     * 弹出分享提示
     */
    @JavascriptInterface
    public void showShareToast(String message) {
        dispatchEvent(EventType.SHARE.name(), message);
    }

    /**
     * 显示actionbar
     */
    @JavascriptInterface
    public void showTopBar(){
        dispatchEvent(EventType.SHOW_TOPBAR.name(), null);
    }

    /**
     * 隐藏actionbar
     */
    @JavascriptInterface
    public void hideTopBar(){
        dispatchEvent(EventType.HIDE_TOPBAR.name(), null);
    }

    /**
     * 打开浏览器
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        // Runs directly on the bridge's background thread instead of going through dispatchEvent,
        // and starts an ACTION_VIEW intent in the BROWSABLE category from the delegate's context.
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(content_url);
        webDelegate.getContext().startActivity(intent);
    }

    /**
     * 跳转原生私聊页面
     *
     * @param ryId 融云ID
     */
    @JavascriptInterface
    public void gotoConversation(String ryId, String giftNumber) {
        // The gift number is sent under the key "message"; a JSON failure is only logged, and the
        // event is still dispatched with whatever was put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ryId", ryId);
            jsonObject.put("message", giftNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent(EventType.GO_CONVERSATION.name(), jsonObject.toString());
    }

    /**
     * Each call builds a new bridge bound to the given delegate.
     */
    public static PCWebInterface create(WebDelegate webDelegate) {
        return new PCWebInterface(webDelegate);
    }


    /**
     * JavaScript bridge methods run on a WebView background thread, so posting to the WebView
     * moves event handling onto the thread that owns the view.
     */
    private void dispatchEvent(final String type, final String data) {
        this.webDelegate.getWebView().post(new Runnable() {
            @Override
            public void run() {
                // An unknown type yields null, and the call is dropped without any reply.
                final Event event = EventManager.getInstance().createEvent(type);
                if (event != null) {
                    event.setDelegate(webDelegate);
                    event.setContext(webDelegate.getContext());
                    // handle's return value is fed straight to onResult in the same posted task.
                    String result = event.handle(data);
                    event.onResult(result);
                }
            }
        });
    }
}
