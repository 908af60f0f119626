/*
 * Visitor notice with the visiting user and access_time as public fields. The byte[] constructor
 * decodes and copies them, and parcelling goes through encode() and back. The NONE flag means the
 * Rong IM SDK does not store the notice.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;
import vchat.common.greendao.user.UserBase;

/**
 * Someone visited the current user's profile at access_time.
 */
@MessageTag(value = "VISITOR_NOTIFY", flag = MessageTag.NONE)
public class ImInviteNtfVisitor extends BaseMessageBean {

    /**
     * The nested user object; it is null when the JSON lacks it, and access_time is 0 when that
     * field is missing.
     */
    @SerializedName("visitor")
    public UserBase visitor;

    @SerializedName("access_time")
    public long access_time;

    public ImInviteNtfVisitor() {
    }

    public ImInviteNtfVisitor(byte[] data) {
        ImInviteNtfVisitor bean = MessageJson.decode(data, ImInviteNtfVisitor.class);
        // On a null decode, both fields keep their defaults: a null visitor and 0.
        if (bean != null) {
            this.visitor = bean.visitor;
            this.access_time = bean.access_time;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImInviteNtfVisitor> CREATOR = new Creator<ImInviteNtfVisitor>() {
        @Override
        public ImInviteNtfVisitor createFromParcel(Parcel source) {
            return new ImInviteNtfVisitor(source.createByteArray());
        }

        @Override
        public ImInviteNtfVisitor[] newArray(int size) {
            return new ImInviteNtfVisitor[size];
        }
    };
}
