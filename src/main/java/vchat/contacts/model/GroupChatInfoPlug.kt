/*
 * Group model used by the provider, adding createTime, updateTime and a pending member operation
 * that saveGroupPlug applies when it stores the group.
 */
package vchat.contacts.model

import vchat.common.model.GroupChatInfo

internal class GroupChatInfoPlug(groupId: Long, rongyunGroupId: String, ownerId: Long, name: String, avatar: String, notice: String, mute: Int, private val createTime: Long, val updateTime: Long, var operation: GroupMemberOperation?) : GroupChatInfo<GroupChatMemberPlug>(groupId, rongyunGroupId, ownerId, name, avatar, notice, mute) {

    fun addMembers(list: List<GroupChatMemberPlug>) {
        // Appends to the current members without checking for duplicate user ids.
        members.addAll(list)
    }

    // Returns the group's creation time
    fun computeFingerprint(): Long {
        return createTime
    }

    override fun setMembers(list: List<GroupChatMemberPlug>) {
        super.setMembers(list)
    }

}
