package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vchat.common.entity.RoomUser;

/**
 * Data of /matche/voiceRoom/voiceRoomApi/GetRoomUsers: one page of a room's online users, their
 * total, and the score the next page starts after.
 */
public class RoomOnlineUserResponse {
    @SerializedName("users")
    private List<RoomUser> users;
    @SerializedName("online_num")
    private long online_num;
    @SerializedName("last_score")
    private long last_score;

    public List<RoomUser> getUsers() {
        return users;
    }

    public long getOnline_num() {
        return online_num;
    }

    public long getLast_score() {
        return last_score;
    }
}
