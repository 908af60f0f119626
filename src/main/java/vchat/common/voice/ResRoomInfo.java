/*
 * Gson fills the private fields from a room answer's room_info object. Only two ways lead out:
 * getSeatInfos hands the raw seats to the caller, and toRoomInfo passes all the other fields plus
 * the caller's converted seats to a RoomInfo, so the seats must be converted first.
 */
package vchat.common.voice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vchat.common.entity.RoomUser;
import vchat.common.entity.WebLink;
import vchat.common.voice.manager.WheelGameConfig;

/**
 * The room_info object of a room answer, as the server sends it.
 */
public class ResRoomInfo {

    @SerializedName("room_id")
    private long roomId;
    @SerializedName("name")
    private String name;
    @SerializedName("ry_id")
    private String ryId;
    @SerializedName("category")
    private int category;
    @SerializedName("need_apply_microphone")
    private int needApplyMicrophone;
    @SerializedName("announcement")
    private String announcement;
    @SerializedName("online_num")
    private long onlineNum;
    @SerializedName("creator")
    private RoomUser creator;
    @SerializedName("seats")
    private List<ResSeatInfo> seatInfos;
    @SerializedName("cur_server_time")
    private long curServerTime;
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("background_img")
    private String backgroundImg;
    @SerializedName("agora_token")
    private String agoraToken;
    @SerializedName("tag_url")
    private String tagUrl;
    @SerializedName("is_official")
    private int isOfficial;
    @SerializedName("web_link")
    private WebLink webLink;
    @SerializedName("wheel_game_cfg")
    private WheelGameConfig wheelGameCfg;

    /**
     * Raw server seats; no conversion to SeatInfo happens in this class.
     */
    public List<ResSeatInfo> getSeatInfos() {
        return seatInfos;
    }

    /**
     * The room with the given seats (built from getSeatInfos by the caller).
     */
    public RoomInfo toRoomInfo(List<SeatInfo> seats) {
        // Arguments follow RoomInfo's constructor order, which begins with backgroundImg and
        // agoraToken, not this class's field order; swapped String or int arguments would still
        // compile, so keep the order when adding a field.
        return new RoomInfo(backgroundImg, agoraToken, roomId, name, ryId, category, needApplyMicrophone,
                announcement, onlineNum, creator, seats, curServerTime, createTime, tagUrl, isOfficial,
                webLink, wheelGameCfg);
    }
}
