package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One ad source of a placement: platform 1, 2 or 3, the platform's ad unit id and its kind.
 */
public class AdItem {
    @SerializedName("ad_id")
    private String ad_id;
    @SerializedName("platform")
    private int platform;
    @SerializedName("type")
    private String type;
    @SerializedName("placement_id")
    private String placementId;

    public String getAd_id() {
        return ad_id;
    }

    public int getPlatform() {
        return platform;
    }

    public String getType() {
        return type;
    }

    public String getPlacementId() {
        return placementId;
    }
}
