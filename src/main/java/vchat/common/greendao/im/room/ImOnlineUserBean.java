/*
 * Reports that a user's online status changed, carrying the new status and the user's details. It
 * is read-only after construction: both fields come from the JSON through the byte[] constructor.
 */
package vchat.common.greendao.im.room;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.entity.OnlineUser;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A user came online (status 1) or went offline.
 */
@MessageTag(value = "USER_ONLINE", flag = MessageTag.NONE)
public class ImOnlineUserBean extends BaseRoomMessageBean {

    /**
     * 1 means online. A missing key decodes as 0, which is not 1, so such a message reads as
     * offline.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("user")
    private OnlineUser user;

    public ImOnlineUserBean() {
    }

    /**
     * Gson fills a copy, then both fields are moved over. Null or malformed data leaves status 0
     * and user null.
     */
    public ImOnlineUserBean(byte[] data) {
        ImOnlineUserBean bean = MessageJson.decode(data, ImOnlineUserBean.class);
        if (bean != null) {
            this.status = bean.status;
            this.user = bean.user;
        }
    }

    public int getStatus() {
        return status;
    }

    public OnlineUser getUser() {
        return user;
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

    public static final Creator<ImOnlineUserBean> CREATOR = new Creator<ImOnlineUserBean>() {
        @Override
        public ImOnlineUserBean createFromParcel(Parcel source) {
            return new ImOnlineUserBean(source.createByteArray());
        }

        @Override
        public ImOnlineUserBean[] newArray(int size) {
            return new ImOnlineUserBean[size];
        }
    };
}
