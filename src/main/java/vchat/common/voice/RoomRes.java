package vchat.common.voice;

import com.google.gson.annotations.SerializedName;

/**
 * The data of a room answer (EnterVoiceRoom, CreateVoiceRoom, GetRoomInfo, GetCurrentRoom).
 */
public class RoomRes {

    @SerializedName("room_info")
    private ResRoomInfo resRoomInfo;

    public ResRoomInfo getResRoomInfo() {
        return resRoomInfo;
    }
}
