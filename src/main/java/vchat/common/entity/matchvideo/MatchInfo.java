package vchat.common.entity.matchvideo;

import vchat.common.greendao.user.UserBase;

/**
 * The video date a match message announced: channel, RTC token, the other user, the coins given,
 * and for a direct enter the video to play first and for how long. scene 1 is an MCN start, 0 a
 * direct enter.
 */
public class MatchInfo {
    private String channelId;
    private String token;
    private int giveCoin;
    private UserBase userBase;
    private int scene;
    private String videoUrl;
    private int playSecond;
    private boolean lastFreeMatch;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGiveCoin(int giveCoin) {
        this.giveCoin = giveCoin;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setPlaySecond(int playSecond) {
        this.playSecond = playSecond;
    }

    public void setLastFreeMatch(boolean lastFreeMatch) {
        this.lastFreeMatch = lastFreeMatch;
    }

    public String getToken() {
        return token;
    }

    public int getGiveCoin() {
        return giveCoin;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getPlaySecond() {
        return playSecond;
    }

    public boolean isLastFreeMatch() {
        return lastFreeMatch;
    }
}
