/*
 * Rong IM message content tagged CHAT_AUTO_VOICE; flag ISCOUNTED means it is stored and adds to
 * the unread count. The byte constructor decodes the JSON into a second object through MessageJson
 * and takes that object's media fields with copyMedia. When decoding gives null, the object stays
 * empty.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A voice intro sent for the user automatically, with an accept button.
 */
@MessageTag(value = "CHAT_AUTO_VOICE", flag = MessageTag.ISCOUNTED)
public class ImAutoVoiceBean extends BaseVoiceMessageBean {

    public ImAutoVoiceBean() {
    }

    public ImAutoVoiceBean(byte[] data) {
        ImAutoVoiceBean bean = MessageJson.decode(data, ImAutoVoiceBean.class);
        if (bean != null) {
            copyMedia(bean);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImAutoVoiceBean> CREATOR = new Creator<ImAutoVoiceBean>() {
        @Override
        public ImAutoVoiceBean createFromParcel(Parcel source) {
            // Reads the bytes that writeToParcel wrote and decodes them again.
            return new ImAutoVoiceBean(source.createByteArray());
        }

        @Override
        public ImAutoVoiceBean[] newArray(int size) {
            return new ImAutoVoiceBean[size];
        }
    };
}
