/*
 * Tip message with a tip type and a free-form data string. The byte[] constructor decodes and
 * copies both, and the Parcelable side sends the bytes from encode() back into it. ISPERSISTED
 * keeps it in history without counting it as unread.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A tip line in a chat (friend status, stranger message limits).
 */
@MessageTag(value = "TIP", flag = MessageTag.ISPERSISTED)
public class ImTipBean extends BaseMessageBean {

    /**
     * Wire values are "1" to "3"; it is those strings, not the constant order, that must stay
     * stable.
     */
    public enum ImTipType {
        @SerializedName("1")
        IS_FRIEND,
        @SerializedName("2")
        IS_STRANGER_TIP,
        @SerializedName("3")
        IS_STRANGER_FAILED_TIP
    }

    /**
     * Null when tip_type is absent or decoding returns null, so check it before switching on it.
     */
    @SerializedName("tip_type")
    public ImTipType tipType;

    @SerializedName("data")
    public String data;

    public ImTipBean() {
    }

    public ImTipBean(byte[] data) {
        ImTipBean bean = MessageJson.decode(data, ImTipBean.class);
        if (bean != null) {
            this.tipType = bean.tipType;
            this.data = bean.data;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImTipBean> CREATOR = new Creator<ImTipBean>() {
        @Override
        public ImTipBean createFromParcel(Parcel source) {
            return new ImTipBean(source.createByteArray());
        }

        @Override
        public ImTipBean[] newArray(int size) {
            return new ImTipBean[size];
        }
    };
}
