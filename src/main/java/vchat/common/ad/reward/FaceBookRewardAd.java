/*
 * Loads and shows an Audience Network rewarded video for one unit id. load resets the base state,
 * initializes the SDK and starts loadAd, whose listener moves status between 0, 1 and 2 and
 * forwards events to the base reporters and the listener. show hands over only a loaded, still
 * valid ad; otherwise it tells the listener why nothing was shown.
 */
package vchat.common.ad.reward;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.kevin.core.utils.LogUtil;

public class FaceBookRewardAd extends BaseRewardAd{
    RewardedVideoAd rewardedVideoAd;
    @Override
    public void load(Context context,String unitId,String position){
        super.load(context,unitId,position);
        initSdk(context);
    }

    private void initSdk(Context context) {
        AudienceNetworkAds.initialize(context);
        loadAd(context);
    }

    private void loadAd(Context context) {
        status = 0;
        rewardedVideoAd = new RewardedVideoAd(context,unitId);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                reportClick(unitId);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.log("dev_had","facebook 激励视频广告加载成功");
                onLoaded();
                status = 1;
                if(listener != null){
                    listener.onAdLoaded(adId);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtil.log("dev_had","error:"+adError.getErrorMessage());
                reportError(unitId,adError.getErrorCode(),adError.getErrorMessage());
                status = 2;
                if(listener != null){
                     listener.onAdFailed(adId);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                reportImpression(unitId);
                if(listener != null){
                    listener.onAdShown(adId);
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                LogUtil.log("dev_had","facebook 激励视频广告关闭");
                status = 0;
                if(listener != null){
                    // rewarded was set by onRewardedVideoCompleted if the video was watched to the
                    // end, so onAdClosed learns whether to grant the reward; resetting it
                    // afterwards keeps the next showing from inheriting it.
                    listener.onAdClosed(rewarded,unitId,adId);
                }
                rewarded = false;
            }

            @Override
            public void onRewardedVideoCompleted() {
                LogUtil.log("dev_had","facebook 激励视频广告观看完成");
                rewarded = true;
                reportReward(unitId);
            }
        });
        reportRequest(unitId);
        rewardedVideoAd.loadAd();
    }

    @Override
    public void reload(Context context) {
    // reload reuses the unit id from the last load and skips both the SDK initialization and the
    // release that load performs.
    loadAd(context);
    }

    /**
     * Destroys the SDK ad as well as dropping the listener; load reaches this through the base
     * load.
     */
    public void release(){
        super.release();
        if(rewardedVideoAd != null){
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }


    @Override
    public boolean show(Context context, int adId) {
        this.adId = adId;
        // An invalidated ad is reported as failed before the loaded check is reached.
        if(rewardedVideoAd != null && rewardedVideoAd.isAdInvalidated()){
            LogUtil.log("dev_had","facebook激励视频广告失效了");
            if(listener != null){
                listener.onAdFailed(adId);
            }
        }else if(rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()){
                LogUtil.log("dev_had","ad to show");
                showAd();
                return true;
            }else{
                // With status 1 but no loaded ad, neither callback fires and show just returns
                // false.
                LogUtil.log("dev_had","ad not show=> status:"+status);
                if(status == 2){
                    if(listener != null){
                        listener.onAdFailed(adId);
                    }
                }else if(status == 0) {
                    if (listener != null) {
                        listener.onAdNotLoaded(adId);
                    }
                }
            }
        return false;
    }

    /**
     * Expects rewardedVideoAd to be non-null; show only calls this after checking isAdLoaded.
     */
    public void showAd() {
        rewardedVideoAd.show();
    }
}
