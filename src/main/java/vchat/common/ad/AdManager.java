/*
 * A process-wide singleton, created lazily through a holder class, that keeps two ad
 * configurations fetched over HTTP. fetchAds stores a legacy list of Ads entries, which getAd and
 * the enabled checks search by id; until it succeeds those checks return false and getAd returns
 * null. fetchNewAds stores a native ad, pushes interstitial and reward settings into their
 * managers and posts GotAdsEvent. Each request runs in IExec.execute and its result is applied in
 * onSuccess.
 */
package vchat.common.ad;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.entity.Ads;
import vchat.common.entity.NewAdsConfig;
import vchat.common.entity.response.AdConfigResponse;
import vchat.common.entity.response.NewAdsConfigResponse;
import vchat.common.event.GotAdsEvent;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

public class AdManager {
    /**
     * The legacy list from fetchAds. It is null until the first successful fetch and is replaced
     * whole on each later one.
     */
    ArrayList<Ads> ads;
    //添加新广告
    private Ads nativeAd = null;
    /**
     * The JVM initializes this class on the first getInstance call, which creates the single
     * instance then.
     */
    private static final class HOLDER {
        private static final AdManager instance = new AdManager();
    }

    public static AdManager getInstance() {
        return HOLDER.instance;
    }

    public void fetchNewAds() {
        LogUtil.i("dev_had", "fetchnewads");
        RxTools2Kt.subscribe(new IExec<NewAdsConfigResponse>() {
            @Override
            public NewAdsConfigResponse execute() throws Exception {
                LogUtil.i("dev_had", "fetching");
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/common/CommonApi/GetNewAds");
                return (NewAdsConfigResponse) builder.buildSync(NewAdsConfigResponse.class).execute();
            }

            @Override
            public void onSuccess(NewAdsConfigResponse result) {
                // A null response or a null config changes nothing and posts no event.
                if (result != null) {
                    NewAdsConfig config = result.getAds();
                    if (config != null) {
                        nativeAd = config.getNativeAd();
                        LogUtil.d("adlog","" + nativeAd);
                        Ads chaping = config.getChaping();
                        if (chaping != null) {
                            // The old interstitial cache is cleared before the new timeout, item
                            // list and cache count are applied.
                            InterstitialAdManager.getInstance().clearCache();
                            InterstitialAdManager.getInstance().setTimeout(chaping.getAd_load_timeout());
                            InterstitialAdManager.getInstance().setAdItems(chaping.getAd_load_list());
                            InterstitialAdManager.getInstance().setCacheCount(chaping.getAd_total_cache());
                        }
                        Ads jili = config.getJili();
                        if (jili != null) {
                            // Likewise, reward ads are released before their timeout, list and
                            // load count are replaced.
                            RewardAdManager.getInstance().releaseAll();
                            RewardAdManager.getInstance().setTimeoutSeconds(jili.getAd_load_timeout());
                            RewardAdManager.getInstance().setAdItems(jili.getAd_load_list());
                            RewardAdManager.getInstance().setLoadCount(jili.getAd_total_cache());
                        }

                        // Posted whenever a config is present, even if neither block above ran.
                        GotAdsEvent event = new GotAdsEvent();
                        EventBus.getDefault().post(event);
                    }
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // Only logged; the previous native ad and manager settings stay in place.
                LogUtil.i("dev_had", "onGetValueError");
            }
        });
    }
    @Nullable
    public Ads getNativeAd() {
        return nativeAd;
    }
    public boolean hasAds() {
        // True only for a fetched, non-empty list.
        if (ads != null && ads.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same result as isAdEnabled(4).
     */
    public boolean isAd4Enabled() {
        if (ads != null) {
            Ads ad4 = getAd(4);
            if (ad4 != null) {
                return ad4.isEnable();
            }
        }
        return false;
    }

    public boolean isAd5Enabled() {
        if (ads != null) {
            Ads ad5 = getAd(5);
            if (ad5 != null) {
                return ad5.isEnable();
            }
        }
        return false;
    }


    public void fetchAds() {
        RxTools2Kt.subscribe(new IExec<AdConfigResponse>() {
            @Override
            public AdConfigResponse execute() throws Exception{
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/common/CommonApi/GetAds");
                return (AdConfigResponse) builder.buildSync(AdConfigResponse.class).execute();
            }

            @Override
            public void onSuccess(AdConfigResponse result) {
                if (result != null) {
                    // A null response keeps the previous list. The new list is taken as returned,
                    // so a null list makes hasAds false.
                    ads = result.getAds();
                }
            }

            // Errors are ignored and the last list stays.
            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }

    public boolean isAdEnabled(int id) {
        if (ads != null) {
            Ads ad = getAd(id);
            if (ad != null) {
                return ad.isEnable();
            }
        }
        return false;
    }

    @Nullable
    public Ads getAd(int id) {
        // A linear scan where the first match wins. For example, with ids [4, 5, 4], getAd(4)
        // returns the first entry.
        if (ads != null) {
            for (Ads ad : ads) {
                if (ad.getId() == id) {
                    return ad;
                }
            }
        }
        return null;
    }
}
