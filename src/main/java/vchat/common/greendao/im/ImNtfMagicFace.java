package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A magic face finished on the server.
 */
@MessageTag(value = "MAGIC_FACE_NTF", flag = MessageTag.NONE)
public class ImNtfMagicFace extends BaseMessageBean {

    /** The MagicFace task this notice finishes; UploadManager hands it to the maker waiting on it. */
    @SerializedName("task_id")
    public long taskId;

    /** 0 when the face was made; UploadManager reads code, message and the result url. */
    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("url")
    public String url;

    public ImNtfMagicFace() {
    }

    public ImNtfMagicFace(byte[] data) {
        ImNtfMagicFace bean = MessageJson.decode(data, ImNtfMagicFace.class);
        if (bean != null) {
            this.taskId = bean.taskId;
            this.code = bean.code;
            this.message = bean.message;
            this.url = bean.url;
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
