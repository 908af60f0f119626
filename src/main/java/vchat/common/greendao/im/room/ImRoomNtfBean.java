/*
 * Tells a voice room that action_user did something. The message carries only that user, so it
 * says who acted and nothing more.
 */
package vchat.common.greendao.im.room;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.entity.RoomUser;
import vchat.common.greendao.im.base.MessageJson;

/**
 * Something action_user did in a voice room.
 */
@MessageTag(value = "ROOM_NOTIFY", flag = MessageTag.NONE)
public class ImRoomNtfBean extends BaseRoomMessageBean {

    @SerializedName("action_user")
    private RoomUser action_user;

    public ImRoomNtfBean() {
    }

    /**
     * Takes action_user from a Gson-built copy. Null or malformed data, or JSON without an
     * action_user object, leaves getAction_user null, and there is no setter to fill it later.
     */
    public ImRoomNtfBean(byte[] data) {
        ImRoomNtfBean bean = MessageJson.decode(data, ImRoomNtfBean.class);
        if (bean != null) {
            this.action_user = bean.action_user;
        }
    }

    public RoomUser getAction_user() {
        return action_user;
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

    public static final Creator<ImRoomNtfBean> CREATOR = new Creator<ImRoomNtfBean>() {
        @Override
        public ImRoomNtfBean createFromParcel(Parcel source) {
            return new ImRoomNtfBean(source.createByteArray());
        }

        @Override
        public ImRoomNtfBean[] newArray(int size) {
            return new ImRoomNtfBean[size];
        }
    };
}
