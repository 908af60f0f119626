package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /matche/user/userApi/ContinueNightClub: when the guest's time now ends (server seconds).
 */
public class NightClubExtendTime {
    @SerializedName("end_time")
    private long time;

    public long getTime() {
        return time;
    }
}
