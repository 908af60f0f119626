/*
 * Announces a night club gift: which room, which gift, and who sent it to whom. Unlike the
 * voice-room gift, it names people with UserBase rather than RoomUser and has no count. Its fields
 * are set only by the byte[] constructor, which createFromParcel also calls.
 */
package vchat.common.greendao.im.room;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.entity.GiftBean;
import vchat.common.greendao.im.base.MessageJson;
import vchat.common.greendao.user.UserBase;

/**
 * A gift sent in the night club.
 */
@MessageTag(value = "NIGHT_CLUB_GIFT", flag = MessageTag.NONE)
public class ImNightClubGiftBean extends BaseRoomMessageBean {

    @SerializedName("room_id")
    private long room_id;

    @SerializedName("gift_info")
    private GiftBean gift_info;

    @SerializedName("from_user")
    private UserBase from_user;

    @SerializedName("to_user")
    private UserBase to_user;

    public ImNightClubGiftBean() {
    }

    /**
     * Gson builds the nested gift and both users from their JSON objects, and the references are
     * copied over. If an object key is missing, that getter returns null, so callers must check
     * before reading into it. Null or malformed data leaves every field at its default.
     */
    public ImNightClubGiftBean(byte[] data) {
        ImNightClubGiftBean bean = MessageJson.decode(data, ImNightClubGiftBean.class);
        if (bean != null) {
            this.room_id = bean.room_id;
            this.gift_info = bean.gift_info;
            this.from_user = bean.from_user;
            this.to_user = bean.to_user;
        }
    }

    public long getRoom_id() {
        return room_id;
    }

    public GiftBean getGift_info() {
        return gift_info;
    }

    public UserBase getFrom_user() {
        return from_user;
    }

    public UserBase getTo_user() {
        return to_user;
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

    public static final Creator<ImNightClubGiftBean> CREATOR = new Creator<ImNightClubGiftBean>() {
        @Override
        public ImNightClubGiftBean createFromParcel(Parcel source) {
            return new ImNightClubGiftBean(source.createByteArray());
        }

        @Override
        public ImNightClubGiftBean[] newArray(int size) {
            return new ImNightClubGiftBean[size];
        }
    };
}
