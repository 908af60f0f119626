/*
 * Match-like message with one content string. Decoding, parcelling and CREATOR follow the same
 * byte[] round trip as the other beans in this package. ISCOUNTED makes the Rong IM SDK store it
 * and count it as unread.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * "I like you" sent from the match cards.
 */
@MessageTag(value = "CHAT_MATCH_LIKE", flag = MessageTag.ISCOUNTED)
public class ImMatchLikeBean extends BaseMessageBean {

    /**
     * content is null when the JSON leaves it out or decoding fails.
     */
    @SerializedName("content")
    public String content;

    public ImMatchLikeBean() {
    }

    public ImMatchLikeBean(byte[] data) {
        ImMatchLikeBean bean = MessageJson.decode(data, ImMatchLikeBean.class);
        if (bean != null) {
            this.content = bean.content;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImMatchLikeBean> CREATOR = new Creator<ImMatchLikeBean>() {
        @Override
        public ImMatchLikeBean createFromParcel(Parcel source) {
            return new ImMatchLikeBean(source.createByteArray());
        }

        @Override
        public ImMatchLikeBean[] newArray(int size) {
            return new ImMatchLikeBean[size];
        }
    };
}
