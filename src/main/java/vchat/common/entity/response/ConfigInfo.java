package vchat.common.entity.response;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vchat.common.entity.Ads;
import vchat.common.entity.ChatTag;
import vchat.common.entity.CommonBanner;

/**
 * Data of /matche/common/commonApi/AppStart: the app's remote config, its keys named as the fields
 * are. ConfigManager keeps the last one in preferences; a section missing from the data keeps the
 * defaults below.
 */
public class ConfigInfo {

    public List<ChatTag> chatTags;

    public List<UserTags> interests;

    public List<CommonBanner> banners;

    public Ads openAd;

    public LoginConfig login;

    public H5 h5 = new H5();

    public CommonConfig commonConfig = new CommonConfig();

    public ServerConfig serverConfig;

    /**
     * Telephone of the user who chose to go on without Wi-Fi; kept on this device only.
     */
    public String ignoreWifiStateUser;

    /**
     * The media settings the server gives for this app, or the defaults when it gave none.
     */
    public ServerConfig getServerConfig(Context context) {
        ServerConfig config = serverConfig != null ? serverConfig : new ServerConfig();
        if (config.encoder == null) {
            config.encoder = new Encoder();
        }
        return config;
    }

    public static class LoginConfig {
        /**
         * Whether the profile fill screen shows its skip button.
         */
        public boolean isSkip;
        /**
         * Telephone of the user who skipped the fill screen; kept on this device only.
         */
        public String skipedUser;
    }

    public static class Country {
        /**
         * The dialling prefix, e.g. "+62".
         */
        public String value;
    }

    public static class UserTags {
        public int id;
        public String name;
    }

    public static class H5 {
        public String policy;
        public String protocol;
        public String gameCenter;
        public String lottery;
        public String luckyWheel;
        public String firstPay;
        public String become_vip;
        public String berecommended;
        public String mcn_center;
        public String recharge;
        public String set_cost;
        public String taskCenter;
        public String vip;
        public String wallet;
    }

    public static class CommonConfig {
        public String defaultNickname;
        public boolean ad_banner_newconfig_enable;
        public boolean game_center_h5_enable;
        public boolean recommend_tab_ad_disable;
        /**
         * Seconds the reward screen counts down.
         */
        public int rewardAdCountDown;
        /**
         * Rewarded ads a user may watch a day.
         */
        public int rewardAdTimes;
        /**
         * Free gifts a day got by watching rewarded ads.
         */
        @SerializedName("freeRewardAdTimes")
        public int getFreeRewardAdTimes;
        /**
         * Seconds between newbie list refreshes that look for new users.
         */
        public int new_bie_user_refresh_time;
        /**
         * Volume above which a voice room speaker counts as speaking.
         */
        public int min_voice;
        /**
         * Milliseconds without volume reports after which a remote speaker counts as gone.
         */
        public long voice_timeout;
        public int audioMinSecond;
        public int audioMaxSecond;
        /**
         * Bytes.
         */
        public long videoMaxSize;
        public int videoMinSecond;
        public int videoMaxSecond;
    }

    public static class ServerConfig {
        public Encoder encoder;
    }

    /**
     * Video call encoder settings (Agora audio profile and scenario, size, frame rate, kbps).
     */
    public static class Encoder {
        public int aprofile;
        public int ascene;
        public int width = 360;
        public int height = 640;
        public int fps = 15;
        public int bitrate = 400;
    }
}
