package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /matche/user/userApi/VideoMatchCharge: the free matches left today.
 */
public class VideoChargeResponse {
    @SerializedName("today_free_match")
    private int today_free_match;

    public int getToday_free_match() {
        return today_free_match;
    }
}
