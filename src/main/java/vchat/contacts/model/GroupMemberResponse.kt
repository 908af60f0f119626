/*
 * Gson shape of one group member from the server; fromMemberResponse maps it to
 * GroupChatMemberPlug, and every field drives equals, hashCode and toString, so
 * GroupChatInfoResponse can compare member lists.
 */
package vchat.contacts.model

import com.google.gson.annotations.SerializedName

internal class GroupMemberResponse {
    @SerializedName("user_id")
    var userId: Long = 0L

    @SerializedName("nickname")
    lateinit var nickname: String

    @SerializedName("avatar")
    lateinit var avatar: String

    /**
     * Becomes the member's group remark in GroupChatMemberPlug.
     */
    @SerializedName("group_mark_name")
    lateinit var groupMarkName: String

    @SerializedName("ry_id")
    lateinit var ryId: String

    @SerializedName("global_id")
    lateinit var globalId: String

    /**
     * Stored as the member row's join time, which orders member queries and supplies the
     * newest_member_create_time param.
     */
    @SerializedName("create_time")
    var createTime: Long = 0L

    @SerializedName("is_vip")
    var isVip: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupMemberResponse) return false
        // Reads every lateinit field, so it throws if any was left unset by the JSON.
        return userId == other.userId && nickname == other.nickname && avatar == other.avatar &&
                groupMarkName == other.groupMarkName && ryId == other.ryId && globalId == other.globalId &&
                createTime == other.createTime && isVip == other.isVip
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + nickname.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + groupMarkName.hashCode()
        result = 31 * result + ryId.hashCode()
        result = 31 * result + globalId.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + isVip.hashCode()
        return result
    }

    override fun toString(): String {
        return "GroupMemberResponse(user_id=$userId, nickname=$nickname, avatar=$avatar, group_mark_name=$groupMarkName, ry_id=$ryId, global_id=$globalId, create_time=$createTime, is_vip=$isVip)"
    }

}
