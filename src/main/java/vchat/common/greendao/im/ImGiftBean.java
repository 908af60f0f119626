/*
 * Gift message with the same shape as the other media beans. The byte[] constructor decodes the
 * bytes and copies the fields, writeToParcel writes the bytes from encode(), and CREATOR decodes
 * them back through that constructor.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A gift sent in a chat; the file is the gift's picture.
 */
@MessageTag(value = "GIFT", flag = MessageTag.ISCOUNTED)
public class ImGiftBean extends BaseMediaMessageBean {

    @SerializedName("gift_id")
    public int giftId;

    @SerializedName("gift_name")
    public String giftName;

    @SerializedName("price")
    public int price;

    @SerializedName("is_effect")
    public int isEffect;

    @SerializedName("effect_url")
    public String effectUrl;

    public ImGiftBean() {
    }

    public ImGiftBean(byte[] data) {
        // The bytes are decoded into a temporary bean. Its base media fields go over through
        // copyMedia and the gift fields are copied one by one. A field left out of this list is
        // lost whenever the bean is rebuilt from bytes. A null decode leaves giftId, price and
        // isEffect at 0 and the strings null.
        ImGiftBean bean = MessageJson.decode(data, ImGiftBean.class);
        if (bean != null) {
            copyMedia(bean);
            this.giftId = bean.giftId;
            this.giftName = bean.giftName;
            this.price = bean.price;
            this.isEffect = bean.isEffect;
            this.effectUrl = bean.effectUrl;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImGiftBean> CREATOR = new Creator<ImGiftBean>() {
        @Override
        public ImGiftBean createFromParcel(Parcel source) {
            return new ImGiftBean(source.createByteArray());
        }

        @Override
        public ImGiftBean[] newArray(int size) {
            return new ImGiftBean[size];
        }
    };
}
