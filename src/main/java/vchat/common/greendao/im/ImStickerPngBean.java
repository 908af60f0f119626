/*
 * Still sticker message that adds a type, sticker id, pixel size and a display_size JSON string to
 * the media bean. The byte[] constructor decodes everything, copies the fields, then parses
 * display_size a second time into displaySizeBean. displaySizeBean is transient and so is never
 * encoded. Because parcelling goes through encode() and that same constructor, displaySizeBean is
 * rebuilt on every round trip rather than carried over.
 */
package vchat.common.greendao.im;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A still sticker; display_size is a JSON {"an_w", "an_h"} in dp.
 */
@MessageTag(value = "S_PNG", flag = MessageTag.ISCOUNTED)
public class ImStickerPngBean extends BaseMediaMessageBean {

    /**
     * Wire values are "0" to "2". A type absent from the JSON leaves the field null, not NORMAL.
     */
    public enum StickerPngType {
        @SerializedName("0")
        NORMAL,
        @SerializedName("1")
        SAY_HELLO,
        @SerializedName("2")
        ME_PNG
    }

    public static class DisplaySizeBean {
        @SerializedName("an_w")
        private int an_w;

        @SerializedName("an_h")
        private int an_h;

        public int getAn_w() {
            return an_w;
        }

        public int getAn_h() {
            return an_h;
        }
    }

    /** display_size read on arrival; not sent. */
    public transient DisplaySizeBean displaySizeBean;

    @SerializedName("type")
    public StickerPngType type;

    @SerializedName("sticker_id")
    public int stickerId;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    /**
     * Only the byte[] constructor parses this string. Setting it on a bean made with the
     * no-argument constructor leaves displaySizeBean null.
     */
    @SerializedName("display_size")
    public String display_size;

    public ImStickerPngBean() {
    }

    public ImStickerPngBean(byte[] data) {
        ImStickerPngBean bean = MessageJson.decode(data, ImStickerPngBean.class);
        if (bean != null) {
            copyMedia(bean);
            this.type = bean.type;
            this.stickerId = bean.stickerId;
            this.width = bean.width;
            this.height = bean.height;
            this.display_size = bean.display_size;
            // TextUtils.isEmpty is true for both null and "", so either leaves displaySizeBean
            // null. Example: {"an_w":120,"an_h":80} yields getAn_w() 120 and getAn_h() 80.
            if (!TextUtils.isEmpty(display_size)) {
                this.displaySizeBean = MessageJson.fromJson(display_size, DisplaySizeBean.class);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImStickerPngBean> CREATOR = new Creator<ImStickerPngBean>() {
        @Override
        public ImStickerPngBean createFromParcel(Parcel source) {
            return new ImStickerPngBean(source.createByteArray());
        }

        @Override
        public ImStickerPngBean[] newArray(int size) {
            return new ImStickerPngBean[size];
        }
    };
}
