/*
 * Holds one app-wide open ad, chosen by trying the configured open ad load list in order. fetchAd
 * sets the fetching flag and runs loadAd as an RxTools2Kt task. Native entries load through a
 * lazily built NativeAdMaker, and platform 1 interstitials load synchronously. Platform 2
 * interstitials are built on the UI thread while the loading thread polls two volatile flags. The
 * winner is kept in ad for getLoadedAd, createNativeView and releaseAd, and a GoogleOpenAd also
 * starts an expiry countdown that releases it and fetches again.
 */
package vchat.common.ad.openad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.gms.ads.MobileAds;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import rx.Subscriber;

import vchat.common.ad.IAd;
import vchat.common.ad.NativeAdMaker;
import vchat.common.analytics.Analytics;
import vchat.common.entity.AdItem;
import vchat.common.entity.Ads;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

public class OpenAdManager implements ISingleTask {
    /**
     * Built only by ensureAdMaker in loadAd's native branch, so createNativeView expects a native
     * entry to have loaded first.
     */
    NativeAdMaker adMaker;
    IAd ad = null;
    Subscriber countDownSubscriber;
    boolean initialized = false;
    /**
     * Volatile because the UI-thread load callbacks write them while the loading thread polls
     * them.
     */
    volatile boolean adLoadDone = false;
    volatile boolean adLoadSuccess = false;
    /**
     * Set from the start of fetchAd until loadAd returns, the task errors, or releaseAd runs;
     * while it is true, fetchAd returns at once.
     */
    boolean fetching = false;

    private void initAds(Context context){
        if(!initialized){
            MobileAds.initialize(context);
        }
        initialized = true;
    }

    private static final class HOLDER {

        public static final OpenAdManager instance = new OpenAdManager();
    }

    public static OpenAdManager getInstance() {
        return HOLDER.instance;
    }

    private void ensureAdMaker(){
        if(adMaker == null){
            adMaker = new NativeAdMaker(null,false);
        }
    }
    private IAd getAd(){
        if(ad != null) return ad;
       return null;
    }
    public IAd getLoadedAd(){
        // Returns the held ad only while the config lists at least one open ad entry; otherwise it
        // returns null, even if an ad is held.
        Ads adData = ConfigManager.getInstance().getConfigInfo().openAd;
        if(adData != null && adData.getAd_load_list() != null && adData.getAd_load_list().size() >0){
            return getAd();
        }
        return null;
    }

    public boolean isFetching() {
        return fetching;
    }

    public void releaseAd() {
        LogUtil.log("dev_openad","release ad");
        if(ad != null){
            ad.release();
            ad = null;
        }
        fetching = false;
    }

    public void saveLoginTime() {
        // Each user id names its own SPUtils file, so login time and launch count are kept per
        // user.
        SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId))
                .put("KEY_LOGIN_TIME",System.currentTimeMillis());
    }

    public View createNativeView(Context context, NativeAdMaker.CallBack callBack) {
       adMaker.setCallback(callBack);
        return adMaker.createView(ad,context);
    }

    public void setLaunchTimes(int launchTimes) {
        SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId))
                .put("KEY_LAUNCH_TIMES",launchTimes);

    }

    public long getLoginTime() {
        return SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId))
                .getLong("KEY_LOGIN_TIME");
    }

    private void scheduleTimeout(Context context,Ads ads){
        int time = ads.getAd_cache_time();
        LogUtil.log("dev_openad","超时时间："+time);
        // A cache time of zero or less schedules nothing, so the ad is kept until releaseAd.
        if(time>0){
            // Cancelling the previous countdown keeps a single timer per manager.
            if(countDownSubscriber != null){
                countDownSubscriber.unsubscribe();
            }
            countDownSubscriber = RxTools.countDown(time, new RxTools.IRxCountDown() {
                @Override
                public void onComplete() {
                    // a cached Admob ad has expired: drop it and fetch a new one
                    if(OpenAdManager.this.ad != null && OpenAdManager.this.ad instanceof GoogleOpenAd){
                        releaseAd();
                        fetchAd(context);
                    }
                }

                @Override
                public void onTick(int interval) {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onStart() {

                }
            });
        }
    }

    public int getLaunchTimes() {
        return SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId))
                .getInt("KEY_LAUNCH_TIMES");
    }
public void fetchAd(Context context){
    if(fetching) return;
    Ads ads = ConfigManager.getInstance().getConfigInfo().openAd;
    if(ads != null && ads.getAd_load_list() != null && ads.getAd_load_list().size() >0){
        fetching = true;
        RxTools2Kt.subscribe(new IExec<Object>() {
            @Override
            public Object execute() throws Exception {
              LogUtil.log("dev_openad","开始下载广告");
                // loadAd stores the winning ad in the ad field itself; its return value and
                // onSuccess are not used.
                loadAd(context,ads);
                return null;
            }

            @Override
            public void onSuccess(Object value) {

            }

            @Override
            public void onError(@NotNull LocaleException e) {
                LogUtil.log("dev_openad","fetchAd error:"+e.getMessage());
                fetching = false;
            }
        },OpenAdManager.class);
    }
}
    /**
     * Returns at the first entry that loads, after storing it in ad and clearing fetching; entries
     * that fail, and types or platforms not handled below, pass to the next entry. Example: with a
     * native_interstitial entry whose load throws, then a platform 2 interstitial that loads, the
     * first is logged and skipped, and the second becomes ad with its countdown scheduled. If
     * every entry fails, a request failure goes to Analytics and null is returned.
     */
    private synchronized IAd loadAd(Context context,Ads ads){
        List<AdItem> loadList = ads.getAd_load_list();
        for(final AdItem item : loadList){
            if (item.getType().equals("native_interstitial")){
                ensureAdMaker();
                try {
                    // A throw from adMaker.loadAd is caught below and the loop moves to the next
                    // entry; a normal return is taken as success.
                    ad = adMaker.loadAd(ads,item);
                    LogUtil.log("dev_openad","请求到了native开屏广告");
                    fetching = false;
                    return ad;
                }catch (Exception e){
                    LogUtil.log("dev_openad","navite开屏加载失败，去看下一条");
                }
            }else if(item.getType().equals("interstitial")){
                if(item.getPlatform() == 1){
                    try {
                        IOpenAd faceBookOpenAd = new FaceBookOpenAd(context,ads,item);
                        // loadSync reports the outcome as a boolean; false falls out of this
                        // branch and the loop continues with the next entry.
                        if(faceBookOpenAd.loadSync(context)){
                            ad = faceBookOpenAd;
                            fetching = false;
                            LogUtil.log("dev_openad","请求到了facebook开屏广告");
                            return ad;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.log("dev_openad","facebook开屏加载失败，去看下一条");
                    }
                }else if(item.getPlatform() == 2){
                    initAds(context);
                    try {
                        // Both flags are reset before posting so that a result left over from an
                        // earlier Google attempt cannot end the wait below at once.
                        adLoadSuccess = false;
                        adLoadDone = false;
                        // This one-slot array carries the built ad out of the Runnable posted
                        // next, which can only capture effectively final locals. Posting casts the
                        // context to Activity, so any other context throws into the outer catch
                        // and the loop skips to the next entry.
                        final IOpenAd[] holder = new IOpenAd[1];
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    holder[0] = new GoogleOpenAd(context,ads,item);
                                    holder[0].loadAd(context, new ILoadCallback() {
                                        @Override
                                        public void onLoaded() {
                                            adLoadDone = true;
                                            adLoadSuccess = true;
                                        }

                                        @Override
                                        public void onLoadFailed() {
                                            adLoadDone = true;
                                            adLoadSuccess = false;
                                        }
                                    });
                                } catch (Exception e) {
                                    // A failure while building or starting the load also ends the
                                    // wait below, which otherwise has only the callbacks to end
                                    // it.
                                    adLoadDone = true;
                                    adLoadSuccess = false;
                                }
                            }
                        });
                        // block this worker thread until the UI-thread load reports back
                        while (!adLoadDone) {
                            try {
                                // Polls every 100 ms with no timeout. The loop ends only when a
                                // callback or the catch above sets adLoadDone. An interrupt
                                // ends the fetch.
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                fetching = false;
                                return null;
                            }
                        }
                        if (adLoadSuccess) {
                            LogUtil.log("dev_openad","请求到了Admob开屏广告");
                            ad = holder[0];
                            fetching = false;
                            // Only Google ads get the expiry countdown; native and platform 1 ads
                            // stay until releaseAd.
                            scheduleTimeout(context,ads);
                            return holder[0];
                        } else {
                            LogUtil.log("dev_openad","Admob开屏加载失败，去看下一条");
                            continue;
                        }
                    }catch (Exception e){
                        LogUtil.log("dev_openad","Admob开屏加载失败，去看下一条=>"+e.getMessage());
                    }
                }
            }

        }
        LogUtil.log("dev_openad","广告全部失败了，一条都没加载到");
        Analytics.getInstance().trackAppRequestFail(55,"",1,"","open");
        fetching = false;
        return null;
    }
}
