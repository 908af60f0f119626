/*
 * Keeps per-user reward-ad counters in an SPUtils preference file named after the current user id.
 * The counters are ads watched at position 10, free views left for position 1, and game-center
 * views counted against a cap of 20. The show methods check quota before asking HellowAdManager to
 * play an ad, and onAdShown raises the position-10 count. requestReward asks the server to grant
 * the reward, then updates the matching counter, opens a result screen and posts EventBus events.
 * resetDailyCounts compares stored date strings with today's, and the counters only restart when
 * it runs.
 */
package vchat.common.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.DateUtil;
import com.kevin.core.utils.LogUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.ad.AdGuideActivity;
import vchat.common.ad.GotRewardActivity;
import vchat.common.ad.had.HellowAdManager;
import vchat.common.analytics.Analytics;
import vchat.common.entity.GotRewardBean;
import vchat.common.event.Ad10CountChangeEvent;
import vchat.common.event.GameCenterAdEndEvent;
import vchat.common.event.GetRewardEvent;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

/**
 * 激励广告观看次数管理类
 */

public class RewardAdHandle {

  /**
   * Holder idiom: the JVM creates the single instance on the first getInstance call, once per
   * class load.
   */
  private static final class HOLDER {
    public static final RewardAdHandle instance = new RewardAdHandle();
  }

  public static RewardAdHandle getInstance() {
    return HOLDER.instance;
  }


  /**
   * Each counter lives in a preference file keyed by the user id string, so switching users
   * switches counters; UserManager must already hold user info or this dereference fails.
   */
  public int getAdGuideGetFreeCount() {
    long userId = UserManager.getInstance().getUserInfo().userId;
    return SPUtils.getInstance(String.valueOf(userId))
                  .getInt("adguide_getfree_count");
  }

  public int getFreeLeftCount() {
    long userId = UserManager.getInstance().getUserInfo().userId;
    return SPUtils.getInstance(String.valueOf(userId))
                  .getInt("getfree_leftcount");
  }


  /**
   * Quota check against the configured daily limit, e.g. rewardAdTimes 5 and count 4 gives true,
   * count 5 gives false.
   */
  public boolean isRewardAdAvailable() {
    int count = getAdGuideGetFreeCount();
    LogUtil.debug("app_ad", "10号位激励广告看了" + count + "次");
    return count < ConfigManager.getInstance().getConfigInfo().commonConfig.rewardAdTimes;
  }

  /**
   * 十号位广告是否有显示额度
   */
  public boolean hasRewardAdQuota() {
    // Same answer as isRewardAdAvailable; callers may use either.
    return isRewardAdAvailable();
  }

  public boolean hasFreeLeft() {
    return getFreeLeftCount() > 0;
  }

  /**
   * 显示get free ad
   * 先验证是否有额度，再显示
   */
  public boolean showGetFreeAd(Context context, RewardAdManager.IRewardAd ad) {
    if (hasFreeLeft()) {
      // Position 1 is the free-view slot; no ad is requested when the stored free count is 0 or
      // below.
      return HellowAdManager.getInstance().showRewardAd(context, 1, ad);
    }
    return false;
  }

  /**
   * 查看广告数量统计，客户端记录
   */
  private void setAdGuideGetFreeCount(int count) {
    long userId = UserManager.getInstance().getUserInfo().userId;
    // Negative values are stored as 0, so later reads never drop below zero through this setter.
    if (count < 0) {
      count = 0;
    }
    SPUtils.getInstance(String.valueOf(userId)).put("adguide_getfree_count", count);
  }

  /**
   * 设置游戏中心已看过的广告数量，客户端记录用来控制显示
   */
  private void setGameCenterCount(int count) {
    long userId = UserManager.getInstance().getUserInfo().userId;
    SPUtils.getInstance(String.valueOf(userId)).put("game_center_count", count);
  }

  /**
   * Only position 10 changes a stored counter here; positions 1, 2 and 6 just send an analytics
   * event, and other positions do nothing.
   */
  public void onAdShown(int position) {
    // The count rises when the ad is shown, before any reward is granted, and listeners are told
    // through Ad10CountChangeEvent.
    if (position == 10) {
      int count = getAdGuideGetFreeCount();
      count++;
      LogUtil.debug("app_ad", "看了10号位" + count + "次");
      setAdGuideGetFreeCount(count);
      Ad10CountChangeEvent event = new Ad10CountChangeEvent();
      EventBus.getDefault().post(event);
    }

    // 上报广告数据
    if (position == 1) {
      Analytics.getInstance().trackEvent("ClinetVideoAD");
    } else if (position == 2) {
      Analytics.getInstance().trackEvent("H5VideoAD1");
    } else if (position == 6) {
      Analytics.getInstance().trackEvent("H5VideoAD2");
    }
  }

  /**
   * 20 is the game-center cap also used by increaseGameCenterCount and the error path, e.g. a
   * stored count of 17 leaves 3.
   */
  public int getGameCenterRemaining() {
    int remaining = 20 -
                    SPUtils.getInstance(
                        String.valueOf(UserManager.getInstance().getUserInfo().userId))
                           .getInt("game_center_count");
    return remaining;
  }

  /**
   * Public setter used after a position-1 reward or a 6019 error; negatives are stored as 0.
   */
  public void setFreeLeftCount(int count) {
    long userId = UserManager.getInstance().getUserInfo().userId;
    if (count < 0) {
      count = 0;
    }
    SPUtils.getInstance(String.valueOf(userId)).put("getfree_leftcount", count);
  }

  /**
   * 显示十号位激励广告
   */
  public boolean showAd10(Context context, RewardAdManager.IRewardAd ad) {
    // Position 10 is refused once isRewardAdAvailable reports the daily limit reached.
    if (hasRewardAdQuota()) {
      return HellowAdManager.getInstance()
                            .showRewardAd(context, 10, ad);
    }
    return false;
  }


  /**
   * 每日清零
   * getfree_leftcount 重置为配置中的每日免费次数
   * adguide_getfree_count、game_center_count 重置为0
   */
  public void resetDailyCounts() {
    // Runs the work through RxTools2Kt.subscribe; the result is ignored.
    RxTools2Kt.subscribe(new IExec<Object>() {
      @Override
      public Object execute() throws Exception {
        long userId = UserManager.getInstance().getUserInfo().userId;
        // Dates are compared as strings formatted with DateUtil.dateFormat, so a reset happens
        // whenever the formatted text changes.
        String last = SPUtils.getInstance(String.valueOf(userId)).getString("getfree_date");
        String current = DateUtil.formatDate(new Date(), DateUtil.dateFormat);

        // With no stored date, or a date other than today, today is written and the free count is
        // set to the configured daily value, e.g. getFreeRewardAdTimes 3 gives 3 free views.
        if (!TextUtils.isEmpty(last)) {
          if (!last.equals(current)) {
            //日期不同，置空
            SPUtils.getInstance(String.valueOf(userId)).put("getfree_date", current);
            //每日免费次数置为配置中每日免费次数
            int freeLeftCount =
                ConfigManager.getInstance().getConfigInfo().commonConfig.getFreeRewardAdTimes;
            SPUtils.getInstance(String.valueOf(userId)).put("getfree_leftcount", freeLeftCount);
          }
        } else {
          //没记录过，置空
          SPUtils.getInstance(String.valueOf(userId)).put("getfree_date", current);
          //每日免费次数置为配置中每日免费次数
          int freeLeftCount =
              ConfigManager.getInstance().getConfigInfo().commonConfig.getFreeRewardAdTimes;
          SPUtils.getInstance(String.valueOf(userId)).put("getfree_leftcount", freeLeftCount);
        }

        // 是否跨天以getfree_date的旧值判断
        String adGuideLast = SPUtils.getInstance(String.valueOf(userId))
                      .getString("adguide_getfree_date");
        current = DateUtil.formatDate(new Date(), DateUtil.dateFormat);

        // With no adguide date stored, today's date is written and the position-10 watched count
        // is set to 0; otherwise the date held in last decides.
        if (!TextUtils.isEmpty(adGuideLast)) {
          if (!last.equals(current)) {
            //日期不同，置空
            SPUtils.getInstance(String.valueOf(userId))
                   .put("adguide_getfree_date", current);
            //已经看广告次数归零
            SPUtils.getInstance(String.valueOf(userId)).put("adguide_getfree_count", 0);
          }
        } else {
          //没记录过，置空
          SPUtils.getInstance(String.valueOf(userId))
                 .put("adguide_getfree_date", current);
          //已经看广告次数归零
          SPUtils.getInstance(String.valueOf(userId)).put("adguide_getfree_count", 0);
        }

        // The game-center date and count are written in the same way as the position-10 pair,
        // keyed on the adguide date read here and on last.
        adGuideLast = SPUtils.getInstance(String.valueOf(userId))
                      .getString("adguide_getfree_date");
        current = DateUtil.formatDate(new Date(), DateUtil.dateFormat);

        if (!TextUtils.isEmpty(adGuideLast)) {
          if (!last.equals(current)) {
            //日期不同，置空
            SPUtils.getInstance(String.valueOf(userId))
                   .put("game_center_date", current);
            //已经看广告次数归零
            SPUtils.getInstance(String.valueOf(userId)).put("game_center_count", 0);
          }
        } else {
          //没记录过，置空
          SPUtils.getInstance(String.valueOf(userId))
                 .put("game_center_date", current);
          //已经看广告次数归零
          SPUtils.getInstance(String.valueOf(userId)).put("game_center_count", 0);
        }
        return null;
      }

      @Override
      public void onSuccess(Object o) {
      }

      // onError is empty, so a failure leaves every counter as it was.
      @Override
      public void onError(@NotNull LocaleException e) {

      }
    });
  }

  /**
   * 向服务器请求，是否获取奖励
   */
  public void requestReward(final Activity activity, final int adId, final String adKey) {
    // Asks the server to credit the reward for this ad id and key; the call runs synchronously
    // inside execute and its result goes to onSuccess.
    RxTools2Kt.subscribe(new IExec<GotRewardBean>() {
      @Override
      public GotRewardBean execute() throws java.lang.Exception {
        RestClientBuilder builder = RestClient.builder();
        builder.setUrl("/matche.paycenter/payCenterApi/addDiamondBySeeAd");
        builder.addParam("ad_id", Integer.valueOf(adId));
        builder.addParam("ad_key", adKey);
        return (GotRewardBean) builder.buildSync(GotRewardBean.class).execute();
      }

      @Override
      public void onSuccess(GotRewardBean data) {
        // A null result skips all counter changes but still posts GetRewardEvent below.
        if (data != null) {
          // onAdShown has already counted this view, so the screen gets what is left, e.g. limit 5
          // with 2 watched shows 3.
          if (adId == 10) {
            int rewardAdTimes = ConfigManager.getInstance().getConfigInfo().commonConfig
                .rewardAdTimes;
            int got = getInstance().getAdGuideGetFreeCount();
            startAdGuideActivity(activity,
                                                   adId,
                                                   data,
                                                   true,
                                                   rewardAdTimes - got);
          } else if (adId == 1) {
            // One free view is used up per granted position-1 reward; a count already at 0 stays
            // 0.
            int freeLeft = getFreeLeftCount();
            if (freeLeft > 0) {
              setFreeLeftCount(freeLeft - 1);
            }
            startGotRewardActivity(activity, adId, data);
          } else if (adId == 60 ||
                     adId == 61) {
            // Ids 60 and 61 share one counter and both open the guide as 61. E.g. count 19 becomes
            // 20, remaining is 0, the button is hidden and GameCenterAdEndEvent is posted.
            increaseGameCenterCount();
            int remaining = getGameCenterRemaining();
            LogUtil.info("app_rewardad", "游戏中心广告还剩下" + remaining + "次");
            startAdGuideActivity(activity,
                                                   61,
                                                   data,
                                                   remaining > 0,
                                                   remaining);
            if (remaining <= 0) {
              GameCenterAdEndEvent event = new GameCenterAdEndEvent();
              EventBus.getDefault().post(event);
            }
          }
        }
        // Posted on every success, whatever the ad id.
        GetRewardEvent event = new GetRewardEvent();
        EventBus.getDefault().post(event);
      }

      @Override
      public void onError(@NotNull LocaleException e) {
        // Only error code 6019 changes state: it marks the matching quota as fully used, so later
        // quota checks refuse that slot. Other errors change nothing.
        if (e != null && e.getCode() == 6019) {
          if (adId == 1) {
            setFreeLeftCount(0);
            GetRewardEvent event = new GetRewardEvent();
            EventBus.getDefault().post(event);
          } else if (adId == 10) {
            int rewardAdTimes = ConfigManager.getInstance().getConfigInfo().commonConfig
                .rewardAdTimes;
            LogUtil.debug("app_ad", "重置10号位" + rewardAdTimes + "次");
            // Setting the count to the limit makes isRewardAdAvailable return false until the
            // daily reset.
            setAdGuideGetFreeCount(rewardAdTimes);
            Ad10CountChangeEvent event = new Ad10CountChangeEvent();
            EventBus.getDefault().post(event);
          } else if (adId == 60 ||
                     adId == 61) {
            LogUtil.debug("app_ad", "看了一次游戏中心的激励视频广告");
            // Setting 20 makes getGameCenterRemaining return 0.
            setGameCenterCount(20);
            GameCenterAdEndEvent event = new GameCenterAdEndEvent();
            EventBus.getDefault().post(event);
          }
        }
      }
    });
  }

  /**
   * Adds one view and clamps the result at 20, so repeated calls past the cap leave 20.
   */
  private void increaseGameCenterCount() {
    long userId = UserManager.getInstance().getUserInfo().userId;
    int count =
        SPUtils.getInstance(String.valueOf(userId)).getInt("game_center_count") + 1;
    if (count > 20) {
      count = 20;
    }
    SPUtils.getInstance(String.valueOf(userId)).put("game_center_count", count);
  }

  /**
   * 显示观看广告获取次数界面
   */
  public void startAdGuideActivity(Context context,
                                                     int adVideoFrom,
                                                     GotRewardBean rewardBean,
                                                     boolean isShowBtn,
                                                     int leftAdTimes) {
    // The screen gets the source position, the server reward, whether to show its button and the
    // number of views left as intent extras.
    Intent intent = new Intent(context, AdGuideActivity.class);
    intent.putExtra("ad_video_from", adVideoFrom);
    intent.putExtra("got_reward", rewardBean);
    intent.putExtra("ad_isshow_btn", isShowBtn);
    intent.putExtra("left_ad_times", leftAdTimes);
    context.startActivity(intent);
  }

  /**
   * 显示获得奖励界面
   */
  public void startGotRewardActivity(Context context,
                                                         int adVideoFrom,
                                                         GotRewardBean rewardBean) {
    // Same extras as the guide screen minus the button flag and view count.
    Intent intent = new Intent(context, GotRewardActivity.class);
    intent.putExtra("ad_video_from", adVideoFrom);
    intent.putExtra("got_reward", rewardBean);
    context.startActivity(intent);
  }

}
