package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the room gift screen needs: the room and the seated users a gift can go to. Passed to it
 * in an Intent.
 */
public class RoomGiftsInfo implements Parcelable {
    private long roomId;
    private List<GiftsUserBean> users;

    public RoomGiftsInfo() {
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public List<GiftsUserBean> getUsers() {
        return users;
    }

    public void setUsers(List<GiftsUserBean> users) {
        this.users = users;
    }

    /**
     * The users as popup entries, in seat order.
     */
    public List<PopupBean> getPopupBeans() {
        List<PopupBean> beans = new ArrayList<>();
        if (users != null) {
            beans.addAll(users);
        }
        return beans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.roomId);
        dest.writeTypedList(this.users);
    }

    protected RoomGiftsInfo(Parcel in) {
        this.roomId = in.readLong();
        this.users = in.createTypedArrayList(GiftsUserBean.CREATOR);
    }

    public static final Creator<RoomGiftsInfo> CREATOR = new Creator<RoomGiftsInfo>() {
        @Override
        public RoomGiftsInfo createFromParcel(Parcel source) {
            return new RoomGiftsInfo(source);
        }

        @Override
        public RoomGiftsInfo[] newArray(int size) {
            return new RoomGiftsInfo[size];
        }
    };
}
