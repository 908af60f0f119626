/*
 * Verification result message with a content string and an int verification_type. Both are
 * private, read through getters and set only by the byte[] constructor. ISCOUNTED makes the Rong
 * IM SDK store it and count it as unread, and parcelling goes through encode() and CREATOR.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * The result of a profile verification; verification_type 1 to 3 change the user's info.
 */
@MessageTag(value = "VERIFICATION_NTF", flag = MessageTag.ISCOUNTED)
public class ImVerificationNtfMessage extends BaseMessageBean {

    @SerializedName("content")
    private String content;

    /**
     * 0 when verification_type is absent or decoding fails, which is a value outside 1 to 3.
     */
    @SerializedName("verification_type")
    private int verification_type;

    public ImVerificationNtfMessage() {
    }

    public ImVerificationNtfMessage(byte[] data) {
        ImVerificationNtfMessage bean = MessageJson.decode(data, ImVerificationNtfMessage.class);
        if (bean != null) {
            // Only these two fields are copied from the decoded bean; on a null decode, content
            // stays null.
            this.content = bean.content;
            this.verification_type = bean.verification_type;
        }
    }

    public String getContent() {
        return content;
    }

    public int getVerification_type() {
        return verification_type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImVerificationNtfMessage> CREATOR = new Creator<ImVerificationNtfMessage>() {
        @Override
        public ImVerificationNtfMessage createFromParcel(Parcel source) {
            return new ImVerificationNtfMessage(source.createByteArray());
        }

        @Override
        public ImVerificationNtfMessage[] newArray(int size) {
            return new ImVerificationNtfMessage[size];
        }
    };
}
