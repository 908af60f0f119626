/*
 * Carries a gif-style media message. The byte[] constructor decodes the bytes with MessageJson and
 * copies the result into this instance. writeToParcel writes the bytes from encode(), and CREATOR
 * feeds them back into the byte[] constructor, so a parcel round trip uses the same encoding as
 * the wire. The ISCOUNTED flag makes the Rong IM SDK store the message and count it as unread.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * An animated sticker or short video clip shown like a gif.
 */
@MessageTag(value = "GIF", flag = MessageTag.ISCOUNTED)
public class ImGifBean extends BaseMediaMessageBean {

    /**
     * The wire values are the SerializedName strings "1" to "4", not the constant names, so
     * constants may be renamed or reordered but those strings must stay as they are sent.
     */
    public enum GifType {
        @SerializedName("1")
        VIDEO_GIF,
        @SerializedName("2")
        LIKE_GIF,
        @SerializedName("3")
        ME_GIF,
        @SerializedName("4")
        STICKER_GIF
    }

    @SerializedName("type")
    public GifType type;

    @SerializedName("sticker_id")
    public int stickerId;

    @SerializedName("size")
    public long size;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("duration")
    public int duration;

    @SerializedName("display_size")
    public String display_size;

    public ImGifBean() {
    }

    public ImGifBean(byte[] data) {
        // A constructor cannot replace itself, so the decoded copy is built first and its fields
        // are copied over. A new serialized field must be added to this list too, or it is dropped
        // on every decode and parcel round trip.
        ImGifBean bean = MessageJson.decode(data, ImGifBean.class);
        // When decoding yields null, every field keeps its default: type is null and the numbers
        // are 0.
        if (bean != null) {
            copyMedia(bean);
            this.type = bean.type;
            this.stickerId = bean.stickerId;
            this.size = bean.size;
            this.width = bean.width;
            this.height = bean.height;
            this.duration = bean.duration;
            this.display_size = bean.display_size;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImGifBean> CREATOR = new Creator<ImGifBean>() {
        @Override
        public ImGifBean createFromParcel(Parcel source) {
            return new ImGifBean(source.createByteArray());
        }

        @Override
        public ImGifBean[] newArray(int size) {
            return new ImGifBean[size];
        }
    };
}
