/*
 * Shared base for interstitial wrappers. It holds the unit id, manager listener, position and load
 * state that subclasses update from platform callbacks. It sends click, impression, load-start and
 * load-error events to Analytics tagged "interstitial", and impressions also to AppFlyer. release
 * does nothing here; subclasses extend it.
 */
package vchat.common.ad.interstitial;

import vchat.common.analytics.Analytics;
import vchat.common.report.AppFlyer;

public abstract class BaseInterstitialAd implements IInterstitialAd{

    String adId;
    InterstitialAdManager.IIntersitialAdListener listener;
    /**
     * Every report method reads this field, so subclasses set it in show before the platform
     * raises display or click events.
     */
    protected int position;
    // 0: loading, 1: loaded, 2: load failed
    protected int state = 0;

    protected void reportClick(String adId){
        Analytics.getInstance().trackAdClick(position, adId, "interstitial");
    }

    protected void reportShow(String adId) {
        AppFlyer.getInstance().trackAdImpression();
        Analytics.getInstance().trackAdImpression(position, adId, "interstitial");
    }

    protected void reportLoadStart(String adId){
        Analytics.getInstance().trackAdPlatformRequest(position, adId, "interstitial");
    }

    protected void reportLoadError(String adId, int code, String msg){
        Analytics.getInstance().trackAdPlatformRequestFail(position, adId, code, msg, "interstitial");
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void release() {
    }
}
