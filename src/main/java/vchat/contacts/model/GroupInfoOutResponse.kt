package vchat.contacts.model

import com.google.gson.annotations.SerializedName

/**
 * Data of the group paths (createGroup, enterGroup, directEnterGroup, UpdateGroupInfo,
 * getGroupDetailInfo): the group as the server now holds it.
 */
internal class GroupInfoOutResponse {
    @SerializedName("group_info")
    lateinit var groupInfo: GroupChatInfoResponse
}
