/*
 * Parcels the three PopupBean values through its getters and setters: image url, image resource
 * and text. The seat and user id follow. The constructor must read them back in exactly that order
 * and with the same types.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A seated user a room gift can go to: the popup entry (avatar and nickname) plus the seat and
 * user id.
 */
public class GiftsUserBean extends PopupBean implements Parcelable {
    private int seatId;
    /**
     * The user id is written and read as a long, not as an int.
     */
    private long userId;

    public GiftsUserBean() {
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited values go first, through PopupBean's accessors.
        dest.writeString(getImageUrl());
        dest.writeInt(getImgRes());
        dest.writeString(getText());
        dest.writeInt(this.seatId);
        dest.writeLong(this.userId);
    }

    /**
     * The implicit PopupBean no-argument constructor runs first, and then the setters refill the
     * inherited values.
     */
    protected GiftsUserBean(Parcel in) {
        setImageUrl(in.readString());
        setImgRes(in.readInt());
        setText(in.readString());
        this.seatId = in.readInt();
        this.userId = in.readLong();
    }

    /**
     * Android looks up this static field to rebuild a GiftsUserBean from a Parcel.
     */
    public static final Creator<GiftsUserBean> CREATOR = new Creator<GiftsUserBean>() {
        @Override
        public GiftsUserBean createFromParcel(Parcel source) {
            return new GiftsUserBean(source);
        }

        @Override
        public GiftsUserBean[] newArray(int size) {
            return new GiftsUserBean[size];
        }
    };
}
