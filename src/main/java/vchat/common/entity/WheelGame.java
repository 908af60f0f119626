package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A wheel (heart draw) game of a voice room: its members, the ids of the users knocked out round
 * by round, the winner and the diamonds won. status 1 starting, 2 running. Carried in the game's
 * start message, so Parcelable.
 */
public class WheelGame implements Parcelable {
    @SerializedName("status")
    private int status;
    @SerializedName("members")
    private List<RoomUser> membersList;
    @SerializedName("kick_list")
    private long[] kickList;
    @SerializedName("winner_id")
    private long winUserId;
    @SerializedName("win_diamond")
    private long winDiamond;

    public void setStatus(int status) {
        this.status = status;
    }

    public List<RoomUser> getMembersList() {
        return membersList;
    }

    public long[] getKickList() {
        return kickList;
    }

    public long getWinUserId() {
        return winUserId;
    }

    public long getWinDiamond() {
        return winDiamond;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeTypedList(this.membersList);
        dest.writeLongArray(this.kickList);
        dest.writeLong(this.winUserId);
        dest.writeLong(this.winDiamond);
    }

    protected WheelGame(Parcel in) {
        this.status = in.readInt();
        this.membersList = in.createTypedArrayList(RoomUser.CREATOR);
        this.kickList = in.createLongArray();
        this.winUserId = in.readLong();
        this.winDiamond = in.readLong();
    }

    public static final Creator<WheelGame> CREATOR = new Creator<WheelGame>() {
        @Override
        public WheelGame createFromParcel(Parcel source) {
            return new WheelGame(source);
        }

        @Override
        public WheelGame[] newArray(int size) {
            return new WheelGame[size];
        }
    };
}
