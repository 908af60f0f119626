package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import vchat.common.entity.RoomUser;

/**
 * Data of /matche/user/userApi/GetNightClubJoinUserInfo: the guest in the club and the time the
 * guest's stay ends.
 */
public class NightClubJoinResponse {
    @SerializedName("user")
    private RoomUser user;
    @SerializedName("join_time")
    private long joinTime;

    public RoomUser getUser() {
        return user;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
