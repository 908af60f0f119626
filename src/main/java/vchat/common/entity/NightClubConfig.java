package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data of /matche/user/userApi/GetNightClubConfig: today's opening window (server seconds), the
 * free entries left, the product that speeds up matching, the videos shown before opening, the
 * diamonds of one added minute in a club room (price stage) and a new guest's free seconds there.
 */
public class NightClubConfig {
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("free_balance")
    private int freeBalance;
    @SerializedName("speedup_product_id")
    private long speedupProductId;
    @SerializedName("videos")
    private List<NightClubVideo> videos;
    @SerializedName("price_stage")
    private long priceStage;
    @SerializedName("experience_duration")
    private long experienceDuration;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFreeBalance() {
        return freeBalance;
    }

    public long getSpeedupProductId() {
        return speedupProductId;
    }

    public List<NightClubVideo> getVideos() {
        return videos;
    }

    public long getPriceStage() {
        return priceStage;
    }

    public long getExperienceDuration() {
        return experienceDuration;
    }
}
