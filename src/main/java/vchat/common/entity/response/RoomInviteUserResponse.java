package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vchat.common.entity.RoomUser;

/**
 * Data of /matche/voiceRoom/voiceRoomApi/GetInviteSitUsers: one page of users who asked for a
 * seat and of online users who may be invited, their totals, and the score the next page starts
 * after.
 */
public class RoomInviteUserResponse {
    @SerializedName("request_users")
    private List<RoomUser> request_users;
    @SerializedName("request_num")
    private long request_num;
    @SerializedName("users")
    private List<RoomUser> online_users;
    @SerializedName("online_num")
    private long online_num;
    @SerializedName("last_score")
    private String last_score;

    public List<RoomUser> getRequest_users() {
        return request_users;
    }

    public long getRequest_num() {
        return request_num;
    }

    public List<RoomUser> getOnline_users() {
        return online_users;
    }

    public long getOnline_num() {
        return online_num;
    }

    public String getLast_score() {
        return last_score;
    }
}
