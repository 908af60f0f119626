/*
 * Server message for a match call. callType gives the phase, and the other public fields carry a
 * channel, a video url, two int counts, a room token and a user. The byte[] constructor decodes
 * and copies all seven fields, and the Parcelable side sends the bytes from encode() back into it.
 * The NONE flag means the Rong IM SDK does not store the message.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;
import vchat.common.greendao.user.UserBase;

/**
 * From the server: a random video match starts, or ends, on channelId.
 */
@MessageTag(value = "MATCH_CALL", flag = MessageTag.NONE)
public class ImMatchCallMessageBean extends BaseMessageBean {

    /**
     * The wire values are "1", "2" and "3". Constant names can change freely, but changing those
     * strings breaks messages that have already been sent.
     */
    public enum CallType {
        @SerializedName("1")
        MATCH_CALL_MCN_START,
        @SerializedName("2")
        MATCH_CALL_DERECT_ENTER,
        @SerializedName("3")
        MATCH_CALL_END
    }

    /**
     * Null when call_type is missing or decoding returned null; a switch on a null enum throws, so
     * check it first.
     */
    @SerializedName("call_type")
    public CallType callType;

    @SerializedName("channel_id")
    public String channelId;

    @SerializedName("video_url")
    public String video_url;

    @SerializedName("close_second")
    public int close_second;

    @SerializedName("give_x_coin")
    public int give_x_coin;

    @SerializedName("room_token")
    public String room_token;

    @SerializedName("user")
    public UserBase user;

    public ImMatchCallMessageBean() {
    }

    public ImMatchCallMessageBean(byte[] data) {
        ImMatchCallMessageBean bean = MessageJson.decode(data, ImMatchCallMessageBean.class);
        // A field added above must also be copied here, or it is lost on decode and on parcelling.
        if (bean != null) {
            this.callType = bean.callType;
            this.channelId = bean.channelId;
            this.video_url = bean.video_url;
            this.close_second = bean.close_second;
            this.give_x_coin = bean.give_x_coin;
            this.room_token = bean.room_token;
            this.user = bean.user;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImMatchCallMessageBean> CREATOR = new Creator<ImMatchCallMessageBean>() {
        @Override
        public ImMatchCallMessageBean createFromParcel(Parcel source) {
            return new ImMatchCallMessageBean(source.createByteArray());
        }

        @Override
        public ImMatchCallMessageBean[] newArray(int size) {
            return new ImMatchCallMessageBean[size];
        }
    };
}
