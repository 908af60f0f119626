/*
 * Handles interstitial ad requests from the web page. Action 0 preloads ads into the cache. Action
 * 1 shows ad "adId" and reports the outcome to the page through the optional JavaScript
 * "callback". The listener shows the ad once it loads. It then calls the callback with the ad id
 * and "1" on close or "0" on load failure. Each report fires only for the requested id and only
 * while the activity is alive.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.ad.had.HellowAdManager;
import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.web.event.Event;

/**
 * Description：插屏 事件
 */
public class IntertitialAdEvent extends Event {
    @Override
    public String handle(String params) {
        try {
            JSONObject wrapperJson = new JSONObject(params);
            int adId = wrapperJson.getInt("adId");
            int action = wrapperJson.getInt("action");

            LogUtil.d("kevin_web", "adId:" + adId + " action:" + action);

            if (action == 0) {
                if (isActivityAlive()) {
                    // The cache is filled only while the activity is alive.
                    InterstitialAdManager.getInstance().fillCache(delegate.getContext());
                }
            } else if (action == 1) {
                String callback = null;
                if (wrapperJson.has("callback")) {
                    callback = wrapperJson.getString("callback");
                }

                LogUtil.d("kevin_web", "callback:" + callback);
                //开始播放插屏时释放掉
                RewardAdManager.getInstance().cancelCurrentAd();

                // An effectively final copy is required because the anonymous listener captures
                // it, and callback itself is reassigned above.
                String finalCallback = callback;
                HellowAdManager.getInstance().showInterstitialAd(delegate.getContext(), adId, new InterstitialAdManager.IInterstitialListener() {
                    @Override
                    public void onDisplayed(int id) {
                    }

                    @Override
                    public void onClosed(int id) {//这里是OK了，需要通知网页端一下
                        LogUtil.d("kevin_web", "插屏广告关闭：" + id);
                        // For example, with adId 5, a close for id 5 calls callJs(callback, "5",
                        // "1"), while a close for id 6 is ignored.
                        if (isActivityAlive() && !TextUtils.isEmpty(finalCallback) && id == adId) {
                            callJs(finalCallback, String.valueOf(id), "1");
                        }
                    }

                    @Override
                    public void onLoaded(int id) {
                        if (adId == id) {
                            // Loading only caches the ad, so this call is what actually displays
                            // the requested one.
                            InterstitialAdManager.getInstance().showCached(adId);
                        }
                    }

                    @Override
                    public void onLoadFailed(int id) {
                        LogUtil.d("kevin_web", "插屏广告加载失败：" + id);
                        // A load failure for the requested id sends status "0" to the page.
                        if (isActivityAlive() && !TextUtils.isEmpty(finalCallback) && id == adId) {
                            callJs(finalCallback, String.valueOf(id), "0");
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
