package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Data of GetVoiceBannerList: the game banners of a voice room.
 */
public class VoiceRoomBannerInfo {
    @SerializedName("list")
    private List<Banner_list> banner_list;

    public List<Banner_list> getBanner_list() {
        return banner_list;
    }

    /**
     * A banner, handed to its page in a Bundle; type 1 is a game.
     */
    public static class Banner_list implements Serializable {
        @SerializedName("type")
        private int type;
        @SerializedName("title")
        private String title;
        @SerializedName("icon")
        private String icon;
        @SerializedName("url")
        private String url;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
