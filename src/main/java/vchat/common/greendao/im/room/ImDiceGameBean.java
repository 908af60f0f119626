/*
 * Carries one dice roll to a voice room's chat: the face, the room id and the sender. It travels
 * as JSON through MessageJson. The Parcel path reuses that JSON, so createFromParcel rebuilds the
 * object through the byte[] constructor.
 */
package vchat.common.greendao.im.room;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.entity.RoomUser;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A dice roll in a voice room; result is the face, 0 to 5.
 */
@MessageTag(value = "ROOM_DICE", flag = MessageTag.NONE)
public class ImDiceGameBean extends BaseRoomMessageBean {

    /** Whether the row still has to play the throw; not sent. */
    private transient boolean playAnimation = true;

    @SerializedName("result")
    private int result;

    @SerializedName("room_id")
    private long room_id;

    @SerializedName("from_user")
    private RoomUser from_user;

    public ImDiceGameBean() {
    }

    /**
     * Decodes into a throwaway copy and takes its fields. On null or malformed data the copy is
     * null, and result, room_id and from_user stay 0, 0 and null. playAnimation is transient, so
     * it is never in the data and is set back to true here.
     */
    public ImDiceGameBean(byte[] data) {
        ImDiceGameBean bean = MessageJson.decode(data, ImDiceGameBean.class);
        if (bean != null) {
            this.result = bean.result;
            this.room_id = bean.room_id;
            this.from_user = bean.from_user;
            this.playAnimation = true;
        }
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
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

    public boolean isPlayAnimation() {
        return playAnimation;
    }

    public void setPlayAnimation(boolean playAnimation) {
        this.playAnimation = playAnimation;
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
        // Only the JSON fields go into the Parcel, so a copy made from it has playAnimation true
        // again even if this one was set to false.
        dest.writeByteArray(encode());
    }

    public static final Creator<ImDiceGameBean> CREATOR = new Creator<ImDiceGameBean>() {
        @Override
        public ImDiceGameBean createFromParcel(Parcel source) {
            return new ImDiceGameBean(source.createByteArray());
        }

        @Override
        public ImDiceGameBean[] newArray(int size) {
            return new ImDiceGameBean[size];
        }
    };
}
