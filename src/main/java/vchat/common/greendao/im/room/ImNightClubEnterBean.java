/*
 * Tells a waiting guest which night club room the server placed them in. The only payload is the
 * room id, read through getRoomId.
 */
package vchat.common.greendao.im.room;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.MessageJson;

/**
 * The server matched the waiting guest to a night club room.
 */
@MessageTag(value = "NIGHT_CLUB_ENTER", flag = MessageTag.NONE)
public class ImNightClubEnterBean extends BaseRoomMessageBean {

    /**
     * The Java name differs from the JSON key, and Gson matches on room_id. Renaming the field
     * changes nothing on the wire, while changing the annotation stops existing payloads from
     * matching and leaves roomId 0.
     */
    @SerializedName("room_id")
    private long roomId;

    public ImNightClubEnterBean() {
    }

    /**
     * A payload of {"room_id":42} gives getRoomId 42; null or malformed data leaves it 0.
     */
    public ImNightClubEnterBean(byte[] data) {
        ImNightClubEnterBean bean = MessageJson.decode(data, ImNightClubEnterBean.class);
        if (bean != null) {
            this.roomId = bean.roomId;
        }
    }

    public long getRoomId() {
        return roomId;
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImNightClubEnterBean> CREATOR = new Creator<ImNightClubEnterBean>() {
        @Override
        public ImNightClubEnterBean createFromParcel(Parcel source) {
            return new ImNightClubEnterBean(source.createByteArray());
        }

        @Override
        public ImNightClubEnterBean[] newArray(int size) {
            return new ImNightClubEnterBean[size];
        }
    };
}
