/*
 * Voice message built on BaseVoiceMessageBean, made either from a local recording or from encoded
 * bytes. Parcelling writes the bytes from encode(), and CREATOR passes them to the byte[]
 * constructor.
 */
package vchat.common.greendao.im;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

import java.io.File;

import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A voice message.
 */
@MessageTag(value = "VOICE", flag = MessageTag.ISCOUNTED)
public class ImVoiceBean extends BaseVoiceMessageBean {

    /**
     * Builds an outgoing message from a file path: the path becomes a file Uri set as the local
     * path, and duration and extra go into the inherited fields. A null localPath makes the File
     * constructor throw.
     */
    public ImVoiceBean(String localPath, int duration, String extra) {
        setLocalPath(Uri.fromFile(new File(localPath)));
        this.duration = duration;
        this.extra = extra;
    }

    public ImVoiceBean() {
    }

    public ImVoiceBean(byte[] data) {
        // Only copyMedia copies from the decoded bean, so every field a decoded voice message
        // keeps comes through the base class.
        ImVoiceBean bean = MessageJson.decode(data, ImVoiceBean.class);
        if (bean != null) {
            copyMedia(bean);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImVoiceBean> CREATOR = new Creator<ImVoiceBean>() {
        @Override
        public ImVoiceBean createFromParcel(Parcel source) {
            return new ImVoiceBean(source.createByteArray());
        }

        @Override
        public ImVoiceBean[] newArray(int size) {
            return new ImVoiceBean[size];
        }
    };
}
