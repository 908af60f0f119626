/*
 * Announces a gift in a voice room: the gift, how many were sent, a name string, and the sending
 * and receiving RoomUsers. The setters let a sender fill it before it is encoded as JSON. A
 * receiver rebuilds it with the byte[] constructor, which createFromParcel also uses.
 */
package vchat.common.greendao.im.room;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.entity.GiftBean;
import vchat.common.entity.RoomUser;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A gift sent in a voice room, num times.
 */
@MessageTag(value = "ROOM_GIFT", flag = MessageTag.NONE)
public class ImRoomGiftBean extends BaseRoomMessageBean {

    /**
     * The count of the gift: with num 3 and a gift_info, one message stands for three of that
     * gift. A missing key decodes as 0.
     */
    @SerializedName("num")
    private int num;

    @SerializedName("name")
    private String name;

    @SerializedName("gift_info")
    private GiftBean gift_info;

    @SerializedName("from_user")
    private RoomUser from_user;

    @SerializedName("to_user")
    private RoomUser to_user;

    public ImRoomGiftBean() {
    }

    /**
     * All five fields, name included, are copied from a Gson-built copy. Null or malformed data
     * leaves num at 0 and the others null.
     */
    public ImRoomGiftBean(byte[] data) {
        ImRoomGiftBean bean = MessageJson.decode(data, ImRoomGiftBean.class);
        if (bean != null) {
            this.num = bean.num;
            this.name = bean.name;
            this.gift_info = bean.gift_info;
            this.from_user = bean.from_user;
            this.to_user = bean.to_user;
        }
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GiftBean getGift_info() {
        return gift_info;
    }

    public void setGift_info(GiftBean gift_info) {
        this.gift_info = gift_info;
    }

    public RoomUser getFrom_user() {
        return from_user;
    }

    public void setFrom_user(RoomUser from_user) {
        this.from_user = from_user;
    }

    public RoomUser getTo_user() {
        return to_user;
    }

    public void setTo_user(RoomUser to_user) {
        this.to_user = to_user;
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
        // The Parcel carries the same JSON, so the nested gift and users are rebuilt as new
        // objects on the other side.
        dest.writeByteArray(encode());
    }

    public static final Creator<ImRoomGiftBean> CREATOR = new Creator<ImRoomGiftBean>() {
        @Override
        public ImRoomGiftBean createFromParcel(Parcel source) {
            return new ImRoomGiftBean(source.createByteArray());
        }

        @Override
        public ImRoomGiftBean[] newArray(int size) {
            return new ImRoomGiftBean[size];
        }
    };
}
