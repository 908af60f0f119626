package vchat.common.greendao.im;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;

/**
 * A magic face finished on the server.
 */
@MessageTag(value = "MAGIC_FACE_NTF", flag = MessageTag.NONE)
public class ImNtfMagicFace extends BaseMessageBean {

    public ImNtfMagicFace() {
    }

    /** The notice carries no fields. */
    public ImNtfMagicFace(byte[] data) {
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
