package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vchat.common.entity.RecommendUser;

/**
 * Data of /matche/user/userApi/GetRecommend: a batch of users for the match tab, the time the
 * next batch is due (server seconds), the free calls left to show and where the offer card goes.
 * The batch is cached as JSON between launches.
 */
public class MatchData {
    @SerializedName("users")
    private List<RecommendUser> users;
    @SerializedName("next_time")
    private long originNextTimeStamp;
    @SerializedName("free_chance_show")
    private int freeChanceShow;
    /**
     * 1-based place of the offer card in the list; 0 for none.
     */
    @SerializedName("cover_user_position")
    private int coverUserPosition;
    @SerializedName("game_center_url")
    private String gameCenterUrl;
    /**
     * Server time (seconds) when the batch came, and this device's clock (ms) at that moment.
     */
    @SerializedName("server_time")
    private long time;
    @SerializedName("local_time")
    private long localTime;

    public List<RecommendUser> getUsers() {
        return users;
    }

    public long getOriginNextTimeStamp() {
        return originNextTimeStamp;
    }

    public int getFreeChanceShow() {
        return freeChanceShow;
    }

    public void setFreeChanceShow(int freeChanceShow) {
        this.freeChanceShow = freeChanceShow;
    }

    public int getCoverUserPosition() {
        return coverUserPosition;
    }

    public boolean hasCoverUser() {
        return coverUserPosition > 0;
    }

    public void setGameCenterUrl(String gameCenterUrl) {
        this.gameCenterUrl = gameCenterUrl;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Ties the server time set by setTime to this device's clock, so getCurTime can run on.
     */
    public void notifyServerTime() {
        localTime = System.currentTimeMillis();
    }

    /**
     * The server time now, in seconds.
     */
    public long getCurTime() {
        return time + (System.currentTimeMillis() - localTime) / 1000;
    }

    /**
     * When the next batch is due, in server seconds.
     */
    public long getNextTime() {
        return originNextTimeStamp;
    }
}
