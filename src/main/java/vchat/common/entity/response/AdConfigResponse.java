/*
 * Gson fills the one field from the "ads" key; getAds returns that list, or null when the key is
 * absent.
 */
package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vchat.common.entity.Ads;

/**
 * Data of /matche/common/CommonApi/GetAds: every ad placement.
 */
public class AdConfigResponse {
    @SerializedName("ads")
    private ArrayList<Ads> ads;

    public ArrayList<Ads> getAds() {
        return ads;
    }
}
