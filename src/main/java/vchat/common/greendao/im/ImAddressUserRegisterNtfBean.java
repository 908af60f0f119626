/*
 * Rong IM message content tagged ADDRESS_USER_REGISTER. Flag NONE means the message is neither
 * stored locally nor counted as unread. writeToParcel puts encode's bytes into the parcel, and
 * CREATOR hands them back to the byte constructor, which drops them, so a parceled notice comes
 * back as a bare object.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;

/**
 * A phone book contact registered.
 */
@MessageTag(value = "ADDRESS_USER_REGISTER", flag = MessageTag.NONE)
public class ImAddressUserRegisterNtfBean extends BaseMessageBean {

    public ImAddressUserRegisterNtfBean() {
    }

    /** The notice carries no fields. */
    public ImAddressUserRegisterNtfBean(byte[] data) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImAddressUserRegisterNtfBean> CREATOR = new Creator<ImAddressUserRegisterNtfBean>() {
        @Override
        public ImAddressUserRegisterNtfBean createFromParcel(Parcel source) {
            return new ImAddressUserRegisterNtfBean(source.createByteArray());
        }

        @Override
        public ImAddressUserRegisterNtfBean[] newArray(int size) {
            return new ImAddressUserRegisterNtfBean[size];
        }
    };
}
