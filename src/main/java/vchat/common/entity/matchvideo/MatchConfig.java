package vchat.common.entity.matchvideo;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /matche/user/userApi/GetVideoMatchConfig: after how many seconds a video date is
 * charged, and how many free matches are left today, and the price of a match.
 */
public class MatchConfig {
    @SerializedName("charge_start_time")
    private long chargeStartTime;
    @SerializedName("left_match_counts")
    private int leftMatchCounts;
    @SerializedName("price")
    private int price;

    public long getChargeStartTime() {
        return chargeStartTime;
    }

    public int getLeftMatchCounts() {
        return leftMatchCounts;
    }

    public int getPrice() {
        return price;
    }
}
