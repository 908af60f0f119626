package vchat.common.entity;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A gift sent in a voice room; a combo gift may be sent again and again while its combo lasts.
 */
public class RoomGift extends GiftBean {
    @SerializedName("combo_support")
    private boolean comboSupport;

    public RoomGift() {
    }

    public boolean isComboSupport() {
        return comboSupport;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.comboSupport ? (byte) 1 : (byte) 0);
    }

    protected RoomGift(Parcel in) {
        super(in);
        this.comboSupport = in.readByte() != 0;
    }

    public static final Creator<RoomGift> CREATOR = new Creator<RoomGift>() {
        @Override
        public RoomGift createFromParcel(Parcel source) {
            return new RoomGift(source);
        }

        @Override
        public RoomGift[] newArray(int size) {
            return new RoomGift[size];
        }
    };
}
