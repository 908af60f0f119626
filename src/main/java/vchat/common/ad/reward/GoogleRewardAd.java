/*
 * Loads and shows a Google Mobile Ads rewarded ad for one unit id. load resets the base state,
 * starts MobileAds initialization, then calls loadAd without waiting for it to finish; the load
 * callback sets status to 1 or 2 and informs the listener. show displays an ad the SDK reports as
 * loaded, gives a status-1 ad one more second through showAfterDelay, and otherwise reports
 * failure or not-loaded. showAd wires the show callback, which reports impression and reward and
 * passes the reward flag to onAdClosed.
 */
package vchat.common.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.kevin.core.utils.LogUtil;

import org.jetbrains.annotations.NotNull;

import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

public class GoogleRewardAd extends BaseRewardAd{

    RewardedAd rewardedAd;

    @Override
    public void load(Context context, String unitId, String position) {
        super.load(context, unitId, position);
        initSdk(context);

    }

    private void initSdk(Context context) {
        // The completion listener only logs; loadAd runs right after this call, before
        // initialization is known to be complete.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LogUtil.log("dev_had","reward  ad init success");
            }
        });
        loadAd(context);
    }

    private void loadAd(Context context) {
        status = 0;
      // With an empty unit id or no context, status becomes 2 and onAdFailed fires at once, with
      // no request sent.
      if(TextUtils.isEmpty(unitId) || context == null){
          status = 2;
          if(listener != null){
              listener.onAdFailed(adId);
          }
          return;
      }
        rewardedAd = new RewardedAd(context,unitId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int i) {
                super.onRewardedAdFailedToLoad(i);
                LogUtil.log("dev_had","reward ad load failed=> code:"+i);
                // This callback gets only an int code, so the message sent to Analytics is empty.
                reportError(unitId,i,"");
                status = 2;
                if(listener != null){
                    listener.onAdFailed(adId);
                }
            }

            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
                LogUtil.log("dev_had","reward ad loaded id:"+unitId);
                onLoaded();
                status = 1;
                if(listener != null){
                    listener.onAdLoaded(adId);
                }
            }
        };
        if(rewardedAd != null){
            reportRequest(unitId);
            rewardedAd.loadAd(new AdRequest.Builder().build(),adLoadCallback);
        }
    }

    @Override
    public void reload(Context context) {
        loadAd(context);
    }

    public void release(){
        super.release();
        // Drops the reference without any SDK cleanup call; the next loadAd builds a new
        // RewardedAd.
        rewardedAd = null;
    }

    @Override
    public boolean show(Context context, int adId) {
        this.adId = adId;
         // Returns true only for an immediate show; the delayed path below returns false even if
         // the ad is shown a second later.
         if(rewardedAd != null && rewardedAd.isLoaded()){
                LogUtil.log("dev_had","ad to show");
                showAd(context,adId);
                return true;
            }else{
            // Status 1 means the load callback ran, yet isLoaded is false, so the ad gets one
            // delayed retry instead of a failure.
            if (rewardedAd != null && status == 1 && !rewardedAd.isLoaded()) {
                showAfterDelay(context,adId);
            } else {
                LogUtil.log("dev_had", "ad not show=> status:" + status);
                if (status == 2) {
                    if (listener != null) {
                        listener.onAdFailed(adId);
                    }
                } else if (status == 0) {
                    if (listener != null) {
                        listener.onAdNotLoaded(adId);
                    }
                }
            }
            }
        return false;
    }

    public void showAd(Context context, int adId) {
        LogUtil.log("dev_had","ad to show");
        // Cleared before showing so that a reward flag left from an earlier showing cannot reach
        // onAdClosed.
        rewarded = false;
        RewardedAdCallback adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdClosed() {
                super.onRewardedAdClosed();
                LogUtil.log("dev_had","reward ad closed");
                status = 0;
                if(listener != null){
                    // rewarded is true only if onUserEarnedReward ran during this showing; it is
                    // reset afterwards so the next showing starts at false.
                    listener.onAdClosed(rewarded,unitId,GoogleRewardAd.this.adId);
                }
                rewarded = false;
            }

            @Override
            public void onRewardedAdFailedToShow(int i) {
                super.onRewardedAdFailedToShow(i);
                // A failed show leaves status unchanged, so a later show call checks isLoaded
                // again.
                rewarded = false;
                LogUtil.log("dev_had","reward ad failed to show");
                if(listener != null){
                    listener.onAdFailed(GoogleRewardAd.this.adId);
                }
            }

            @Override
            public void onRewardedAdOpened() {
                super.onRewardedAdOpened();
                LogUtil.log("dev_had","reward ad opened =》 id:"+adId);
                reportImpression(unitId);
                if(listener != null){
                    listener.onAdShown(adId);
                }
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                LogUtil.log("dev_had","user earned reward");
                reportReward(unitId);
               rewarded = true;
            }
        };
        if(rewardedAd != null){
            // The context must be an Activity, since the SDK show call takes one.
            rewardedAd.show((Activity) context,adCallback);
        }
    }

    /**
     * Sleeps one second inside an RxTools2Kt task, then checks isLoaded once more in onSuccess. A
     * loaded ad is shown; otherwise the listener gets onAdFailed, as it also does when the wait
     * itself errors.
     */
    private void showAfterDelay(final Context context, final int adId) {
        LogUtil.log("dev_had","等1s再显示");
        RxTools2Kt.subscribe(new IExec<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                //等待一秒钟，看广告有没有加载到
                Thread.sleep(1000L);
                // The returned value is ignored by onSuccess.
                return false;
            }

            @Override
            public void onSuccess(Boolean value) {
                if(rewardedAd != null && rewardedAd.isLoaded()){
                    showAd(context,adId);
                }else{
                    if(listener != null){
                        listener.onAdFailed(GoogleRewardAd.this.adId);
                    }
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                LogUtil.log("dev_had","wait 出错了");
                e.printStackTrace();
                if(listener != null){
                    listener.onAdFailed(GoogleRewardAd.this.adId);
                }
            }
        });
    }
}
