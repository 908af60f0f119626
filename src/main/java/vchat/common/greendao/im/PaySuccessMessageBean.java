/*
 * Carries no payload of its own: a receiver only needs to know that a PAY_SUCCESS message arrived.
 * It is encoded as JSON through BaseMessageBean. The Parcel path writes those bytes and passes
 * them back to the byte[] constructor, which drops them.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;

/**
 * The user's first payment went through.
 */
@MessageTag(value = "PAY_SUCCESS", flag = MessageTag.NONE)
public class PaySuccessMessageBean extends BaseMessageBean {

    public PaySuccessMessageBean() {
    }

    /** The notice carries no fields. */
    public PaySuccessMessageBean(byte[] data) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<PaySuccessMessageBean> CREATOR = new Creator<PaySuccessMessageBean>() {
        @Override
        public PaySuccessMessageBean createFromParcel(Parcel source) {
            return new PaySuccessMessageBean(source.createByteArray());
        }

        @Override
        public PaySuccessMessageBean[] newArray(int size) {
            return new PaySuccessMessageBean[size];
        }
    };
}
