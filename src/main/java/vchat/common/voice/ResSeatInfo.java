package vchat.common.voice;

import com.google.gson.annotations.SerializedName;

import vchat.common.entity.RoomUser;

/**
 * One seat of a room answer: is_open 1 open / 0 locked, status 1 mic on / 0 off, user null when
 * the seat is empty.
 */
public class ResSeatInfo {

    @SerializedName("seat_id")
    private int seatId;
    @SerializedName("is_open")
    private int isOpen;
    @SerializedName("status")
    private int status;
    @SerializedName("is_owner")
    private int isOwner;
    @SerializedName("user")
    private RoomUser user;

    public int getSeatId() {
        return seatId;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public int getStatus() {
        return status;
    }

    public int getIsOwner() {
        return isOwner;
    }

    public RoomUser getUser() {
        return user;
    }
}
