/*
 * Wraps a Google Mobile Ads InterstitialAd with the same state codes: 0 while loading, 1 after
 * onAdLoaded, 2 after onAdFailedToLoad. Events go to the manager listener with the position from
 * the last show call. The ad object is reused across loadAd calls unless reload clears it. Closing
 * the ad does not reset state.
 */
package vchat.common.ad.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.kevin.core.utils.LogUtil;

public class GoogleInterstitialAd extends BaseInterstitialAd {

    InterstitialAd adMobAd;

    private void loadAd(Context context) {
        // The first load builds the ad object; later direct loadAd calls reuse it.
        if (adMobAd == null) {
            adMobAd = new InterstitialAd(context);
        }

        // The listener is replaced on every load, so only the newest listener drives state.
        adMobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.d("dev_had", "谷歌广告加载成功");
                state = 1;
                if (listener != null) listener.onAdLoaded(position);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                LogUtil.d("dev_had", "谷歌广告加载错误"+"=》code:" + i);
                // The SDK supplies only an error code here, so an empty message is reported.
                reportLoadError(adId, i, "");
                state = 2;
                if (listener != null) listener.onAdLoadFailed(position);
            }

            @Override
            public void onAdOpened() {
                if (listener != null) listener.onAdShown(position);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                LogUtil.d("dev_had", "谷歌广告关闭");
                if (listener != null) listener.onAdClosed(position);
            }

            @Override
            public void onAdClicked() {
                reportClick(adId);
            }

            @Override
            public void onAdImpression() {
                LogUtil.d("dev_had", "onAdImpression");
            }
        });
        LogUtil.d("dev_had", "开始加载谷歌广告"+"=》id："+adId);
        adMobAd.setAdUnitId(adId);
        reportLoadStart(adId);
        adMobAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void load(Context context, String adId) {
        this.adId = adId;
        // Mobile Ads is initialized on each load call, before the request is built.
        MobileAds.initialize(context);
        loadAd(context);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public boolean show(int position) {
        this.position = position;
        if(state==2){
            if (listener != null) {
                listener.onAdLoadFailed(this.position);
            }
        }else if (state == 1 && adMobAd != null && adMobAd.isLoaded()) {
            reportShow(adId);
            adMobAd.show();
            return true;
        } else {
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
        // Nulling forces loadAd to build a new object. state is reset until the
        // new load reports back.
        adMobAd = null;
        state = 0;
        loadAd(context);
    }
}
