/*
 * Video message built on the media bean, adding duration and size. The byte[] constructor decodes
 * the bytes, copies the base media fields with copyMedia and then its own two. Parcelling goes
 * through encode() and back.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A video; uri is its cover.
 */
@MessageTag(value = "VIDEO", flag = MessageTag.ISCOUNTED)
public class ImVideoBean extends BaseMediaMessageBean {

    @SerializedName("duration")
    public int duration;

    /**
     * size is a long, so sizes beyond the int range fit, while duration stays an int. Both are 0
     * when absent.
     */
    @SerializedName("size")
    public long size;

    public ImVideoBean() {
    }

    public ImVideoBean(byte[] data) {
        ImVideoBean bean = MessageJson.decode(data, ImVideoBean.class);
        if (bean != null) {
            copyMedia(bean);
            this.duration = bean.duration;
            this.size = bean.size;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImVideoBean> CREATOR = new Creator<ImVideoBean>() {
        @Override
        public ImVideoBean createFromParcel(Parcel source) {
            return new ImVideoBean(source.createByteArray());
        }

        @Override
        public ImVideoBean[] newArray(int size) {
            return new ImVideoBean[size];
        }
    };
}
