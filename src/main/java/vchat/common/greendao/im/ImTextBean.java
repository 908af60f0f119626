/*
 * Text message with content and a free_message flag. The byte[] constructor decodes it, and the
 * bean is parcelled as the bytes from encode(). ISCOUNTED makes the Rong IM SDK store it and count
 * it as unread.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A text message; free_message 1 when it was sent without charge.
 */
@MessageTag(value = "TEXT", flag = MessageTag.ISCOUNTED)
public class ImTextBean extends BaseMessageBean {

    @SerializedName("content")
    public String content;

    /**
     * 0 when free_message is absent or decoding returns null.
     */
    @SerializedName("free_message")
    public int free_message;

    public ImTextBean() {
    }

    public ImTextBean(byte[] data) {
        ImTextBean bean = MessageJson.decode(data, ImTextBean.class);
        // The decoded content is taken as is and may be null, so callers showing it must allow for
        // that.
        if (bean != null) {
            this.content = bean.content;
            this.free_message = bean.free_message;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImTextBean> CREATOR = new Creator<ImTextBean>() {
        @Override
        public ImTextBean createFromParcel(Parcel source) {
            return new ImTextBean(source.createByteArray());
        }

        @Override
        public ImTextBean[] newArray(int size) {
            return new ImTextBean[size];
        }
    };
}
