/*
 * Recall notice built in one of two ways: the byte[] constructor decodes it from bytes, or obain
 * copies three fields from the Rong SDK's RecallNotificationMessage. Either way, it is then
 * parcelled through encode() and CREATOR like the other beans. ISPERSISTED keeps it in history
 * without raising the unread count.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;
import io.rong.message.RecallNotificationMessage;

import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;

/**
 * Stands where a recalled message was.
 */
@MessageTag(value = "RECALL_NOTIFY", flag = MessageTag.ISPERSISTED)
public class ImRecallNtfMessageBean extends BaseMessageBean {

    @SerializedName("operator_id")
    public String operatorId;

    @SerializedName("recall_time")
    public long recallTime;

    @SerializedName("original_object_name")
    public String originalObjectName;

    public ImRecallNtfMessageBean() {
    }

    /**
     * On a null decode, the two strings stay null and recallTime stays 0.
     */
    public ImRecallNtfMessageBean(byte[] data) {
        ImRecallNtfMessageBean bean = MessageJson.decode(data, ImRecallNtfMessageBean.class);
        if (bean != null) {
            this.operatorId = bean.operatorId;
            this.recallTime = bean.recallTime;
            this.originalObjectName = bean.originalObjectName;
        }
    }

    /**
     * Copies only the operator id, recall time and original object name; nothing else in the SDK
     * message is carried over. message must not be null, or the first getter call throws a
     * NullPointerException.
     */
    public static ImRecallNtfMessageBean obain(RecallNotificationMessage message) {
        ImRecallNtfMessageBean bean = new ImRecallNtfMessageBean();
        bean.operatorId = message.getOperatorId();
        bean.recallTime = message.getRecallTime();
        bean.originalObjectName = message.getOriginalObjectName();
        return bean;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImRecallNtfMessageBean> CREATOR = new Creator<ImRecallNtfMessageBean>() {
        @Override
        public ImRecallNtfMessageBean createFromParcel(Parcel source) {
            return new ImRecallNtfMessageBean(source.createByteArray());
        }

        @Override
        public ImRecallNtfMessageBean[] newArray(int size) {
            return new ImRecallNtfMessageBean[size];
        }
    };
}
