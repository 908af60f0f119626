/*
 * Reports how many diamonds a guest spent in a night club room, naming the room and the spender by
 * id. Its three fields are filled only by the byte[] constructor, which Parcel reading also goes
 * through.
 */
package vchat.common.greendao.im.room;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.MessageJson;

/**
 * Diamonds a guest spent in the night club.
 */
@MessageTag(value = "NIGHT_CLUB_COST", flag = MessageTag.NONE)
public class ImNightClubCostBean extends BaseRoomMessageBean {

    @SerializedName("room_id")
    private long room_id;

    @SerializedName("from_user_id")
    private long from_user_id;

    /**
     * This is an int, so a spend above Integer.MAX_VALUE makes Gson fail, and the whole message
     * decodes to defaults.
     */
    @SerializedName("x_coin")
    private int x_coin;

    public ImNightClubCostBean() {
    }

    /**
     * Worked case: {"room_id":12,"from_user_id":7,"x_coin":30} makes getRoom_id return 12,
     * getFrom_user_id 7 and getX_coin 30. A key left out stays 0, and null or malformed data
     * leaves all three at 0.
     */
    public ImNightClubCostBean(byte[] data) {
        ImNightClubCostBean bean = MessageJson.decode(data, ImNightClubCostBean.class);
        if (bean != null) {
            this.room_id = bean.room_id;
            this.from_user_id = bean.from_user_id;
            this.x_coin = bean.x_coin;
        }
    }

    public long getRoom_id() {
        return room_id;
    }

    public long getFrom_user_id() {
        return from_user_id;
    }

    public int getX_coin() {
        return x_coin;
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

    public static final Creator<ImNightClubCostBean> CREATOR = new Creator<ImNightClubCostBean>() {
        @Override
        public ImNightClubCostBean createFromParcel(Parcel source) {
            return new ImNightClubCostBean(source.createByteArray());
        }

        @Override
        public ImNightClubCostBean[] newArray(int size) {
            return new ImNightClubCostBean[size];
        }
    };
}
