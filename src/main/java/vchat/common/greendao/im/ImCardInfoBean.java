/*
 * Rong IM message content tagged CHAT_CARD, stored and counted as unread. The byte constructor
 * decodes into a second object with MessageJson and copies the six keyed fields. The field in is
 * transient, so Gson neither writes nor reads it.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A group invitation card.
 */
@MessageTag(value = "CHAT_CARD", flag = MessageTag.ISCOUNTED)
public class ImCardInfoBean extends BaseMessageBean {

    /** Whether the card was received (drawn light) rather than sent; not sent. */
    public transient boolean in;

    @SerializedName("group_id")
    public long groupId;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("footer")
    public String footer;

    /**
     * A long, so it is 0 when the key is missing.
     */
    @SerializedName("invite_user_id")
    public long inviteUserId;

    public ImCardInfoBean() {
    }

    /**
     * in stays false here whatever was sent, so the receiving side must set it after building the
     * object.
     */
    public ImCardInfoBean(byte[] data) {
        ImCardInfoBean bean = MessageJson.decode(data, ImCardInfoBean.class);
        if (bean != null) {
            this.groupId = bean.groupId;
            this.avatar = bean.avatar;
            this.title = bean.title;
            this.content = bean.content;
            this.footer = bean.footer;
            this.inviteUserId = bean.inviteUserId;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parceling also drops in, since only the encoded bytes are written.
        dest.writeByteArray(encode());
    }

    public static final Creator<ImCardInfoBean> CREATOR = new Creator<ImCardInfoBean>() {
        @Override
        public ImCardInfoBean createFromParcel(Parcel source) {
            return new ImCardInfoBean(source.createByteArray());
        }

        @Override
        public ImCardInfoBean[] newArray(int size) {
            return new ImCardInfoBean[size];
        }
    };
}
