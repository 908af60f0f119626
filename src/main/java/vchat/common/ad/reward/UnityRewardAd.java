/*
 * Wraps the Unity Ads SDK as a rewarded-video source built on BaseRewardAd. load records the
 * placement and then either initializes the SDK with unitId or, when the placement is already
 * ready, replays the ready callback. The inner listener updates the shared status field and the
 * rewarded flag from SDK events and forwards them to listener. show reads status as 0 not loaded,
 * 1 ready and 2 failed. Based on that and on UnityAds.isReady, it shows the ad at once, retries
 * after a one-second wait, or reports failure. release detaches the SDK listener.
 */
package vchat.common.ad.reward;

import android.app.Activity;
import android.content.Context;

import com.kevin.core.utils.LogUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.jetbrains.annotations.NotNull;

import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

public class UnityRewardAd extends BaseRewardAd {
  /**
   * Passed to UnityAds.initialize as the test-mode flag; false asks the SDK for live ads.
   */
  private Boolean testMode = false;
  /**
   * Default placement that load overwrites; every callback filter and isReady check uses the
   * current value.
   */
  private String placementId = "rewardedVideo";
  /**
   * A single listener instance, so the add in initAds or initOrNotifyReady and the remove in
   * release act on the same object.
   */
  final UnityAdsListener adsListener = new UnityAdsListener();

  private class UnityAdsListener implements IUnityAdsListener {

    @Override public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
      LogUtil.debug("ad_dev", "Error placementId:" + placementId);
      if (placementId.equals(placementId)) {
        rewarded = false;
        // Status 2 makes a later show call report onAdFailed instead of trying to play.
        status = 2;
        LogUtil.debug("ad_dev", "reward ad failed to show");
        if (listener != null) {
          listener.onAdFailed(adId);
        }
      }
    }

    @Override
    public void onUnityAdsFinish(final String s, final UnityAds.FinishState finishState) {
      // Finish events for any other placement are ignored, apart from the reset of rewarded at the
      // end of the method.
      if (placementId.equals(s)) {
        // Only COMPLETED reports the reward and sets rewarded, so onAdClosed receives true just
        // for a full view; SKIPPED and ERROR close with false.
        if (finishState == UnityAds.FinishState.COMPLETED) {
          // play complete
          reportReward(s);
          rewarded = true;
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
          //skip the ad
          rewarded = false;
        } else if (finishState == UnityAds.FinishState.ERROR) {
          //playback error
          reportError(unitId, 0, "");
          rewarded = false;
          if (listener != null) {
            listener.onAdFailed(adId);
          }
        }
        if (listener != null) {
          // Closing is reported for every finish state of this placement, so an ERROR yields
          // onAdFailed followed by onAdClosed with false.
          listener.onAdClosed(rewarded, unitId, adId);
        }
      }
      // Clearing the flag after listeners are notified means each new playback starts from false.
      rewarded = false;
    }

    @Override public void onUnityAdsReady(String placementId) {
      if (UnityRewardAd.this.placementId.equals(placementId)) {
        // Status 1 lets show take the delayed-retry path if isReady briefly turns false again.
        status = 1;
        LogUtil.debug("ad_dev", "onUnityAdsReady =》 id:" + placementId);
        onLoaded();
        if (listener != null) {
          listener.onAdLoaded(adId);
        }
      }
    }

    @Override public void onUnityAdsStart(String s) {
      if (placementId.equals(s)) {
        LogUtil.debug("ad_dev", "onUnityAdsStart =》 id:" + s);
        // Reset at start so a reward from an earlier playback cannot carry into this one.
        rewarded = false;
        if (listener != null) {
          listener.onAdShown(adId);
        }
      }
    }
  }

  private void initAds(Context context) {
    LogUtil.debug("ad_dev", "mRewardId:" + unitId);
    UnityAds.addListener(adsListener);
    // The context must be an Activity, or this cast throws ClassCastException; unitId is used as
    // the SDK's id.
    UnityAds.initialize((Activity)context, unitId, testMode);
    reportRequest(unitId);
  }

  private void initOrNotifyReady(Context context) {
    // When the placement is already ready, initialize is skipped, and the ready callback is run by
    // hand so that status and listeners update as if the SDK had just reported readiness.
    if (UnityAds.isReady(placementId)) {
      LogUtil.debug("ad_dev", "placement id already ready");
      UnityAds.addListener(adsListener);
      adsListener.onUnityAdsReady(placementId);
    } else {
      initAds(context);
    }
  }

  @Override public void release() {
    super.release();
    LogUtil.debug("ad_dev", "release placement id:" + placementId);
    if (adsListener != null) {
      UnityAds.removeListener(adsListener);
    }
  }

  @Override public void load(Context context, String rewardId, String placement) {
    // placementId is set before initOrNotifyReady because its readiness check reads that field.
    super.load(context, rewardId, placement);
    placementId = placement;
    initOrNotifyReady(context);
    LogUtil.debug("ad_dev", "init placement id:" + rewardId);
  }

  public void showAd(Context context, int adId) {
    LogUtil.debug("ad_dev", "ad to show");
    // When the placement is not ready, this returns without a callback, so callers learn nothing
    // of the skipped show.
    if (UnityAds.isReady(placementId)) {
      reportImpression(placementId);
      UnityAds.show((Activity)context, placementId);
    }
  }

  private void showAfterDelay(Context context, int adId) {
    LogUtil.debug("ad_dev", "等1s再显示");
    RxTools2Kt.subscribe(new IExec<Boolean>() {
      @Override
      public void onError(@NotNull LocaleException e) {
        LogUtil.debug("ad_dev", "wait 出错了");
        e.printStackTrace();
      }

      @Override
      public void onSuccess(Boolean result) {
        // Readiness is checked again after the wait; if it is still false, the caller gets
        // onAdFailed.
        if (UnityAds.isReady(placementId)) {
          showAd(context, adId);
        } else {
          if (listener != null) {
            listener.onAdFailed(UnityRewardAd.this.adId);
          }
        }
      }

      @Override
      public Boolean execute() throws Exception {
        // The one-second pause is the whole job; the returned value is not read by onSuccess.
        Thread.sleep(1000);
        return false;
      }
    });
  }

  @Override public boolean show(final Context context, final int adId) {
    this.adId = adId;
    // Returns true only when playback is started right away; the delayed path returns false even
    // if the ad is shown a second later.
    if (UnityAds.isReady(placementId)) {
      LogUtil.debug("ad_dev", "ad to show");
      showAd(context, adId);
      return true;
    } else if (!UnityAds.isReady(placementId) && status == 1) {
      // loaded but the placement is not ready yet: retry after a short wait
      showAfterDelay(context, adId);
    } else {
      LogUtil.debug("ad_dev", "ad not show=> status:" + status);
      // Only statuses 2 and 0 notify the listener; any other value only logs.
      if (status == 2) {
        if (listener != null) {
          listener.onAdFailed(UnityRewardAd.this.adId);
        }
      } else if (status == 0) {
        if (listener != null) {
          listener.onAdNotLoaded(UnityRewardAd.this.adId);
        }
      }
    }
    return false;
  }

  @Override public void reload(Context context) {
    // Repeats load's readiness check with the placement and unitId kept from the last load.
    initOrNotifyReady(context);
  }
}
