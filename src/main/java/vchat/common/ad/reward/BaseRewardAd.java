/*
 * Shared base of the reward ads: it holds the unit id, ad id, listener, load status and reward
 * flag. It sends request, impression, reward, click and error events to Analytics, and impressions
 * also to AppFlyer.
 */
package vchat.common.ad.reward;

import android.content.Context;

import vchat.common.analytics.Analytics;
import vchat.common.report.AppFlyer;

public abstract class BaseRewardAd implements IFaceRewardAd {
    String unitId;
    int adId;
    IFaceRewardAdListener listener;
    /**
     * Subclasses use 0 for not loaded or closed, 1 for loaded and 2 for failed; their show methods
     * pick a listener callback from this value.
     */
    protected int status = 0;
    boolean rewarded = false;

    @Override
    public void load(Context context,String unitId,String position) {
        this.unitId = unitId;
        status = 0;
        // release() dispatches to the subclass, so loading also drops the listener and any
        // previous platform ad; setListener must therefore come after load.
        release();
    }

    protected void onLoaded() {

    }
    protected void reportRequest(String unitId) {
        Analytics.getInstance().trackAdPlatformRequest(adId, unitId, "reward");
    }

    protected void reportImpression(String unitId) {
        AppFlyer.getInstance().trackAdImpression();
        Analytics.getInstance().trackAdImpression(adId, unitId, "reward");
    }


    protected void reportReward(String unitId) {
        Analytics.getInstance().trackAdFinish(adId,unitId,"reward");
    }

    protected void reportClick(String unitId){
        Analytics.getInstance().trackAdClick(adId,unitId,"reward");
    }

    protected void reportError(String unitId, int errorCode, String errorMsg){
        Analytics.getInstance().trackAdPlatformRequestFail(adId,unitId,errorCode,errorMsg,"reward");
    }
    @Override
    public void release() {
        this.listener = null;
    }
    @Override
    public void setListener(IFaceRewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public int getStatus() {
        return status;
    }



    public interface IFaceRewardAdListener{
        void onAdLoaded(int adId);
        void onAdShown(int adId);
        void onAdClosed(boolean completed,String unitId,int adId);
        void onAdFailed(int adId);
        void onAdNotLoaded(int adId);
    }

}
