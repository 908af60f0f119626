package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The new ad config: the interstitial, rewarded and native placements.
 */
public class NewAdsConfig {
    @SerializedName("chaping")
    private Ads chaping;
    @SerializedName("jili")
    private Ads jili;
    @SerializedName("native_ad")
    private Ads nativeAd;

    public Ads getChaping() {
        return chaping;
    }

    public Ads getJili() {
        return jili;
    }

    public Ads getNativeAd() {
        return nativeAd;
    }
}
