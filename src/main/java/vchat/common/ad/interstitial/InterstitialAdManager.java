/*
 * Keeps a small cache of interstitial ads, loaded from the list given to setAdItems, and shows the
 * first ready one when a caller asks with a position and listener. fillCache tops the cache up to
 * cacheCount entries through reloadAd, which takes the next uncached item from nextLoadItem,
 * creates its ad and starts the load. showAd shows a ready ad at once, or waits under a timeout
 * while one is loading, or refills and reports failure. The single listener and pos are shared by
 * every per-ad listener and by the countdown, and are reset when the pending ad closes or the
 * timeout fires. A state of 1 counts as ready and 0 as loading, and fillCache replaces entries in
 * state 2.
 */
package vchat.common.ad.interstitial;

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

public class InterstitialAdManager {
    IInterstitialListener listener;
    Subscriber countDown;


    /**
     * Index in adItems where nextLoadItem resumes its search; clearCache and the failure path of
     * showAd reset it to 0 so items are tried again from the start.
     */
    int loadIndex = 0;
    /**
     * A value of -1 means no show request is pending. Callbacks whose pos differs from this one
     * are not forwarded, except a load, which is reported with this pos.
     */
    int pos = -1;
    /**
     * Length of the countdown that showAd starts when ads are only loading; setTimeout affects
     * only countdowns started later.
     */
    int timeoutSeconds = 30;
    /**
     * Number of cache slots fillCache tries to keep filled.
     */
    int cacheCount = 2;

//    存储可以加载的广告
    ArrayList<AdItem> adItems = null;

//    保存广告的缓存
    List<AdInfo<IInterstitialAd>> cache = new ArrayList<>();



    /**
     * True if any cached ad is ready (state 1) or loading (state 0), stopping at the first ready
     * one; entries with null data or other states don't count, so a cache holding only state-2 ads
     * returns false and fillCache clears it.
     */
    private boolean hasUsableAd() {
        boolean right = false;
        if(cache != null && cache.size() > 0) {
            for(AdInfo<IInterstitialAd> adInfo :cache) {
                if(adInfo.getData() != null ) {
                    int state = adInfo.getData().getState();
                    if(state == 1 ) {
                        right = true;
                        break;
                    } else if( state == 0){
                        right = true;
                    }
                }
            }
        }

        return right;
    }

    /**
     * The holder class is initialised on first access, so the single instance is created lazily
     * under the JVM's class-init locking.
     */
    public static InterstitialAdManager getInstance() {
        return HOLDER.instance;
    }
    private static final class HOLDER {
        public static final InterstitialAdManager instance = new InterstitialAdManager();
    }


    /**
     * Cancels any earlier timer first so only one countdown is live; when it completes it reports
     * a load failure for the pending pos and clears listener and pos, so a late onAdLoaded is no
     * longer forwarded.
     */
    private void startCountDown() {
        cancelCountDown();
        countDown = RxTools.countDown(timeoutSeconds, new RxTools.IRxCountDown() {
            @Override
            public void onStart() {

            }

            @Override
            public void onTick(int i) {

            }

            @Override
            public void onComplete() {
                LogUtil.info("adlog_had", "广告位"+ pos +"显示超时了");
                if(listener != null) listener.onLoadFailed(pos);
                Analytics.getInstance().trackAdLoadTimeout(pos, "", "interstitial");
                listener = null;
                pos = -1;
            }

            @Override
            public void onError() {

            }
        });
    }

    private void cancelCountDown() {
        if(countDown != null) {
            countDown.unsubscribe();
        }
    }

    public void setTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }



    /**
     * Values of zero or below fall back to 2, e.g. setCacheCount(0) leaves cacheCount at 2.
     */
    public void setCacheCount(int count) {
        this.cacheCount = count;
        if(this.cacheCount <= 0){
            this.cacheCount = 2;
        }
    }

    /**
     * Scans from loadIndex for the first item whose ad id is not yet a cache label and moves
     * loadIndex past it; with items A, B, C, A cached and loadIndex 0, it returns B and sets
     * loadIndex to 2. Returns null once the list is exhausted, and needs adItems to be set.
     */
    public AdItem nextLoadItem() {
        LogUtil.info("adlog_had", "NextLoadItem：" + loadIndex + " 广告条数：" + adItems.size());
        if(loadIndex > adItems.size() - 1) {
            return null;
        }

        for(int i = loadIndex; i < adItems.size(); i++) {
            boolean exist = false;
            AdItem item = adItems.get(i);
            for(AdInfo<IInterstitialAd> adInfo : cache) {
                if(adInfo.getLabel().equals(item.getAd_id())) {
                    exist = true;
                }
            }

            if(!exist) {
                loadIndex = i + 1;
                return item;
            }
        }

        return null;
    }

    /**
     * Releases every cached ad before emptying the cache; pos and any running countdown are left
     * as they are.
     */
    public void clearCache() {
        for(AdInfo<IInterstitialAd> adInfo : cache) {
            if(adInfo != null && adInfo.getData() != null) {
                adInfo.getData().release();
            }
        }
        cache.clear();
        loadIndex = 0;
        listener = null;
    }

    public void setAdItems(ArrayList<AdItem> adItems) {
        this.adItems = adItems;
    }


    /**
     * Platform 1 maps to the Facebook ad, 2 to the Google ad; any other value gives null data,
     * which makes loadAd move on to the next item.
     */
    private IInterstitialAd createAd(AdItem item) {
        if(item.getPlatform() == 1) {
            return new FaceBookInterstitialAd();
        } else if(item.getPlatform() == 2) {
            return new GoogleInterstitialAd();
        }
        return null;
    }

    /**
     * Drops the given entry (if any) and appends at most one new entry, so the cache stays the
     * same size or shrinks by one when no uncached item remains.
     */
    public void reloadAd(Context context, AdInfo<IInterstitialAd> interstitialAd) {
        if(interstitialAd != null) {
            if(interstitialAd.getData() != null) interstitialAd.getData().release();
            cache.remove(interstitialAd);
        }

        final AdItem nextAdItem = nextLoadItem();
        if(nextAdItem != null) {
            // 创建广告对象
            final AdInfo<IInterstitialAd> ad = new AdInfo<>();
            ad.setData(createAd(nextAdItem));
            ad.setLabel(nextAdItem.getAd_id());
            cache.add(ad);
            loadAd(context, ad);
        }
    }

    // 开始填充‘插屏’缓存
    public void fillCache(Context context) {
        // With nothing ready or loading, everything is released and loading restarts from the
        // first item.
        if(!hasUsableAd()) {
            LogUtil.info("adlog_had", "没有可以显示的广告，先release，缓存数量是:" + cache.size());
            clearCache();
        }

        if(adItems != null) {
            //第一次进入,没有缓存填充所有的广告
            for(int i = 0; i < cacheCount; i++) {
                if(cache.size() > i) {
                    AdInfo<IInterstitialAd> indexAd = cache.get(i);
                    if(indexAd == null || indexAd.getData().getState() == 2 ) {
                        reloadAd(context, indexAd);
                    }
                } else {
                    reloadAd(context, null);
                }
            }
        }
    }

    /**
     * Shows the first ready ad without touching listener or pos; returns false when none is ready.
     */
    public boolean showCached(final int pos) {
        AdInfo<IInterstitialAd> ready = getFirstReadyAd().first;
        if(ready != null && ready.getData() != null) {
            return ready.getData().show(pos);
        }
        return false;
    }


    // 获取第一个已经加载好的广告 Pair (AdInfo, isLoading)
    public Pair<AdInfo, Boolean> getFirstReadyAd() {
        boolean isLoading = false;
        if(cache != null && cache.size() > 0) {
            for(AdInfo<IInterstitialAd> adInfo : cache) {
                if(adInfo.getData() != null) {
                    int state = adInfo.getData().getState();
                    if(state == 1 ) {
                        return new Pair<AdInfo,Boolean>(adInfo,false);
                    } else if (state == 0) {
                        isLoading = true;
                    }
                }
            }
        }

        return new Pair<AdInfo,Boolean>( null,isLoading);
    }


    public void loadAd(final Context context, final AdInfo<IInterstitialAd> ad) {
        final IInterstitialAd adData = ad.getData();
        if(adData != null) {
            LogUtil.debug("adlog_had", "去加载插屏广告： pos:" + ad.getLabel());
            adData.load(context, ad.getLabel());
            // Every entry gets its own listener, but events reach the manager's listener only when
            // their pos equals the pending pos. A load is the exception: an ad carries the pos of
            // its last show, not of the request waiting for it, so a load reports the pending pos.
            adData.setListener(new IIntersitialAdListener() {
                @Override
                public void onAdLoaded(int pos) {
                    // A load is forwarded only while a show request is pending, and the countdown
                    // is cancelled so the timeout won't also report a failure.
                    if(listener != null && InterstitialAdManager.this.pos != -1) {
                        cancelCountDown();
                        listener.onLoaded(InterstitialAdManager.this.pos);
                    }
                }

                @Override
                public void onAdShown(int pos) {
                    if(listener != null && InterstitialAdManager.this.pos == pos) {
                        listener.onDisplayed(pos);
                    }
                }



                @Override
                public void onAdLoadFailed(int pos) {
                    LogUtil.debug("adlog_had", "插屏广告加载失败了：" + pos + " current pos:" + InterstitialAdManager.this.pos);
                    //重新加载
                    reloadAd(context, ad);
                }

                @Override
                public void onAdOpened(int pos) {
                    HellowAdManager.getInstance().setShowing(true);
                }

                @Override
                public void onAdClosed(int pos) {
                    LogUtil.debug("adlog_had", "关闭插屏广告：" + pos + " current pos:" + InterstitialAdManager.this.pos);
                    HellowAdManager.getInstance().setShowing(false);
                    // Closing the ad shown for the pending request ends that request: the timer
                    // stops, the caller gets onClosed, and listener and pos reset.
                    if(listener != null && InterstitialAdManager.this.pos == pos) {
                        cancelCountDown();
                        listener.onClosed(pos);
                        listener = null;
                        InterstitialAdManager.this.pos = -1;
                    }
                    //重新加载
                    adData.reload(context);
                }
            });
        } else {
            LogUtil.debug("adlog_had", "好像没有handler 去加载下一条");
            reloadAd(context, ad);
        }

    }



    /**
     * detachListener runs first so the previous caller gets onCancelled with its own pos before
     * pos is replaced; returns the show result only when a ready ad exists, otherwise false.
     */
    public boolean showAd(Context context, int pos, IInterstitialListener listener) {
        LogUtil.info("adlog_had", "准备显示" + pos + " 号广告");
        detachListener();
        cancelCountDown();
        this.listener = listener;
        this.pos = pos;
        Pair<AdInfo, Boolean> pair = getFirstReadyAd();
        if(pair.first != null) {
            LogUtil.debug("adlog_had", "显示了");
            return ((IInterstitialAd) pair.first.getData()).show(pos);
        } else {
            // Nothing is ready or loading: loading restarts from the first item and the failure is
            // tracked and reported at once.
            if(!pair.second) {
                LogUtil.debug("adlog_had", "失败了，去找下一个加载");
                this.loadIndex = 0;
                fillCache(context);
                Analytics.getInstance().trackAppRequestFail(pos, "", -2, "load failed", "interstitial");
                if(listener != null) {
                    listener.onLoadFailed(pos);
                }
            } else if(pair.second) {
                LogUtil.debug("adlog_had", "加载中，倒计时开始");
                // While an ad loads, the caller gets onDisplayed right away, then either onLoaded
                // from the load callback or onLoadFailed from the timeout.
                if(this.listener != null) {
                    this.listener.onDisplayed(pos);
                }
                startCountDown();
            }

        }
        return false;
    }

    /**
     * Reports onCancelled with the current pos; pos itself is left unchanged.
     */
    public void detachListener() {
        if(this.listener != null) {
            this.listener.onCancelled(pos);
        }
        this.listener = null;
    }





    public void setListener(IInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * onCancelled only logs by default, so subclasses must implement just the four abstract
     * callbacks.
     */
    public static abstract class IInterstitialListener{
        protected void onCancelled(int pos) {
            LogUtil.info("adlog_had", "取消了插屏：" + pos);
        }
        public abstract void onClosed(int pos);
        public abstract void onLoaded(int pos);
        public abstract void onLoadFailed(int pos);
        public abstract void onDisplayed(int pos);
    }



    public interface IIntersitialAdListener{
        public void onAdLoaded(int pos);
        public void onAdShown(int pos);
        public void onAdLoadFailed(int pos);
        public void onAdOpened(int pos);
        public void onAdClosed(int pos);
    }

}
