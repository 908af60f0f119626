/*
 * Gson shape of a group as the server returns it, together with its members; fromResponse turns it
 * into a GroupChatInfoPlug. Equality, hashing and toString cover every field, so two responses are
 * equal only when all group fields match and the member lists match element by element.
 */
package vchat.contacts.model

import com.google.gson.annotations.SerializedName

internal class GroupChatInfoResponse {
    @SerializedName("group_id")
    var groupId: Long = 0L

    /**
     * A lateinit field stays unset if the JSON lacks its key; reading it then throws
     * UninitializedPropertyAccessException, and equals, hashCode and toString all read these
     * fields.
     */
    @SerializedName("rongyun_group_id")
    lateinit var rongyunGroupId: String

    @SerializedName("name")
    lateinit var name: String

    @SerializedName("notice")
    lateinit var notice: String

    @SerializedName("avatar")
    lateinit var avatar: String

    @SerializedName("mute")
    var mute: Int = 0

    @SerializedName("master_user_id")
    var masterUserId: Long = 0L

    @SerializedName("create_time")
    var createTime: Long = 0L

    @SerializedName("update_time")
    var updateTime: Long = 0L

    @SerializedName("member_num")
    var memberNum: Int = 0

    @SerializedName("members")
    lateinit var members: List<GroupMemberResponse>

    /**
     * Nullable, unlike members. When present, fromResponse turns it into a keep-only operation, so
     * stored members missing from this list are deleted on save. When absent, no member is
     * deleted.
     */
    @SerializedName("all_member_ids")
    var allMemberIds: List<Long>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupChatInfoResponse) return false
        return groupId == other.groupId && rongyunGroupId == other.rongyunGroupId && name == other.name &&
                notice == other.notice && avatar == other.avatar && mute == other.mute &&
                masterUserId == other.masterUserId && createTime == other.createTime &&
                updateTime == other.updateTime && memberNum == other.memberNum &&
                members == other.members && allMemberIds == other.allMemberIds
    }

    override fun hashCode(): Int {
        var result = groupId.hashCode()
        result = 31 * result + rongyunGroupId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + notice.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + mute.hashCode()
        result = 31 * result + masterUserId.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + memberNum.hashCode()
        result = 31 * result + members.hashCode()
        // A null list hashes as 0, which matches equals, where two null lists compare equal.
        result = 31 * result + (allMemberIds?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GroupChatInfoResponse(group_id=$groupId, rongyun_group_id=$rongyunGroupId, name=$name, notice=$notice, avatar=$avatar, mute=$mute, master_user_id=$masterUserId, create_time=$createTime, update_time=$updateTime, member_num=$memberNum, members=$members, all_member_ids=$allMemberIds)"
    }

}
