/*
 * Holds one NewAdsConfig parsed by Gson from the "ads" key; it stays null when the data lacks that
 * key.
 */
package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import vchat.common.entity.NewAdsConfig;

/**
 * Data of /matche/common/CommonApi/GetNewAds.
 */
public class NewAdsConfigResponse {
    @SerializedName("ads")
    private NewAdsConfig ads;

    public NewAdsConfig getAds() {
        return ads;
    }
}
