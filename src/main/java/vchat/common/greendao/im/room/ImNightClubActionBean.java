/*
 * Tells the night club that action_user joined, left or was kicked, with action_type saying which.
 * Both fields come only from decoding. There are no setters, so a bean made with the no-arg
 * constructor holds action_type 0 and a null user.
 */
package vchat.common.greendao.im.room;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.MessageJson;
import vchat.common.greendao.user.UserBase;

/**
 * A guest joined (action_type 1), left or was kicked from the night club.
 */
@MessageTag(value = "NIGHT_CLUB_ACTION", flag = MessageTag.NONE)
public class ImNightClubActionBean extends BaseRoomMessageBean {

    @SerializedName("action_type")
    private int action_type;

    @SerializedName("action_user")
    private UserBase action_user;

    public ImNightClubActionBean() {
    }

    /**
     * Copies both fields from a Gson-built copy. For data like
     * {"action_type":1,"action_user":{...}}, getAction_type returns 1, a join. On null or
     * malformed data the fields stay 0 and null, and 0 is not a join.
     */
    public ImNightClubActionBean(byte[] data) {
        ImNightClubActionBean bean = MessageJson.decode(data, ImNightClubActionBean.class);
        if (bean != null) {
            this.action_type = bean.action_type;
            this.action_user = bean.action_user;
        }
    }

    public int getAction_type() {
        return action_type;
    }

    public UserBase getAction_user() {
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

    public static final Creator<ImNightClubActionBean> CREATOR = new Creator<ImNightClubActionBean>() {
        @Override
        public ImNightClubActionBean createFromParcel(Parcel source) {
            return new ImNightClubActionBean(source.createByteArray());
        }

        @Override
        public ImNightClubActionBean[] newArray(int size) {
            return new ImNightClubActionBean[size];
        }
    };
}
