/*
 * Rong IM message content tagged CALL, stored and counted as unread. Gson maps each field to its
 * @SerializedName key and each enum constant to a string code, so a call_type of "1" reads as
 * CALL_VIDEO. The byte constructor decodes into a second object and copies all fourteen fields.
 * writeToParcel stores encode's bytes, so a parcel round trip passes through encode and
 * MessageJson.decode.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * A call signal between two users: the call, its hang-up or a busy answer, on channelId.
 */
@MessageTag(value = "CALL", flag = MessageTag.ISCOUNTED)
public class ImCallMessageBean extends BaseMessageBean {

    /**
     * Sent as the codes "0" to "3", not as names; Gson reads a code it does not know as null.
     */
    public enum CallType {
        @SerializedName("0")
        CALL_VOICE,
        @SerializedName("1")
        CALL_VIDEO,
        @SerializedName("2")
        CALL_HANG_UP,
        @SerializedName("3")
        CALL_BUSY
    }

    /**
     * Codes start at "1", so "0" or any other unknown code reads as null.
     */
    public enum HangUpType {
        @SerializedName("1")
        USER_CLOSE,
        @SerializedName("2")
        TIME_OUT_CLOSE
    }

    @SerializedName("call_type")
    public CallType callType;

    @SerializedName("channel_id")
    public String channelId;

    /** What the call was when it started. */
    @SerializedName("start_call_type")
    public CallType start_call_type;

    /** Who started the call. */
    @SerializedName("start_user_id")
    public long start_user_id;

    @SerializedName("hang_up_type")
    public HangUpType hang_up_type;

    @SerializedName("hang_up_user_id")
    public long hang_up_user_id;

    /** 1 when the video was shown before the hang-up. */
    @SerializedName("video_status")
    public int video_status;

    /** Seconds the call lasted. */
    @SerializedName("contact_time")
    public long contact_time;

    @SerializedName("call_from")
    public String call_from;

    /** 1 for a call on a free chance. */
    @SerializedName("tag_id")
    public int tag_id;

    /** Who passed the call on, 0 for none. */
    @SerializedName("transform_by_user_id")
    public long transformUserId;

    @SerializedName("video_url")
    public String video_url;

    @SerializedName("close_second")
    public int close_second;

    /** Above 0 for a hang-up the server sent on a user's behalf. */
    @SerializedName("is_bridge")
    public int is_bridge;

    public ImCallMessageBean() {
    }

    /**
     * A key missing from the JSON leaves that field at its default, null or 0; a null decode
     * leaves every field at its default.
     */
    public ImCallMessageBean(byte[] data) {
        ImCallMessageBean bean = MessageJson.decode(data, ImCallMessageBean.class);
        if (bean != null) {
            this.callType = bean.callType;
            this.channelId = bean.channelId;
            this.start_call_type = bean.start_call_type;
            this.start_user_id = bean.start_user_id;
            this.hang_up_type = bean.hang_up_type;
            this.hang_up_user_id = bean.hang_up_user_id;
            this.video_status = bean.video_status;
            this.contact_time = bean.contact_time;
            this.call_from = bean.call_from;
            this.tag_id = bean.tag_id;
            this.transformUserId = bean.transformUserId;
            this.video_url = bean.video_url;
            this.close_second = bean.close_second;
            this.is_bridge = bean.is_bridge;
        }
    }

    /**
     * Sets the four hang-up fields together and leaves callType as it is. For example,
     * setHangUpInfo(42, 1, USER_CLOSE, 65) records that user 42 closed a 65-second call after
     * video was shown.
     */
    public void setHangUpInfo(long userId, int videoStatus, HangUpType type, long seconds) {
        this.hang_up_user_id = userId;
        this.video_status = videoStatus;
        this.hang_up_type = type;
        this.contact_time = seconds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the encoded bytes go into the parcel; flags is ignored.
        dest.writeByteArray(encode());
    }

    public static final Creator<ImCallMessageBean> CREATOR = new Creator<ImCallMessageBean>() {
        @Override
        public ImCallMessageBean createFromParcel(Parcel source) {
            // Rebuilds the message from those bytes through the byte constructor.
            return new ImCallMessageBean(source.createByteArray());
        }

        @Override
        public ImCallMessageBean[] newArray(int size) {
            return new ImCallMessageBean[size];
        }
    };
}
