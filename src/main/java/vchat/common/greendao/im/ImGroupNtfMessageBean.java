/*
 * Group-change notice whose wire fields are an operation string, the operator's id and a nested
 * GroupNtfData payload. The byte[] constructor decodes and copies those three fields, and nothing
 * in the class changes them afterwards, so callers only read them through the getters.
 * GroupNtfData holds a numeric operator id, the target member list and the group info, and gathers
 * member ids from both lists. The ISPERSISTED flag keeps the notice in history without counting it
 * as unread.
 */
package vchat.common.greendao.im;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.ChatContractBean;
import vchat.common.greendao.im.base.BaseMessageBean;
import vchat.common.greendao.im.base.MessageJson;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;

/**
 * A group change (operation "Create", "Add", "ShareEnter", ...) made by the user with ry id operatorUserId.
 */
@MessageTag(value = "GROUP_NTF", flag = MessageTag.ISPERSISTED)
public class ImGroupNtfMessageBean extends BaseMessageBean {

    public static class GroupNtfData {
        @SerializedName("operator_user_id")
        public long operatorUserId;

        /** Filled in on this device from the stored contacts; not sent. */
        public transient ChatContractBean operatorUser;

        /**
         * targetMembers and groupInfo may each be null when the JSON lacks them; getAllRongYunIds
         * checks both before iterating.
         */
        @SerializedName("target_members")
        public List<GroupChatMember> targetMembers;

        @SerializedName("group_info")
        public GroupChatInfo<GroupChatMember> groupInfo;

        /**
         * The IM ids of the members named in the notice.
         */
        public List<String> getAllRongYunIds() {
            // Target members come first, then every member of groupInfo. Nothing is removed, so a
            // member in both lists appears twice and a null id is added as is. Example: 2 targets
            // plus a group of 3 that includes them give a list of 5.
            List<String> ids = new ArrayList<>();
            if (targetMembers != null) {
                for (GroupChatMember member : targetMembers) {
                    ids.add(member.getRyId());
                }
            }
            if (groupInfo != null && groupInfo.getMembers() != null) {
                for (GroupChatMember member : groupInfo.getMembers()) {
                    ids.add(member.getRyId());
                }
            }
            return ids;
        }
    }

    @SerializedName("operation")
    private String operation;

    /**
     * This is a string read from operator_ry_id, separate from GroupNtfData's numeric
     * operatorUserId read from operator_user_id.
     */
    @SerializedName("operator_ry_id")
    private String operatorUserId;

    @SerializedName("data")
    private GroupNtfData groupNtfData;

    public ImGroupNtfMessageBean() {
    }

    public ImGroupNtfMessageBean(byte[] data) {
        ImGroupNtfMessageBean bean = MessageJson.decode(data, ImGroupNtfMessageBean.class);
        if (bean != null) {
            this.operation = bean.operation;
            this.operatorUserId = bean.operatorUserId;
            // The decoded payload object is taken over as is. Its operatorUser is transient, so
            // after a parcel round trip it is null and must be filled in again.
            this.groupNtfData = bean.groupNtfData;
        }
    }

    public String getOperation() {
        return operation;
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public GroupNtfData getGroupNtfData() {
        return groupNtfData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ImGroupNtfMessageBean> CREATOR = new Creator<ImGroupNtfMessageBean>() {
        @Override
        public ImGroupNtfMessageBean createFromParcel(Parcel source) {
            return new ImGroupNtfMessageBean(source.createByteArray());
        }

        @Override
        public ImGroupNtfMessageBean[] newArray(int size) {
            return new ImGroupNtfMessageBean[size];
        }
    };
}
