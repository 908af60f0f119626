package vchat.common.entity.response;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vchat.common.entity.Ads;
import vchat.common.entity.ChatTag;
import vchat.common.entity.CommonBanner;

/**
 * Data of /matche/common/commonApi/AppStart: the app's remote config. ConfigManager keeps the last
 * one in preferences; a section missing from the data keeps the defaults below.
 */
public class ConfigInfo {

    @SerializedName("chat_tags")
    public List<ChatTag> chatTags;

    @SerializedName("interests")
    public List<UserTags> interests;

    @SerializedName("banners")
    public List<CommonBanner> banners;

    @SerializedName("open_ad")
    public Ads openAd;

    @SerializedName("login")
    public LoginConfig login;

    @SerializedName("h5")
    public H5 h5 = new H5();

    @SerializedName("common_config")
    public CommonConfig commonConfig = new CommonConfig();

    @SerializedName("server_config")
    public ServerConfig serverConfig;

    /**
     * Telephone of the user who chose to go on without Wi-Fi; kept on this device only.
     */
    @SerializedName("ignore_wifi_state_user")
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
        @SerializedName("is_skip")
        public boolean isSkip;
        /**
         * Telephone of the user who skipped the fill screen; kept on this device only.
         */
        @SerializedName("skiped_user")
        public String skipedUser;
    }

    public static class Country {
        /**
         * The dialling prefix, e.g. "+62".
         */
        @SerializedName("value")
        public String value;
    }

    public static class UserTags {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
    }

    public static class H5 {
        @SerializedName("policy")
        public String policy;
        @SerializedName("protocol")
        public String protocol;
        @SerializedName("game_center")
        public String gameCenter;
        @SerializedName("lottery")
        public String lottery;
        @SerializedName("lucky_wheel")
        public String luckyWheel;
        @SerializedName("first_pay")
        public String firstPay;
        @SerializedName("become_vip")
        public String become_vip;
        @SerializedName("berecommended")
        public String berecommended;
        @SerializedName("mcn_center")
        public String mcn_center;
        @SerializedName("recharge")
        public String recharge;
        @SerializedName("set_cost")
        public String set_cost;
        @SerializedName("task_center")
        public String taskCenter;
        @SerializedName("vip")
        public String vip;
        @SerializedName("wallet")
        public String wallet;
    }

    public static class CommonConfig {
        @SerializedName("default_nickname")
        public String defaultNickname;
        @SerializedName("ad_banner_newconfig_enable")
        public boolean ad_banner_newconfig_enable;
        @SerializedName("game_center_h5_enable")
        public boolean game_center_h5_enable;
        @SerializedName("recommend_tab_ad_disable")
        public boolean recommend_tab_ad_disable;
        /**
         * Seconds the reward screen counts down.
         */
        @SerializedName("reward_ad_count_down")
        public int rewardAdCountDown;
        /**
         * Rewarded ads a user may watch a day.
         */
        @SerializedName("reward_ad_times")
        public int rewardAdTimes;
        /**
         * Free gifts a day got by watching rewarded ads.
         */
        @SerializedName("get_free_reward_ad_times")
        public int getFreeRewardAdTimes;
        /**
         * Seconds between newbie list refreshes that look for new users.
         */
        @SerializedName("new_bie_user_refresh_time")
        public int new_bie_user_refresh_time;
        /**
         * Volume above which a voice room speaker counts as speaking.
         */
        @SerializedName("min_voice")
        public int min_voice;
        /**
         * Milliseconds without volume reports after which a remote speaker counts as gone.
         */
        @SerializedName("voice_timeout")
        public long voice_timeout;
        @SerializedName("audio_min_second")
        public int audioMinSecond;
        @SerializedName("audio_max_second")
        public int audioMaxSecond;
        /**
         * Bytes.
         */
        @SerializedName("video_max_size")
        public long videoMaxSize;
        @SerializedName("video_min_second")
        public int videoMinSecond;
        @SerializedName("video_max_second")
        public int videoMaxSecond;
    }

    public static class ServerConfig {
        @SerializedName("encoder")
        public Encoder encoder;
    }

    /**
     * Video call encoder settings (Agora audio profile and scenario, size, frame rate, kbps).
     */
    public static class Encoder {
        @SerializedName("aprofile")
        public int aprofile;
        @SerializedName("ascene")
        public int ascene;
        @SerializedName("width")
        public int width = 360;
        @SerializedName("height")
        public int height = 640;
        @SerializedName("fps")
        public int fps = 15;
        @SerializedName("bitrate")
        public int bitrate = 400;
    }
}
