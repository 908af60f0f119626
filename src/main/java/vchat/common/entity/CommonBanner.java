package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A banner from the app config: the screen it belongs to ("recommend", ...), its image and the
 * page it opens.
 */
public class CommonBanner {
    @SerializedName("position")
    private String position;
    @SerializedName("enable")
    private boolean enable;
    @SerializedName("banner")
    private String banner;
    @SerializedName("url")
    private String url;

    public String getPosition() {
        return position;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getBanner() {
        return banner;
    }

    public String getUrl() {
        return url;
    }
}
