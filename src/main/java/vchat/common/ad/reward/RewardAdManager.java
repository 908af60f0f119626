/*
 * Keeps a pool of preloaded reward ads built from the configured AdItem list and sends one show
 * request, held as currentPos plus the rewardAd callback, to whichever loaded ad is ready. fillAds
 * keeps up to loadCount slots busy, taking items in list order through nextLoadItem and
 * tryLoadNext; a failed load releases that ad and moves on to the next item. showRewardAd shows a
 * ready ad at once, waits with a timeout while one is still loading, or refills the pool and
 * reports failure. Ad status reads as 0 loading, 1 ready and 2 failed.
 */
package vchat.common.ad.reward;

import android.content.Context;
import android.util.Pair;

import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

import vchat.common.ad.AdInfo;
import vchat.common.ad.had.HellowAdManager;
import vchat.common.analytics.Analytics;
import vchat.common.entity.AdItem;

public class RewardAdManager {

  private static final class HOLDER {
    public static final RewardAdManager instance = new RewardAdManager();
  }

  public static RewardAdManager getInstance() {
    return HOLDER.instance;
  }

  //当前要显示广告的位置
  int currentPos = -1;
  //当前回调，对某个位置关联才有用
  IRewardAd rewardAd;

  /**
   * Seconds to wait for a loading ad after showRewardAd finds nothing ready; setTimeoutSeconds
   * changes it.
   */
  int timeoutSeconds = 30;//广告显示延迟，超过timeoutSeconds不显示该广告

  /**
   * Callback for one show request; the manager calls it only while its position equals currentPos.
   */
  public static abstract class IRewardAd {

    public abstract void onLoaded(int pos);

    public abstract void onReady(int pos);

    public abstract void onFailed(int pos);

    public abstract void onDisplayed(int pos);

    public abstract void onRewardResult(boolean isError, String errorMsg, int pos);

    /**
     * Default cancel handling only logs; subclasses may override it within this package.
     */
    void onRewardCancelled(int pos) {
      LogUtil.info("app_had", "取消了激励视频：" + pos);
    }
  }

  //下一个要加载的广告在列表中的位置
  int loadIndex = 0;
  /**
   * Number of pool slots fillAds tries to keep filled.
   */
  int loadCount = 2;//每次加载多少个广告
  ArrayList<AdItem> adItems = null;
  /**
   * Running timeout, unsubscribed whenever an ad finishes loading or a new countdown starts.
   */
  Subscriber countDownSubscriber;

  /**
   * Zero or negative counts fall back to 2.
   */
  public void setLoadCount(int count) {
    loadCount = count;
    if (loadCount <= 0) {
      loadCount = 2;
    }
  }

  /**
   * 获取下一个要加载的广告
   */
  public AdItem nextLoadItem() {
    // Scans from loadIndex and skips items whose ad_id already labels an entry in adInfos. E.g.
    // with items A, B, C, loadIndex 0 and A already pooled, it returns B and sets loadIndex to 2.
    LogUtil.info("app_had", "NextLoadItem：" + loadIndex);
    if (loadIndex > adItems.size() - 1) {
      return null;
    }
    for (int i = loadIndex; i < adItems.size(); i++) {
      AdItem adItem = adItems.get(i);
      boolean isLoaded = false;
      for (AdInfo<IFaceRewardAd> adInfo : adInfos) {
        if (adInfo.getLabel().equals(adItem.getAd_id())) {
          isLoaded = true;
        }
      }
      if (!isLoaded) {
        loadIndex = i + 1;
        return adItem;
      }
    }
    return null;
  }

  /**
   * True when any pooled ad is ready or still loading; entries without an ad object are ignored.
   */
  private boolean hasPendingAd() {
    if (adInfos != null && adInfos.size() > 0) {
      for (AdInfo<IFaceRewardAd> adInfo : adInfos) {
        if (adInfo.getData() == null) {
          continue;
        }
        int status = adInfo.getData().getStatus();
        if (status == 1) {
          return true;
        } else if (status == 0) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Releases every pooled ad and restarts item selection from the first entry; the current
   * callback is dropped without being told.
   */
  public void releaseAll() {
    for (AdInfo<IFaceRewardAd> adInfo : adInfos) {
      if (adInfo != null && adInfo.getData() != null) {
        adInfo.getData().release();
      }
    }
    adInfos.clear();
    loadIndex = 0;
    rewardAd = null;
  }

  /**
   * After timeoutSeconds with no load finished, the waiting caller gets onFailed, a timeout is
   * tracked, and the request is cleared.
   */
  private void startCountDown() {
    cancelCountDown();
    countDownSubscriber = RxTools.countDown(timeoutSeconds, new RxTools.IRxCountDown() {
      @Override public void onStart() {

      }

      @Override public void onTick(int s) {

      }

      @Override public void onError() {

      }

      @Override public void onComplete() {

        LogUtil.info("app_had", "广告位"+currentPos+"显示超时了");

        if (rewardAd != null) {
          rewardAd.onFailed(currentPos);
        }
        Analytics.getInstance().trackAdLoadTimeout(currentPos, "", "reward");
        rewardAd = null;
        currentPos = -1;

      }
    });
  }

  private void cancelCountDown() {
    if (countDownSubscriber != null) {
      countDownSubscriber.unsubscribe();
    }
  }

  public void setTimeoutSeconds(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
  }

  public void setAdItems(ArrayList<AdItem> adItems) {
    this.adItems = adItems;
  }

  /**
   * Platform codes 1, 2 and 3 select an ad class; any other code yields null, and loadAdInfo then
   * skips loading that entry.
   */
  private IFaceRewardAd createAd(AdItem adItem) {
    if (adItem.getPlatform() == 1) {
      return new FaceBookRewardAd();
    } else if (adItem.getPlatform() == 2) {
      return new GoogleRewardAd();
    } else if (adItem.getPlatform() == 3) {
      return new UnityRewardAd();
    }
    return null;
  }


  /**
   * 尝试加载下一个广告，返回false表示广告已经被加载完了
   *
   * @param newinfo 失败的话需要释放
   * @return 是否加载了新广告
   */
  public boolean tryLoadNext(Context context, final AdInfo<IFaceRewardAd> newinfo) {
    // The passed entry is released and dropped before a replacement is picked, so a failed slot
    // never holds two ads.
    if (newinfo != null) {
      newinfo.getData().release();
      adInfos.remove(newinfo);
    }
    final AdItem adItem = nextLoadItem();
    if (adItem != null) {
      final AdInfo<IFaceRewardAd> adInfo_ = new AdInfo<>();
      final IFaceRewardAd iFaceRewardAd = createAd(adItem);
      adInfo_.setData(iFaceRewardAd);
      adInfo_.setLabel(adItem.getAd_id());
      adInfo_.setUrl(adItem.getPlacementId());
      adInfos.add(adInfo_);
      loadAdInfo(context, adInfo_);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Pool of ads in load order; each entry's label is the AdItem ad_id it came from.
   */
  List<AdInfo<IFaceRewardAd>> adInfos = new ArrayList<>();

  /**
   * 加载广告
   */
  public void fillAds(Context context) {
    //检查是否有pending的广告
    if (!hasPendingAd()) {//没有pending的广告，全释放
      // When nothing is ready or loading, the pool is rebuilt from scratch.
      releaseAll();
    }
    if (adItems != null) {
      // E.g. loadCount 2 with one pooled ad in failed status: slot 0 is replaced and slot 1 is
      // filled by a new load.
      for (int i = 0; i < loadCount; i++) {
        if (adInfos.size() > i) {
          AdInfo<IFaceRewardAd> adInfo = adInfos.get(i);
          if(adInfo==null || (adInfo.getData() != null && adInfo.getData().getStatus() == 2)){
            //如果为空或加载失败，加载新的
            tryLoadNext(context, adInfo);
          }
        } else {
          tryLoadNext(context, null);
        }
      }
    }
  }

  /***
   * 找到一个准备好的广告
   * @return first==null 没有准备好的广告，second pending
   */
  public Pair<AdInfo, Boolean> findReadyAd() {
    // Items are checked in adItems order, so the first ready ad in configured order wins over
    // later ones.
    boolean isPending = false;
    if (adInfos != null && adInfos.size() > 0) {
      for (AdItem adItem : adItems) {
        for (AdInfo<IFaceRewardAd> adInfo : adInfos) {
          if (adInfo.getData() != null && adItem.getAd_id().equals(adInfo.getLabel())) {
            int s = adInfo.getData().getStatus();
            if (s == 1) {
              return new Pair<AdInfo, Boolean>(adInfo, false);
            }else if(s == 0){
              isPending = true;
            }
          }
        }
      }
    }
    return new Pair<AdInfo, Boolean>(null, isPending);
  }

  /**
   * Starts the load, then attaches a listener that forwards events to the current request only
   * when its position matches currentPos.
   */
  public void loadAdInfo(final Context context, final AdInfo<IFaceRewardAd> adInfo) {
    final IFaceRewardAd facebookBanner = adInfo.getData();
    if (facebookBanner != null) {
      facebookBanner.load(context, adInfo.getLabel(), adInfo.getUrl());
      facebookBanner.setListener(new BaseRewardAd.IFaceRewardAdListener() {
        @Override public void onAdLoaded(int pos) {
          LogUtil.debug("app_had", "加载完成:" + pos + " 当前要显示pos：" + currentPos);
          // Any finished load stops the timeout, even if it belongs to another position.
          cancelCountDown();
          if (rewardAd != null && currentPos == pos) {
            rewardAd.onLoaded(pos);
          }
        }

        @Override public void onAdNotLoaded(int pos) {
          if (rewardAd != null && currentPos == pos) {
            rewardAd.onReady(pos);
          }
        }

        @Override public void onAdFailed(int pos) {
          LogUtil.debug("app_had", "加载失败:" + pos + " 当前要显示pos：" + currentPos);
          // A failed ad is released and replaced by the next unused item, if any remain.
          tryLoadNext(context,adInfo);
        }

        @Override public void onAdShown(int pos) {
          LogUtil.debug("app_had", "广告打开:" + pos + " 当前要显示pos：" + currentPos);
          HellowAdManager.getInstance().setShowing(true);
          if(currentPos == pos){
            RewardAdHandle.getInstance().onAdShown(pos);
          }
        }

        @Override public void onAdClosed(boolean hasClosed, String msg, int pos) {
          HellowAdManager.getInstance().setShowing(false);
          if (rewardAd != null && currentPos == pos) {
            rewardAd.onRewardResult(hasClosed, msg, pos);
            rewardAd = null;
          }
          // Closing always ends the current request and reloads this ad so it can serve the next
          // show.
          currentPos = -1;
          facebookBanner.reload(context);
        }
      });
    }
  }


  /**
   * 准备并显示指定位置的激励广告
   */
  public boolean showRewardAd(Context context, final int pos, IRewardAd ad) {
    LogUtil.info("app_had", "准备显示" + pos + " 号广告");
    // A previous caller still waiting is told it was cancelled before this request takes over.
    cancelCurrentAd();
    rewardAd = ad;
    currentPos = pos;
    Pair<AdInfo, Boolean> pair = findReadyAd();
    AdInfo targetInfo = pair.first;
    if (targetInfo != null) {
      LogUtil.info("app_had", "显示了");
      return ((IFaceRewardAd) targetInfo.getData()).show(context, pos);
    } else if(pair.second==false){//加载失败且没有pending的广告
      LogUtil.info("app_had", "失败了，去找下一个加载");
      Analytics.getInstance().trackAppRequestFail(pos, "", -1, "load failed", "reward");
      // Restarting at the first item lets fillAds retry items that failed earlier; the caller is
      // told the show failed.
      loadIndex = 0;
      fillAds(context);
      if (ad != null) {
        ad.onFailed(pos);
      }
    }else if(pair.second==true){//pending
      if(ad !=null) ad.onReady(pos);
      // The caller waits in onReady; onAdLoaded or the timeout ends the wait.
      startCountDown();
    }
    return false;
  }

  /**
   * 如果有就直接显示，不用预加载
   */
  public boolean playReadyAd(Context context, int pos) {
    // Shows a ready ad without touching currentPos or rewardAd, and returns false when none is
    // ready.
    Pair<AdInfo, Boolean> pair = findReadyAd();
    AdInfo targetInfo = pair.first;
    if (targetInfo != null) {
      return ((IFaceRewardAd) targetInfo.getData()).show(context, pos);
    }
    return false;
  }

  public void setRewardAd(IRewardAd rewardAd) {
    this.rewardAd = rewardAd;
  }

  /**
   * Notifies the current caller under the current position and drops it; currentPos itself is left
   * unchanged.
   */
  public void cancelCurrentAd(){
    if (rewardAd != null) {
      rewardAd.onRewardCancelled(currentPos);
    }
    rewardAd = null;
  }
}
