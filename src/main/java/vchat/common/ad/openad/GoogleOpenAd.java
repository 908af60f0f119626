/*
 * Wraps a Google Mobile Ads interstitial as an open ad, using one ad object created in the
 * constructor with one listener attached there. loadAd stores the latest load callback in a field
 * the listener reads at event time, sets the ad unit id on first use, and sends a request.
 * loadSync waits on lock until a load callback fires and throws with the last error code on
 * failure. show tracks impressions and shows; closing goes to the show callback.
 */
package vchat.common.ad.openad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kevin.core.utils.LogUtil;

import org.jetbrains.annotations.NotNull;

import vchat.common.analytics.Analytics;
import vchat.common.entity.AdItem;
import vchat.common.entity.Ads;
import vchat.common.report.AppFlyer;

public class GoogleOpenAd extends BaseOpenAd implements IOpenAd {
    InterstitialAd ad;
    /**
     * Replaced on each loadAd; the listener reports to whichever callback was set last.
     */
    ILoadCallback loadCallback;
    /**
     * Last code from onAdFailedToLoad, 0 until a failure arrives; loadSync puts it in the
     * exception.
     */
    int errorCode = 0;
    public GoogleOpenAd(Context context, Ads ads, AdItem item) {
        this.ads = ads;
        this.item = item;
        // The field is still null during construction, so a new ad object is always created here.
        if(ad == null) {
            ad = new InterstitialAd(context);
        }
        initListener();
    }

    /**
     * Nothing is freed; the ad object is kept.
     */
    @Override
    public void release() {

    }

    @Override
    public boolean show(IShowCallback callback) {
        this.callback = callback;
        AppFlyer.getInstance().trackAdImpression();
        Analytics.getInstance().trackAdImpression(55, item.getAd_id(), "open");
        // Returns true whenever the ad object exists, without checking isLoaded.
        if(ad != null){
            ad.show();
            return true;
        } else {
            return false;
        }
    }

    @NotNull
    @Override
    public AdItem getAdItem() {
        return item;
    }



    /**
     * Attached once in the constructor; callbacks read loadCallback and callback when they fire,
     * so values set by later loadAd and show calls are used.
     */
    public void initListener(){
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                LogUtil.debug("adlog_openad", "谷歌广告加载成功");
                if(GoogleOpenAd.this.loadCallback != null) {
                    GoogleOpenAd.this.loadCallback.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                LogUtil.debug("adlog_openad", "谷歌广告加载错误=》code:" + errorCode);
                // The message passed to analytics is fixed text; only the error code varies.
                Analytics.getInstance().trackAdPlatformRequestFail(0, item.getAd_id(), errorCode, "message", "open");
                GoogleOpenAd.this.errorCode = errorCode;
                if(GoogleOpenAd.this.loadCallback != null) {
                    GoogleOpenAd.this.loadCallback.onLoadFailed();
                }
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded for an ad.
                LogUtil.debug("adlog_openad", "onAdImpression");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                LogUtil.debug("adlog_openad", "谷歌开屏广告关闭");
                if(callback != null) callback.onClosed();
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Analytics.getInstance().trackAdClick(55, item.getAd_id(), "open");
            }
        });
    }



    @Override
    public boolean isAdInvalidated() {
        // Counts as invalid whenever the SDK reports not loaded, including while a load is in
        // flight.
        return !ad.isLoaded();
    }

    @Override
    public void loadAd(Context context, ILoadCallback loadCallback) {
        LogUtil.debug("adlog_openad", "开始加载谷歌广告=》id：" + item.getAd_id() );
        this.loadCallback = loadCallback;
        // The unit id of this SDK object can be set only once, so it is set on the first load
        // only.
        if(ad.getAdUnitId() == null) {
            ad.setAdUnitId(item.getAd_id());
        }
        ad.loadAd(new AdRequest.Builder().build());
    }

    @NotNull
    @Override
    public Ads getAds() {
        return ads;
    }

    @Override
    public boolean loadSync(Context context) {
        // Same wait pattern as the Facebook version: lock is held until wait so the callback's
        // notify cannot come before the wait.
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
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return false;
            }

        }
        // Failure throws with the last errorCode and a fixed message, so false is returned only
        // after an interrupt.
        if(!loaded) {
            throwLoadError(errorCode, "load error!");
        }
        return loaded;
    }


}
