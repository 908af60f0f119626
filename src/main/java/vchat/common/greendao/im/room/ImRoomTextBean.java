/*
 * Carries one line of text in a voice room, with the room id and the sender. A sender fills
 * content, room id and sender through the setters before encoding. A receiver gets them back
 * through the byte[] constructor, which the Parcel path uses too.
 */
package vchat.common.greendao.im.room;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.entity.RoomUser;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A text line in a voice room.
 */
@MessageTag(value = "ROOM_TEXT", flag = MessageTag.NONE)
public class ImRoomTextBean extends BaseRoomMessageBean {

    @SerializedName("content")
    private String content;

    @SerializedName("room_id")
    private long room_id;

    @SerializedName("from_user")
    private RoomUser from_user;

    public ImRoomTextBean() {
    }

    /**
     * For {"content":"hi","room_id":9,"from_user":{...}}, getContent returns hi and getFrom_user
     * returns the decoded RoomUser; room_id is stored too. Null or malformed data leaves content
     * and from_user null and room_id 0, so anything that shows the line must allow a null content.
     */
    public ImRoomTextBean(byte[] data) {
        ImRoomTextBean bean = MessageJson.decode(data, ImRoomTextBean.class);
        if (bean != null) {
            this.content = bean.content;
            this.room_id = bean.room_id;
            this.from_user = bean.from_user;
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public RoomUser getFrom_user() {
        return from_user;
    }

    public void setFrom_user(RoomUser from_user) {
        this.from_user = from_user;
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

    public static final Creator<ImRoomTextBean> CREATOR = new Creator<ImRoomTextBean>() {
        @Override
        public ImRoomTextBean createFromParcel(Parcel source) {
            return new ImRoomTextBean(source.createByteArray());
        }

        @Override
        public ImRoomTextBean[] newArray(int size) {
            return new ImRoomTextBean[size];
        }
    };
}
