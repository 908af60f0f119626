package vchat.common.greendao.im;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A magic face finished on the server.
 */
@MessageTag(value = "MAGIC_FACE_NOTIFY", flag = MessageTag.NONE)
public class ImNtfMagicFace extends BaseMessageBean {


    public ImNtfMagicFace() {
    }

    public ImNtfMagicFace(byte[] data) {
        ImNtfMagicFace bean = MessageJson.decode(data, ImNtfMagicFace.class);
        if (bean != null) {

        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImNtfMagicFace> CREATOR = new Creator<ImNtfMagicFace>() {
        @Override
        public ImNtfMagicFace createFromParcel(Parcel source) {
            return new ImNtfMagicFace(source.createByteArray());
        }

        @Override
        public ImNtfMagicFace[] newArray(int size) {
            return new ImNtfMagicFace[size];
        }
    };
}
