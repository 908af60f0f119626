/*
 * Wraps an Audience Network interstitial as an open ad, initialising the SDK in the constructor if
 * needed. loadAd destroys any previous ad object and builds a new one for the item's ad id, with a
 * listener that reports the load result to the load callback, dismissal to the show callback, and
 * clicks and errors to analytics. loadSync blocks on lock until one load callback fires and throws
 * with the stored AdError on failure. show tracks impressions and then shows the ad.
 */
package vchat.common.ad.openad;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.kevin.core.utils.LogUtil;

import org.jetbrains.annotations.NotNull;

import vchat.common.analytics.Analytics;
import vchat.common.entity.AdItem;
import vchat.common.entity.Ads;
import vchat.common.report.AppFlyer;

public class FaceBookOpenAd extends BaseOpenAd implements IOpenAd {
    InterstitialAd ad;
    /**
     * Last error from onError, read by loadSync to build its exception; set only when a load
     * callback was given.
     */
    AdError error;
    public FaceBookOpenAd(Context context, Ads ads, AdItem item) {
        this.ads = ads;
        this.item = item;


        if(!AudienceNetworkAds.isInitialized(context)){
            AudienceNetworkAds.initialize(context);
        }
    }

    @Override
    public void release() {
        if(ad != null) {
            ad.destroy();
        }
    }

    @Override
    public void loadAd(Context context, final ILoadCallback loadCallback) {
        // Clearing the listener before destroy keeps events from the old ad from reaching the new
        // load callback.
        if(ad != null) {
            ad.setAdListener(null);
            ad.destroy();
        }
        ad = new InterstitialAd(context, item.getAd_id());
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LogUtil.debug("adlog_openad", "fb广告展示了");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LogUtil.debug("adlog_openad", "fb广告关闭");
                if(callback != null) callback.onClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtil.debug("adlog_openad", "fb广告加载错误=》msg:" + adError.getErrorMessage());
                //加载失败了
                Analytics.getInstance().trackAdPlatformRequestFail(0, item.getAd_id(), adError.getErrorCode(), adError.getErrorMessage(), "open");
                if(loadCallback != null) {
                    error = adError;
                    loadCallback.onLoadFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                //已加载成功
                LogUtil.debug("adlog_openad", "fb广告加载成功");
                if(loadCallback != null) loadCallback.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Analytics.getInstance().trackAdClick(55, item.getAd_id(), "open");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.debug("adlog_had", "onAdImpression");
            }
        };
        ad.setAdListener(listener);
        LogUtil.debug("adlog_openad", "开始加载fb广告=》id：" + item.getAd_id() );
        ad.loadAd();
    }

    @NotNull
    @Override
    public Ads getAds() {
        return ads;
    }

    @NotNull
    @Override
    public AdItem getAdItem() {
        return item;
    }

    /**
     * Reads the ad object that loadAd creates, so a load must have started first.
     */
    @Override
    public boolean isAdInvalidated() {

        return ad.isAdInvalidated();
    }

    @Override
    public boolean loadSync(Context context) {
        // Holding lock from before loadAd until wait releases it means a callback synchronising on
        // lock can only notify once this thread waits, so a fast callback is not missed.
        synchronized (lock) {
            loadAd(context, new ILoadCallback() {
                @Override
                public void onLoaded() {
                    loaded = true;
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                @Override
                public void onLoadFailed() {
                    loaded = false;
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            });

            try {
                // An interrupt restores the thread's flag and returns false without throwing.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return false;
            }

        }

        // A failed load becomes an exception with the stored code and message, so false is
        // returned only after an interrupt.
        if(!loaded) {
            throwLoadError(error.getErrorCode(), error.getErrorMessage());
        }
        return loaded;
    }


    /**
     * Impressions are tracked before show regardless of its result; the stored callback receives
     * the dismissal.
     */
    @Override
    public boolean show(IShowCallback callback) {
        this.callback = callback;
        AppFlyer.getInstance().trackAdImpression();
        Analytics.getInstance().trackAdImpression(55, item.getAd_id(), "open");
        return ad.show();
    }
}
