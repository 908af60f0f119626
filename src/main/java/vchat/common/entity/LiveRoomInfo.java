package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Data of CreateNightClub / EnterNightClub: the night club room, its IM chat room and its RTC
 * channel, and the host.
 */
public class LiveRoomInfo {
    @SerializedName("room_id")
    private long roomId;
    @SerializedName("ry_id")
    private String ryId;
    @SerializedName("agora_token")
    private String agoraToken;
    @SerializedName("agora_channel")
    private String agoraChannel;
    @SerializedName("creator")
    private RoomUser creator;

    public long getRoomId() {
        return roomId;
    }

    public String getRyId() {
        return ryId;
    }

    public String getAgoraToken() {
        return agoraToken;
    }

    public String getAgoraChannel() {
        return agoraChannel;
    }

    public RoomUser getCreator() {
        return creator;
    }

    public void setCreator(RoomUser creator) {
        this.creator = creator;
    }
}
