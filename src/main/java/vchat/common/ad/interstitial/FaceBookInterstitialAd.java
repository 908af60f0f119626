/*
 * Wraps an Audience Network InterstitialAd behind IInterstitialAd. load stores the unit id,
 * initializes the SDK and starts loadAd. The listener sets state to 1 on load and to 2 on error,
 * and forwards events to the manager listener with the position from the last show call. show
 * displays the ad only in state 1 with a live ad object; otherwise it reports a load failure and
 * returns false. Dismissal destroys and nulls the ad, so later show calls fail until reload builds
 * a new one.
 */
package vchat.common.ad.interstitial;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.kevin.core.utils.LogUtil;

public class FaceBookInterstitialAd extends BaseInterstitialAd {

    InterstitialAd fbAd;

    private void loadAd(Context context) {
        // Detaches the old ad's listener so its late callbacks cannot change this wrapper's state.
        // The old object is then destroyed before the new one is created.
        if (fbAd != null) {
            fbAd.setAdListener(null);
            fbAd.destroy();
        }
        fbAd = new InterstitialAd(context, adId);
        fbAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LogUtil.d("dev_had", "fb广告展示了"+" position:"+position);

                if (listener != null) listener.onAdShown(position);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LogUtil.d("dev_had", "fb广告关闭"+" position:"+position);

                // After this, state is still 1 but fbAd is null, so show takes the failure branch
                // until reload runs.
                if (fbAd != null) {
                    fbAd.destroy();
                    fbAd = null;
                }

                if (listener != null) listener.onAdClosed(position);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtil.d("dev_had", "fb广告加载错误"+"=》msg:" + adError.getErrorMessage()+" position:"+position);
                reportLoadError(adId, adError.getErrorCode(), adError.getErrorMessage());
                // State 2 lasts until reload resets it, so every show in between fails at once.
                state = 2;
                if (listener != null) listener.onAdLoadFailed(position);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.d("dev_had", "fb广告加载成功"+": id:"+adId);
                state = 1;
                if (listener != null) listener.onAdLoaded(position);
            }

            @Override
            public void onAdClicked(Ad ad) {
                reportClick(adId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.d("dev_had", "onAdImpression");
            }
        });
        LogUtil.d("dev_had", "开始加载fb广告"+"=》id："+adId);
        reportLoadStart(adId);
        fbAd.loadAd();
    }

    @Override
    public void load(Context context, String adId) {
        this.adId = adId;
        // The SDK is initialized on every load call, before the first ad object is created.
        AudienceNetworkAds.initialize(context);
        loadAd(context);
    }

    @Override
    public void release() {
        super.release();
        if (fbAd != null) {
            fbAd.destroy();
        }
    }

    @Override
    public boolean show(int position) {
        // Stored before branching, so both the failure callbacks and later display or close
        // callbacks carry this position.
        this.position = position;
        if (state == 2) {
            if (listener != null) {
                listener.onAdLoadFailed(this.position);
            }
        } else if (state == 1 && fbAd != null) {
            reportShow(adId);
            fbAd.show();
            return true;
        } else {
            // Reached while still loading (state 0) or after dismissal nulled fbAd. It behaves
            // like the error branch.
            if (listener != null) listener.onAdLoadFailed(this.position);
        }
        return false;
    }

    @Override
    public void setListener(InterstitialAdManager.IIntersitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void reload(Context context) {
        // Resetting to loading first means a show during the new load reports failure instead of
        // using the old state.
        state = 0;
        loadAd(context);
    }
}
