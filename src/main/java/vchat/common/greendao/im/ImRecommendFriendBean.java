/*
 * Field-less friend recommendation notice; the NONE flag means the Rong IM SDK neither stores nor
 * counts it.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;

/**
 * A friend recommendation notice.
 */
@MessageTag(value = "RECOMMEND_FRIEND", flag = MessageTag.NONE)
public class ImRecommendFriendBean extends BaseMessageBean {

    public ImRecommendFriendBean() {
    }

    /** The notice carries no fields. */
    public ImRecommendFriendBean(byte[] data) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The bytes from encode() are written, but the byte[] constructor ignores them, so a copy
        // read back through CREATOR is the same as one made with the no-argument constructor.
        dest.writeByteArray(encode());
    }

    public static final Creator<ImRecommendFriendBean> CREATOR = new Creator<ImRecommendFriendBean>() {
        @Override
        public ImRecommendFriendBean createFromParcel(Parcel source) {
            return new ImRecommendFriendBean(source.createByteArray());
        }

        @Override
        public ImRecommendFriendBean[] newArray(int size) {
            return new ImRecommendFriendBean[size];
        }
    };
}
