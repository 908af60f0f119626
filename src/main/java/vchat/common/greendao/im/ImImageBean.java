/*
 * Picture message. The byte[] constructor decodes the bytes, takes the base media fields through
 * copyMedia and then adds size; the Parcelable methods route through encode() and that
 * constructor.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A picture.
 */
@MessageTag(value = "IMAGE", flag = MessageTag.ISCOUNTED)
public class ImImageBean extends BaseMediaMessageBean {

    @SerializedName("size")
    public long size;

    public ImImageBean() {
    }

    public ImImageBean(byte[] data) {
        ImImageBean bean = MessageJson.decode(data, ImImageBean.class);
        if (bean != null) {
            copyMedia(bean);
            // size is a long, so a file size beyond the int range fits. It stays 0 when the JSON
            // has no size or decoding returns null.
            this.size = bean.size;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImImageBean> CREATOR = new Creator<ImImageBean>() {
        @Override
        public ImImageBean createFromParcel(Parcel source) {
            return new ImImageBean(source.createByteArray());
        }

        @Override
        public ImImageBean[] newArray(int size) {
            return new ImImageBean[size];
        }
    };
}
