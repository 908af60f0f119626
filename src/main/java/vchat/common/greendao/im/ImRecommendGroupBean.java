/*
 * Field-less group recommendation notice; the NONE flag means the Rong IM SDK neither stores nor
 * counts it.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;

/**
 * A group recommendation notice.
 */
@MessageTag(value = "RECOMMEND_GROUP", flag = MessageTag.NONE)
public class ImRecommendGroupBean extends BaseMessageBean {

    public ImRecommendGroupBean() {
    }

    /** The notice carries no fields. */
    public ImRecommendGroupBean(byte[] data) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The bytes from encode() are written, but the byte[] constructor ignores them, so a copy
        // read back through CREATOR is the same as one made with the no-argument constructor.
        dest.writeByteArray(encode());
    }

    public static final Creator<ImRecommendGroupBean> CREATOR = new Creator<ImRecommendGroupBean>() {
        @Override
        public ImRecommendGroupBean createFromParcel(Parcel source) {
            return new ImRecommendGroupBean(source.createByteArray());
        }

        @Override
        public ImRecommendGroupBean[] newArray(int size) {
            return new ImRecommendGroupBean[size];
        }
    };
}
