/*
 * Routes reward-video and interstitial requests through one shared gate. Each request is first
 * recorded with AppFlyer and Analytics, then passed to RewardAdManager or InterstitialAdManager
 * only if no ad is flagged as showing. The flag changes only through setShowing; nothing in this
 * class sets it. init asks both managers to fill their ad caches.
 */
package vchat.common.ad.had;

import android.content.Context;

import com.kevin.core.utils.LogUtil;

import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.analytics.Analytics;
import vchat.common.report.AppFlyer;

public class HellowAdManager {

    /**
     * Holder idiom: the instance is built when HOLDER is first touched by getInstance, and JVM
     * class initialization makes that happen exactly once.
     */
    private static final class HOLDER{
        public static final HellowAdManager instance=new HellowAdManager();
    }

    public static HellowAdManager getInstance(){
        return HOLDER.instance;
    }

    boolean isShowing = false;

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    /**
     * Position of the last request that passed the gate, or -1 before any has. It is read only by
     * the log line written when a request is refused.
     */
    int currentPosition = -1;

    public void init(Context context) {
        RewardAdManager.getInstance().fillAds(context);
        InterstitialAdManager.getInstance().fillCache(context);
    }

    public boolean showRewardAd(Context context, int position, RewardAdManager.IRewardAd iRewardAd) {
        // Tracking runs before the gate, so refused requests are still counted as requests.
        AppFlyer.getInstance().trackAdRequest();
        Analytics.getInstance().trackAdAppRequest(position, "", "reward");
        boolean showed = false;
        if (!isShowing){
            currentPosition = position;
            showed = RewardAdManager.getInstance().showRewardAd(context,position,iRewardAd);
            LogUtil.i("dev_had","显示激励视频广告位:"+position+(isShowing?"加载了":"没加载"));
        }else {
            LogUtil.i("dev_had","已经有广告在显示:"+currentPosition);
            // A refused request gets onFailed with its own position, not currentPosition, and the
            // method returns false.
            if (iRewardAd != null) iRewardAd.onFailed(position);
        }
        return showed;
    }

    public boolean showInterstitialAd(Context context, int position, InterstitialAdManager.IInterstitialListener iInstitialListener) {
        AppFlyer.getInstance().trackAdRequest();
        Analytics.getInstance().trackAdAppRequest(position, "", "interstitial");
        boolean showed = false;
        if (!isShowing){
            currentPosition = position;
            showed = InterstitialAdManager.getInstance().showAd(context, position, iInstitialListener);
            LogUtil.i("dev_had","显示插屏广告位:"+position+(isShowing?"加载了":"没加载"));
        }else {
            LogUtil.i("dev_had","已经有广告在显示:"+currentPosition);
            // Same refusal path as the reward case, reported through onLoadFailed.
            if (iInstitialListener != null) iInstitialListener.onLoadFailed(position);
        }
        return showed;
    }
}
