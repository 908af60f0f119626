/*
 * Tip message holding one string, data. The byte[] constructor decodes it, and the bean is
 * parcelled as the bytes from encode(). The ISPERSISTED flag makes the Rong IM SDK store it
 * without counting it as unread.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A notice shown in the friend list only, not in the chat.
 */
@MessageTag(value = "INVISIBLE_TIP", flag = MessageTag.ISPERSISTED)
public class ImInvisibleTipBean extends BaseMessageBean {

    /**
     * Kept as a raw string; any structure inside it is left to whoever reads it.
     */
    @SerializedName("data")
    public String data;

    public ImInvisibleTipBean() {
    }

    public ImInvisibleTipBean(byte[] data) {
        ImInvisibleTipBean bean = MessageJson.decode(data, ImInvisibleTipBean.class);
        // On a null decode, data stays null, so readers must allow for that.
        if (bean != null) {
            this.data = bean.data;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImInvisibleTipBean> CREATOR = new Creator<ImInvisibleTipBean>() {
        @Override
        public ImInvisibleTipBean createFromParcel(Parcel source) {
            return new ImInvisibleTipBean(source.createByteArray());
        }

        @Override
        public ImInvisibleTipBean[] newArray(int size) {
            return new ImInvisibleTipBean[size];
        }
    };
}
