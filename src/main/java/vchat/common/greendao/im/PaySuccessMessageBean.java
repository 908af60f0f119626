package vchat.common.greendao.im;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * The user's first payment went through.
 */
@MessageTag(value = "PAY_SUCCESS", flag = MessageTag.NONE)
public class PaySuccessMessageBean extends BaseMessageBean {


    public PaySuccessMessageBean() {
    }

    public PaySuccessMessageBean(byte[] data) {
        PaySuccessMessageBean bean = MessageJson.decode(data, PaySuccessMessageBean.class);
        if (bean != null) {

        }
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
