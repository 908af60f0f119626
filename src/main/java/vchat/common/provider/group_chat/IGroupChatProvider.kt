/*
 * Declares the group-chat operations: looking up, refreshing and parsing groups, changing
 * membership, creating and leaving groups, editing group settings, and tracking recommendation
 * counts. Nearly every method takes an optional StorageContext naming the per-user storage to act
 * on, and StorageProvider.resolveContext can map a null one to the current user's context. The
 * @Throws annotations expose the declared checked exceptions to Java callers, since Kotlin itself
 * does not check exceptions.
 */
package vchat.common.provider.group_chat

import org.json.JSONException

import vchat.common.entity.response.RecommendGroupResponse
import vchat.common.model.GroupChatInfo
import vchat.common.model.GroupChatMember
import vchat.common.mvp.StorageContext

interface IGroupChatProvider {
    fun getRecommendGroups(context: StorageContext?, resetCountIfNoCard: Boolean): RecommendGroupResponse?
    fun getMyGroups(context: StorageContext?, limitMember: Int?): List<GroupChatInfo<*>>
    fun getRecommendCount(context: StorageContext?): Int
    fun hasGroup(context: StorageContext?, identifier: String): Boolean
    /**
     * The result is non-null, so a group that cannot be produced has to surface as an exception;
     * findGroupById reports absence as null instead.
     */
    @Throws(Exception::class)
    fun getGroupByKey(context: StorageContext?, identifier: String): GroupChatInfo<*>
    @Throws(Exception::class)
    fun refreshGroupByKey(context: StorageContext?, identifier: String)
    fun directEnterGroup(context: StorageContext?, groupId: Long)
    fun updateGroupInfo(context: StorageContext?, groupId: Long, name: String?, icon: String?, bio: String?)
    fun updateGroupInfo(context: StorageContext?, groupId: Long, mute: Boolean)
    fun isGroupMember(context: StorageContext?, groupId: Long): Boolean
    @Throws(Exception::class)
    fun addGroupMembers(context: StorageContext?, groupId: Long, vararg userIds: Long)
    @Throws(Exception::class)
    fun deleteGroupMembers(context: StorageContext?, groupId: Long, vararg userIds: Long)
    @Throws(Exception::class)
    fun createGroupWith(context: StorageContext?, vararg userIds: Long): GroupChatInfo<*>
    fun findGroupById(context: StorageContext?, groupId: Long, limitMember: Int?): GroupChatInfo<*>?
    fun saveRecommendCardClickTime()
    /**
     * Map values are non-null, so an identifier without a matching group can only be missing from
     * the returned map.
     */
    fun getGroupsByIds(context: StorageContext?, identifiers: List<String>, limitMember: Int?): Map<String, GroupChatInfo<*>>
    fun getMemberCount(context: StorageContext?, groupId: Long): Long
    fun resetRecommendCount()
    /**
     * A RECOMMEND_GROUP notice: fetches the recommendation card, stores it and counts its groups.
     */
    @Throws(Exception::class)
    fun requestRecommendGroups()
    /**
     * Returns the parsed group paired with a nullable member list, so callers must handle the
     * second value being null.
     */
    @Throws(JSONException::class)
    fun parseGroupInfo(json: String, membersJson: String?): Pair<GroupChatInfo<*>, List<GroupChatMember>?>
    /**
     * Same pairing as parseGroupInfo, with an extra optional list of removed user ids as input.
     */
    @Throws(JSONException::class)
    fun parseGroupInfoWithMembers(json: String, membersJson: String?, removedUserIds: List<Long>?): Pair<GroupChatInfo<*>, List<GroupChatMember>?>
    fun findGroupByName(context: StorageContext?, query: String, limitMember: Int?): GroupChatInfo<*>?
    @Throws(Exception::class)
    fun requestLeaveGroup(context: StorageContext?, groupId: Long)
}
