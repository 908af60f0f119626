package vchat.contacts.model

import vchat.common.greendao.groupchat.GroupChatDB2
import vchat.common.greendao.groupchat.GroupChatMemberDB2

internal fun GroupChatDB2.fromDb(): GroupChatInfoPlug {
    return fromDbImpl(this)
}

private fun fromDbImpl(groupChatDb: GroupChatDB2) = with(groupChatDb) {
    // Rows loaded from the database carry no pending member operation.
    GroupChatInfoPlug(groupId = groupId, rongyunGroupId = rongyunGroupId, ownerId = ownerId, name = name, avatar = avatar, notice = notice, mute = mute, createTime = createTime, updateTime = updateTime, operation = null)
}

internal fun GroupChatInfoPlug.toDb(): GroupChatDB2 {
    return toDbImpl(this)
}

private fun toDbImpl(info: GroupChatInfoPlug) = with(info) {
    // The createTime value reaches the row through computeFingerprint().
    GroupChatDB2(groupId, name, remark, icon, notice, computeFingerprint(), updateTime, ownerId, type)
}

internal fun GroupChatMemberPlug.toMemberDb(groupId: Long): GroupChatMemberDB2 {
    return toMemberDbImpl(this, groupId)
}

private fun toMemberDbImpl(member: GroupChatMemberPlug, groupId: Long) = with(member) {
    // memberId is null for members built from a server response.
    GroupChatMemberDB2(memberId, userId, groupId, groupNickname, createTime)
}

internal fun GroupChatInfoResponse.fromResponse(): GroupChatInfoPlug {
    return fromResponseImpl(this)
}

private fun fromResponseImpl(info: GroupChatInfoResponse) = with(info) {
    val members = members.map {
        it.fromMemberResponse()
    }
    // When all_member_ids is present it becomes an operation with op 0. When it is absent,
    // operation is null. Members are mapped first and then assigned through setMembers.
    GroupChatInfoPlug(groupId, rongyunGroupId, masterUserId, name, avatar, notice, mute, createTime, updateTime, allMemberIds?.let { GroupMemberOperation(0, it) }).also { it.members = members }
}

internal fun GroupMemberResponse.fromMemberResponse(): GroupChatMemberPlug {
    return fromMemberResponseImpl(this)
}

private fun fromMemberResponseImpl(member: GroupMemberResponse) = with(member) {
    // The response carries no relation, sex or remark data, so the short constructor fills in
    // defaults.
    GroupChatMemberPlug(userId, globalId, ryId, nickname, avatar, groupMarkName, createTime,isVip)
}
