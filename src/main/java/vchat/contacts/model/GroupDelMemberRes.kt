package vchat.contacts.model

import com.google.gson.annotations.SerializedName

/**
 * Data of /matche/group/groupApi/removeMember: the ids the server removed from the group.
 */
internal class GroupDelMemberRes {
    @SerializedName("user_ids")
    var userIds: List<Long> = emptyList()
}
