/*
 * Handles rewarded-video requests from the web page. Action 0 fills the reward ad cache. Action 1
 * plays ad "adId" and reports to the page through the optional "callback". The callback receives
 * the ad id and a status: "0" for a successful reward, "2" for an unsuccessful one, and "1" from
 * onFailed or onDisplayed. Reports go out only for the requested id and while the activity is
 * alive. onLoaded starts playback once the ad is ready.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.R;
import vchat.common.ad.had.HellowAdManager;
import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.web.event.Event;
import vchat.common.widget.CommonToast;

/**
 * Description：激励广告 事件
 */
public class RewardAdEvent extends Event {
    @Override
    public String handle(String params) {
        try {
            JSONObject rewardJson = new JSONObject(params);
            int adId = rewardJson.getInt("adId");
            int action = rewardJson.getInt("action");
            //action=0 : 加载激励广告  action=1：播放激励广告，然后回调h5监听有没有播放完毕

            LogUtil.d("kevin_web", "adId:" + adId + " action:" + action);
            if (action == 0) {
                if (isActivityAlive()) {
                    // The cache is filled only while the activity is alive.
                    RewardAdManager.getInstance().fillAds(delegate.getContext());
                }
            } else if (action == 1) {
                String callback = null;
                if (rewardJson.has("callback")) {
                    callback = rewardJson.getString("callback");
                }

                //开始播放视频时释放掉
                InterstitialAdManager.getInstance().detachListener();

                // An effectively final copy is required for capture by the anonymous listener.
                String finalCallback = callback;
                HellowAdManager.getInstance().showRewardAd(delegate.getActivity(), adId, new RewardAdManager.IRewardAd() {
                    @Override
                    public void onRewardResult(boolean isSuccess, String rewardId, int id) {
                        LogUtil.d("kevin_ad", "RewardAdEvent onGetRewardStatus success:" + (isSuccess ? 1 : 0) + " rewardId:" + rewardId);
                        if (isActivityAlive() && !TextUtils.isEmpty(finalCallback) && adId == id) {
                            // For example, with adId 7 and a successful reward, the page gets
                            // callJs(callback, "7", "0"). An unsuccessful result gives "2".
                            delegate.callJs(finalCallback, adId + "", isSuccess ? "0" : "2");
                        }
                    }

                    @Override
                    public void onFailed(int id) {
                        LogUtil.d("kevin_ad", "RewardAdEvent onFailed");
                        if (isActivityAlive() && !TextUtils.isEmpty(finalCallback) && adId == id) {
                            delegate.callJs(finalCallback, adId + "", "1");
                        }
                        // The toast is shown even when the id does not match or no callback was
                        // given.
                        CommonToast.show(KlCore.getContext().getString(R.string.video_flied));
                    }

                    @Override
                    public void onLoaded(int id) {
                        if (adId == id) {
                            // Playback starts only for the requested id, using the current
                            // activity.
                            RewardAdManager.getInstance().playReadyAd(delegate.getActivity(), adId);
                        }
                    }

                    @Override
                    public void onDisplayed(int id) {
                        LogUtil.d("kevin_ad", "RewardAdEvent onLoadFailed");
                        if (isActivityAlive() && !TextUtils.isEmpty(finalCallback) && adId == id) {
                            // onDisplayed reports status "1" and shows the same toast as onFailed.
                            delegate.callJs(finalCallback, adId + "", "1");
                        }
                        CommonToast.show(KlCore.getContext().getString(R.string.video_flied));
                    }

                    @Override
                    public void onReady(int id) {

                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
