/*
 * Friend-request notice decoded from bytes into four private fields that callers read through
 * getters; nothing in the class changes them after construction. The NONE flag means the Rong IM
 * SDK neither stores nor counts it, so it is only seen as it arrives. Parcelling writes the bytes
 * from encode(), and CREATOR decodes them through the byte[] constructor.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;
import vchat.common.greendao.user.UserBase;

/**
 * A friend request ("Request") or its answer, sent by operation_user.
 */
@MessageTag(value = "INVITE_NOTIFY", flag = MessageTag.NONE)
public class ImInviteNtfMessageBean extends BaseMessageBean {

    @SerializedName("operation")
    private String operation;

    /**
     * The whole user object is decoded from the nested JSON and is null when the field is absent.
     */
    @SerializedName("operation_user")
    private UserBase operationUser;

    /**
     * 0 when invite_time is absent or decoding returns null.
     */
    @SerializedName("invite_time")
    private long inviteTime;

    @SerializedName("message")
    private String message;

    public ImInviteNtfMessageBean() {
    }

    public ImInviteNtfMessageBean(byte[] data) {
        ImInviteNtfMessageBean bean = MessageJson.decode(data, ImInviteNtfMessageBean.class);
        // Every field is copied from the decoded bean. A field added above but not copied here is
        // lost on decode and on each parcel round trip.
        if (bean != null) {
            this.operation = bean.operation;
            this.operationUser = bean.operationUser;
            this.inviteTime = bean.inviteTime;
            this.message = bean.message;
        }
    }

    public String getOperation() {
        return operation;
    }

    public UserBase getOperationUser() {
        return operationUser;
    }

    public long getInviteTime() {
        return inviteTime;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImInviteNtfMessageBean> CREATOR = new Creator<ImInviteNtfMessageBean>() {
        @Override
        public ImInviteNtfMessageBean createFromParcel(Parcel source) {
            return new ImInviteNtfMessageBean(source.createByteArray());
        }

        @Override
        public ImInviteNtfMessageBean[] newArray(int size) {
            return new ImInviteNtfMessageBean[size];
        }
    };
}
