/*
 * Keeps the local group-chat tables in step with the group server. Public methods resolve a
 * StorageContext, then call private helpers that either query the greenDAO group and member tables
 * or make a blocking REST call. REST replies are converted through the fromResponse extensions and
 * handed to saveGroupPlugs. saveGroupPlugs writes each group and its members in one transaction,
 * applies any pending keep-only or remove operation, and posts create, change and member-change
 * events on EventBus. Recommended-group cards and their counters live in the context's
 * preferences, and loadingGroupIds stops repeated detail refreshes of the same group.
 */
package vchat.contacts.model

import vchat.common.greendao.groupchat.GroupChatDB2
import vchat.common.greendao.groupchat.GroupChatMemberDB2
import android.text.TextUtils
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.RestClientBuilder
import com.kevin.core.http.net.exception.RestException
import com.kevin.core.utils.GsonUtil
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.ThreadChecker
import io.rong.imlib.RongIMClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.greendao.query.QueryBuilder
import org.json.JSONArray
import org.json.JSONException
import vchat.common.GroupChatDB2Dao
import vchat.common.GroupChatMemberDB2Dao
import vchat.common.entity.response.RecommendGroup
import vchat.common.entity.response.RecommendGroupResponse
import vchat.common.event.GroupChatInfoChangeEvent
import vchat.common.event.GroupChatInfoCreateEvent
import vchat.common.event.GroupChatInfoRemoveEvent
import vchat.common.event.GroupChatMemberChangeEvent
import vchat.common.event.GroupEnterMissUserEvent
import vchat.common.event.RecommendGroupCountEvent
import vchat.common.greendao.user.UserBase
import vchat.common.model.GroupChatInfo
import vchat.common.model.GroupChatMember
import vchat.common.mvp.StorageContext
import vchat.common.provider.StorageProvider
import vchat.common.provider.group_chat.IGroupChatProvider
import java.util.WeakHashMap

internal fun GroupChatDB2.fromDb(): GroupChatInfoPlug {
    // The result has no members and no pending operation, so callers fill in members themselves.
    return fromDbImpl(this)
}

private fun fromDbImpl(groupChatDb: GroupChatDB2) = with(groupChatDb) {
    GroupChatInfoPlug(groupId = groupId, rongyunGroupId = rongyunGroupId, ownerId = ownerId, name = name, avatar = avatar, notice = notice, mute = mute, createTime = createTime, updateTime = updateTime, operation = null)
}

internal fun GroupChatInfoPlug.toDb(): GroupChatDB2 {
    return toDbImpl(this)
}

private fun toDbImpl(info: GroupChatInfoPlug) = with(info) {
    // Members are not part of this row; saveGroupPlug writes them separately with toMemberDb.
    GroupChatDB2(groupId, name, remark, icon, notice, computeFingerprint(), updateTime, ownerId, type)
}

internal fun GroupChatMemberPlug.toMemberDb(groupId: Long): GroupChatMemberDB2 {
    return toMemberDbImpl(this, groupId)
}

private fun toMemberDbImpl(member: GroupChatMemberPlug, groupId: Long) = with(member) {
    // memberId is null for members built from server responses, so such rows are written without
    // their own id, while rows read from the database keep theirs.
    GroupChatMemberDB2(memberId, userId, groupId, groupNickname, createTime)
}

internal fun GroupChatInfoResponse.fromResponse(): GroupChatInfoPlug {
    return fromResponseImpl(this)
}

private fun fromResponseImpl(info: GroupChatInfoResponse) = with(info) {
    val members = members.map {
        it.fromMemberResponse()
    }
    // When allMemberIds is present, the plug carries a type 0 operation, so saving it deletes
    // every stored member not in that list; otherwise members are only added or updated.
    GroupChatInfoPlug(groupId, rongyunGroupId, masterUserId, name, avatar, notice, mute, createTime, updateTime, allMemberIds?.let { GroupMemberOperation(0, it) }).also { it.members = members }
}

internal fun GroupMemberResponse.fromMemberResponse(): GroupChatMemberPlug {
    return fromMemberResponseImpl(this)
}

private fun fromMemberResponseImpl(member: GroupMemberResponse) = with(member) {
    // Only these fields reach the model; relation, sex and remarks take the constructor defaults.
    GroupChatMemberPlug(userId, globalId, ryId, nickname, avatar, groupMarkName, createTime,isVip)
}

class GroupChatProviderImpl(private val userProvider: UserInternalProvider) : IGroupChatProvider {
    /**
     * Rongyun group ids whose detail is loaded or loading; every access synchronizes on the set
     * itself. An id stays after a successful load, so refreshGroupDetail skips it for the life of
     * this provider.
     */
    private val loadingGroupIds = HashSet<String>()

    private fun currentContext(st: StorageContext?): StorageContext {
        // Every public method passes its possibly null context through here before touching
        // storage.
        return StorageProvider.instance.resolveContext(st)
    }

    override fun updateGroupInfo(st: StorageContext?, groupId: Long, mute: Boolean) {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        // True maps to GroupChatInfo.TYPE_NORMAL and false maps to 1.
        sendUpdateGroupInfo(storage, groupId, null, null, null, if (mute) GroupChatInfo.TYPE_NORMAL else 1)
    }

    override fun updateGroupInfo(
        st: StorageContext?,
        groupId: Long,
        groupName: String?,
        groupIcon: String?,
        announcement: String?,
    ) {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        sendUpdateGroupInfo(storage, groupId, groupName, groupIcon, announcement, null)
    }

    private fun sendUpdateGroupInfo(
        st: StorageContext,
        groupId: Long,
        groupName: String?,
        groupIcon: String?,
        announcement: String?,
        isMute: Int?,
    ) {
        // At least one field must change; a call with only the group id throws before any request
        // is made.
        if (groupName == null && groupIcon == null && announcement == null && isMute == null) {
            throw RuntimeException("")
        }
        // Only non-null values become params, so a name-only update sends just group_id and name.
        val params = WeakHashMap<String, Any>()
        params["group_id"] = groupId
        if (groupName != null) {
            params["name"] = groupName
        }
        if (groupIcon != null) {
            params["avatar"] = groupIcon
        }
        if (announcement != null) {
            params["notice"] = announcement
        }
        if (isMute != null) {
            params["mute"] = isMute
        }
        val builder: RestClientBuilder = RestClient.getMethod()
        builder.setUrl("/matche/group/groupApi/UpdateGroupInfo")
        builder.setParams(params)
        // Blocks until the server replies; a null reply or a missing groupInfo leaves local data
        // unchanged.
        val response = builder.buildSync(GroupInfoOutResponse::class.java).execute() as GroupInfoOutResponse?
        if (response != null) {
            val info: GroupChatInfoResponse? = response.groupInfo
            if (info != null) {
                // If this reply carries allMemberIds, saving it also prunes stored members through
                // the keep-only operation.
                saveGroupPlugs(st, info.fromResponse())
            }
        }
    }

    override fun saveRecommendCardClickTime() {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(null)
        // Stored in server-adjusted time, so loadRecommendGroups can compare it with
        // currentServerTime.
        saveClickTime(storage)
    }

    override fun getGroupByKey(st: StorageContext?, rongyunGroupId: String): GroupChatInfo<*> {
        val storage = currentContext(st)
        // Always goes to the server, even when the group is already stored locally.
        return getGroupDetail(storage, null, rongyunGroupId)
    }


    override fun directEnterGroup(st: StorageContext?, groupId: Long) {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        requestDirectEnter(storage, groupId)
    }


    override fun refreshGroupByKey(st: StorageContext?, rongyunGroupId: String) {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        refreshGroupDetail(storage, null, rongyunGroupId)
    }

    override fun isGroupMember(st: StorageContext?, groupId: Long): Boolean {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        val userId = storage.userId
        // Answers from the local member table only: true when at least one row links this uid to
        // groupId.
        return isUserInGroup(storage, userId, groupId)
    }

    private fun isUserInGroup(st: StorageContext, uid: Long, groupId: Long): Boolean {
        val qb: QueryBuilder<GroupChatMemberDB2> = st.database.queryBuilder(
            GroupChatMemberDB2::class.java
        )
        qb.where(
            qb.and(
                GroupChatMemberDB2Dao.Properties.UserId.eq(uid),
                GroupChatMemberDB2Dao.Properties.GroupId.eq(groupId)
            )
        )
        val count = qb.count()
        return count > 0
    }


    override fun hasGroup(st: StorageContext?, rongyunGroupId: String): Boolean {
        val storage = currentContext(st)
        return hasGroupByGroupName(storage, rongyunGroupId)
    }

    /**
     * Matches groupName against the RongyunGroupId column; no network call is made.
     */
    private fun hasGroupByGroupName(st: StorageContext, groupName: String): Boolean {
        val qb: QueryBuilder<GroupChatDB2> = st.database
            .queryBuilder(GroupChatDB2::class.java)
        qb.where(GroupChatDB2Dao.Properties.RongyunGroupId.eq(groupName))
        qb.limit(1)
        return qb.count() > 0
    }

    override fun getMemberCount(st: StorageContext?, groupId: Long): Long {
        val storage = currentContext(st)
        return countGroupMembers(storage, groupId)
    }

    /**
     * Counts stored rows only, so the figure is the locally known member count.
     */
    private fun countGroupMembers(st: StorageContext, groupId: Long): Long {
        val qb: QueryBuilder<GroupChatMemberDB2> = st.database.queryBuilder(
            GroupChatMemberDB2::class.java
        )
        qb.where(GroupChatMemberDB2Dao.Properties.GroupId.eq(groupId))
        return qb.count()
    }

    override fun getMyGroups(st: StorageContext?, limitMember: Int?): List<GroupChatInfo<*>> {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        val userId = storage.userId
        return queryUserGroupPlugs(storage, userId, limitMember)
    }

    private fun queryUserGroupPlugs(st: StorageContext, uuid: Long, limitMember: Int?): List<GroupChatInfoPlug> {
        val plugs: MutableList<GroupChatInfoPlug> = ArrayList()
        val qb: QueryBuilder<GroupChatMemberDB2> = st.database.queryBuilder(
            GroupChatMemberDB2::class.java
        )
        qb.where(GroupChatMemberDB2Dao.Properties.UserId.eq(uuid))
        // Sorting the user's member rows by JoinTime descending returns groups newest-joined
        // first.
        qb.orderDesc(GroupChatMemberDB2Dao.Properties.JoinTime)
        val list = qb.build().forCurrentThread().list()
        for (member in list) {
            // A member row whose group row is gone yields null and is skipped; each group costs
            // its own group and member queries.
            val plug: GroupChatInfoPlug? = findGroupInfoPlug(st, member.groupId, null, limitMember)
            if (plug != null) {
                plugs.add(plug)
            }
        }
        return plugs
    }


    override fun findGroupById(
        st: StorageContext?,
        groupId: Long,
        limitMember: Int?,
    ): GroupChatInfo<*>? {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        return findGroupInfoPlug(storage, groupId, null, limitMember)
    }

    // Loads the full group from the server, replacing the local member list with the returned one
    private fun getGroupDetail(
        st: StorageContext,
        groupId: Long?,
        groupName: String?,
    ): GroupChatInfo<*> {
        // A null id together with an empty name leaves nothing to look up, so it throws.
        if (groupId == null && TextUtils.isEmpty(groupName)) {
            throw RuntimeException("查谁呢？")
        }
        val params = WeakHashMap<String, Any>()
        if (groupName != null) {
            params["rongyun_group_id"] = groupName
        }
        if (groupId != null) {
            params["group_id"] = groupId
        }
        // Both times are sent as 0, unlike refreshGroupDetail, which sends the stored update time
        // and the newest join time.
        params["group_update_time"] = 0
        params["newest_member_create_time"] = 0
        val builder: RestClientBuilder = RestClient.getMethod()
        builder.setUrl("/matche/group/groupApi/getGroupDetailInfo")
        builder.setParams(params)
        val response = builder.buildSync(GroupInfoOutResponse::class.java).execute() as GroupInfoOutResponse
        // The ids of the returned members become a keep-only operation below, replacing any
        // allMemberIds operation from fromResponse, so stored members absent from this reply are
        // deleted.
        val members: MutableList<Long> = ArrayList()
        for (groupMemberResponse in response.groupInfo.members) {
            val uid: Long = groupMemberResponse.userId
            members.add(uid)
        }
        val infoPlug: GroupChatInfoPlug = response.groupInfo.fromResponse()
        infoPlug.operation = GroupMemberOperation(0, members)
        saveGroupPlugs(st, infoPlug)
        // Marks the group as loaded, so later refreshGroupByKey calls for it return at once.
        if (groupName != null) {
            synchronized(loadingGroupIds) { loadingGroupIds.add(groupName) }
        }
        return infoPlug
    }

    override fun getGroupsByIds(
        st: StorageContext?,
        targets: List<String>,
        limitMember: Int?,
    ): Map<String, GroupChatInfo<*>> {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        return queryGroupInfoMap(storage, targets, limitMember)
    }

    private fun queryGroupInfoMap(st: StorageContext, groupNames: List<String>, limitMember: Int?): Map<String, GroupChatInfoPlug> {
        // Empty names are skipped, and if none remain the map is empty and no query runs; names
        // with no stored group are absent from the map, and a repeated name yields one entry.
        val groupsByName: MutableMap<String, GroupChatInfoPlug> = HashMap()
        val validIds: MutableList<String> = ArrayList()
        for (groupName in groupNames) {
            if (TextUtils.isEmpty(groupName)) {
                continue
            }
            validIds.add(groupName)
        }
        if (validIds.isNotEmpty()) {
            val database = st.database
            val daoSession = database.daoSession

            val qb: QueryBuilder<GroupChatDB2> = daoSession
                .groupChatDB2Dao
                .queryBuilder()
            qb.where(GroupChatDB2Dao.Properties.RongyunGroupId.`in`(validIds))
            // greenDAO's forCurrentThread gives a query instance bound to this thread, because a
            // built Query is not meant to be shared across threads.
            for (groupChatDB in qb.build().forCurrentThread().list()) {
                val plug = findGroupInfoPlugOf(st, groupChatDB, limitMember)
                val key: String = groupChatDB.rongyunGroupId
                groupsByName[key] = plug
            }
        }
        return groupsByName
    }

    override fun createGroupWith(st: StorageContext?, vararg to: Long): GroupChatInfo<*> {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        // Only the group is returned; the list of users missing from the reply is dropped here.
        return createGroup(storage, *to).first
    }

    override fun findGroupByName(st: StorageContext?, rongyunGroupId: String, limitMember: Int?): GroupChatInfo<*>? {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        return findGroupInfoPlug(storage, null, rongyunGroupId, limitMember)
    }

    private fun findFirstMemberId(
        st: StorageContext,
        groupId: Long?,
        groupName: String?,
    ): Long? {
        // Returns the JoinTime of the most recently joined stored member, not an id. With only a
        // name, the group id is first resolved from the group table. The result is null when the
        // group or its members are not stored.
        var groupId = groupId
        if (groupId == null) {
            val qbGroup: QueryBuilder<GroupChatDB2> = st.database
                .queryBuilder(GroupChatDB2::class.java)
            qbGroup.where(GroupChatDB2Dao.Properties.RongyunGroupId.eq(groupName))
            qbGroup.limit(1)
            val list = qbGroup.build().forCurrentThread().list()
            if (list != null && !list.isEmpty()) {
                groupId = list[0].groupId
            }
        }
        if (groupId == null) {
            return null
        }
        val qb: QueryBuilder<GroupChatMemberDB2> = st.database
            .queryBuilder(GroupChatMemberDB2::class.java)
        qb.where(GroupChatMemberDB2Dao.Properties.GroupId.eq(groupId))
        qb.orderDesc(GroupChatMemberDB2Dao.Properties.JoinTime)
        qb.limit(1)
        val list = qb.build().forCurrentThread().list()
        return if (list == null || list.isEmpty()) {
            null
        } else list[0].joinTime
    }

    override fun addGroupMembers(st: StorageContext?, groupId: Long, vararg to: Long) {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        // The result of addGroupMembersRemote, including its missing-user list, is not passed to
        // the caller.
        addGroupMembersRemote(storage, groupId, *to)
    }

    private fun addGroupMembersRemote(st: StorageContext, groupId: Long, vararg members: Long): Pair<GroupChatInfoPlug, List<UserBase>?> {
        val params = WeakHashMap<String, Any>()
        params["group_id"] = groupId
        // user_ids is sent as the raw LongArray from the vararg.
        params["user_ids"] = members
        val builder: RestClientBuilder = RestClient.getMethod()
        builder.setUrl("/matche/group/groupApi/enterGroup")
        builder.setParams(params)
        val response = builder.buildSync(GroupInfoOutResponse::class.java).execute() as GroupInfoOutResponse
        // A non-positive group id in the reply is handled as a failure and throws before anything
        // is saved.
        if (response.groupInfo.groupId <= 0L) {
            throw RuntimeException("无效数据。。。就当网络错误处理吧")
        }
        val infoPlug = response.groupInfo.fromResponse()
        saveGroupPlugs(st, infoPlug)
        // Requested users absent from the reply's members are resolved locally and announced by
        // GroupEnterMissUserEvent.
        return Pair(infoPlug, findMissingUsers(st, infoPlug, *members))
    }

    override fun deleteGroupMembers(st: StorageContext?, groupId: Long, vararg to: Long) {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        removeMembers(storage, groupId, *to)
    }

    private fun removeMembers(st: StorageContext, groupId: Long, vararg members: Long) {
        val params = WeakHashMap<String, Any>()
        params["group_id"] = groupId
        params["user_ids"] = members
        val builder: RestClientBuilder = RestClient.getMethod()
        builder.setUrl("/matche/group/groupApi/removeMember")
        builder.setParams(params)
        val response = builder.buildSync(GroupDelMemberRes::class.java).execute() as GroupDelMemberRes
        // userIds lists the members the server removed; a null or empty list means nothing changes
        // locally.
        val list = response.userIds
        if (list == null || list.isEmpty()) {
            return
        }
        // Loaded with limitMember 0, so the plug has no members. saveGroupPlug therefore writes no
        // member rows, and only the type 1 operation deletes the removed ids from the full stored
        // list.
        val infoPlug = findGroupInfoPlug(st, groupId, null, 0)
        if (infoPlug != null) {
            infoPlug.operation = GroupMemberOperation(1, response.userIds)
            saveGroupPlugs(st, infoPlug)
        }
    }

    @Throws(JSONException::class)
    override fun parseGroupInfo(
        infoValue: String,
        member: String?,
    ): Pair<GroupChatInfo<*>, List<GroupChatMember>?> {
        LogUtil.i("yaocheng", "")
        return parseGroupInfoJson(infoValue, member)
    }


    @Throws(JSONException::class)
    private fun parseGroupInfoJson(infoValue: String, member: String?): Pair<GroupChatInfoPlug, List<GroupChatMemberPlug>?> {
        // The info string is parsed first, so malformed info JSON fails before the member string
        // is read.
        val info: GroupChatInfoResponse = GsonUtil.fromJson(infoValue, GroupChatInfoResponse::class.java)
        val infoPlug: GroupChatInfoPlug = info.fromResponse()
        val members: MutableList<GroupChatMemberPlug> = ArrayList()
        // A null or empty member string gives a null second value, not an empty list.
        if (TextUtils.isEmpty(member)) {
            return infoPlug to null
        }
        val jsonArray = JSONArray(member)
        val len = jsonArray.length()
        for (i in 0 until len) {
            val element: Any = jsonArray.get(i)
            // Each array element is turned back into JSON text and parsed by Gson as one member.
            val memberResponse: GroupMemberResponse = GsonUtil.fromJson(element.toString(), GroupMemberResponse::class.java)
            val memberPlug: GroupChatMemberPlug = memberResponse.fromMemberResponse()
            members.add(memberPlug)
        }
        return infoPlug to members
    }


    @Throws(JSONException::class)
    override fun parseGroupInfoWithMembers(
        infoValue: String,
        groupMember: String?,
        delMember: List<Long>?,
    ): Pair<GroupChatInfo<*>, List<GroupChatMember>?> {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(null)
        val result: Pair<GroupChatInfoPlug, List<GroupChatMemberPlug>?> = parseGroupInfoJson(infoValue, groupMember)
        val infoPlug: GroupChatInfoPlug = result.first
        val members: List<GroupChatMemberPlug>? = result.second
        if (members != null) {
            // Appended to the members infoPlug already took from the info JSON.
            infoPlug.addMembers(members)
        }
        if (delMember != null) {
            // The delMember ids are removed from the stored members when this plug is saved.
            infoPlug.operation = GroupMemberOperation(1, delMember)
        }
        saveGroupPlugs(storage, infoPlug)
        // The returned pair is a new parse of the same strings, so it lacks the appended members
        // and the delete operation applied before saving.
        return parseGroupInfoJson(infoValue, groupMember)
    }

    private fun findGroupInfoPlug(
        st: StorageContext,
        groupId: Long?,
        groupName: String?,
        limitMember: Int?,
    ): GroupChatInfoPlug? {
        // Local lookup only; null when no stored group matches.
        val groupChatDB = findGroupDb(st, groupId, groupName)
        return if (groupChatDB != null) {
            findGroupInfoPlugOf(st, groupChatDB, limitMember)
        } else null
    }

    private fun findGroupDb(st: StorageContext, groupId: Long?, groupName: String?): GroupChatDB2? {
        // groupId takes precedence over groupName; with neither given, the result is null without
        // a query.
        if (groupId == null && TextUtils.isEmpty(groupName)) {
            return null
        }
        val qbGroup: QueryBuilder<GroupChatDB2> = st
            .database
            .queryBuilder(GroupChatDB2::class.java)
        if (groupId != null) {
            qbGroup.where(GroupChatDB2Dao.Properties.GroupId.eq(groupId))
        } else {
            qbGroup.where(GroupChatDB2Dao.Properties.RongyunGroupId.eq(groupName))
        }
        qbGroup.limit(1)
        val groups = qbGroup.build().forCurrentThread().list()
        return if (groups == null || groups.isEmpty()) {
            null
        } else groups[0]
    }

    private fun findGroupInfoPlugOf(
        st: StorageContext,
        groupChatDB: GroupChatDB2,
        limitMember: Int?,
    ): GroupChatInfoPlug {
        // Members are read first, so all their users are resolved in the single getUserBasesByIds
        // call below.
        val members: List<GroupChatMemberDB2> = findGroupMembersOf(st, groupChatDB.groupId, limitMember)
        val plug = groupChatDB.fromDb()
        if (members.isNotEmpty()) {
            val users: Map<Long, UserBase> = userProvider.getUserBasesByIds(st, members.map { it.userId })
            plug.members = members.map {
                // A user missing from the map gives a member with default profile fields; the
                // row's nickName becomes the member's group remark.
                GroupChatMemberPlug(it.id, it.userId, users[it.userId], it.nickName, it.joinTime)
            }
        } else {
            plug.members = emptyList()
        }
        return plug
    }

    private fun findGroupMembersOf(st: StorageContext, groupId: Long, limitMember: Int?): List<GroupChatMemberDB2> {
        // limitMember 0 skips the query and gives no members; null means all members.
        if (limitMember != null && limitMember == 0) {
            return emptyList()
        }
        val qb: QueryBuilder<GroupChatMemberDB2> = st.database.queryBuilder(
            GroupChatMemberDB2::class.java
        )
        qb.where(GroupChatMemberDB2Dao.Properties.GroupId.eq(groupId))
        // Ascending JoinTime means a limit keeps the earliest joiners: with limit 3 and five
        // members, the first three to join are returned.
        qb.orderAsc(GroupChatMemberDB2Dao.Properties.JoinTime)
        if (limitMember != null) {
            qb.limit(limitMember)
        }
        val list = qb.build().forCurrentThread().list()
        return list
    }

    // Returns the user ids of the requested list that are not yet members of the group
    private fun findMissingUsers(st: StorageContext, plug: GroupChatInfoPlug, vararg userIds: Long): List<UserBase>? {
        // The result holds UserBase records rather than ids: the requested ids missing from
        // plug.members, kept only if the user provider knows them. For example, requesting 1, 2
        // and 3 when members are 1 and 3 gives the record for 2, or null if 2 is not known
        // locally.
        val existing = HashSet<Long>()
        plug.members?.let {
            for (member in it) {
                existing.add(member.userId)
            }
        }
        val missing = ArrayList<Long>()
        for (userId in userIds) {
            if (!existing.contains(userId)) {
                missing.add(userId)
            }
        }
        val users = queryUsers(st, missing)
        if (!users.isNullOrEmpty()) {
            // Posted only when at least one missing user was resolved.
            EventBus.getDefault().post(GroupEnterMissUserEvent(plug.groupId, users))
        }
        return users
    }

    private fun queryUsers(st: StorageContext, userIds: List<Long>): List<UserBase>? {
        val users = ArrayList<UserBase>()
        val map: Map<Long, UserBase> = userProvider.getUserBasesByIds(st, userIds)
        // Iterates the requested ids rather than the map, so the result keeps the request order.
        for (userId in userIds) {
            val user = map[userId]
            if (user != null) {
                users.add(user)
            }
        }
        if (users.isEmpty()) {
            // Null rather than an empty list when no user is found.
            return null
        }
        return users
    }

    /**
     * Synchronized on this provider, like saveGroupPlug and removeGroupInfo, so these writes never
     * interleave.
     */
    @Synchronized
    private fun saveGroupPlugs(st: StorageContext, plugs: Iterable<GroupChatInfoPlug>) {
        val changedIds = HashSet<Long>()
        val createdIds = HashSet<Long>()
        val memberChanges = HashMap<Long, Set<Long>>()
        // Each plug is saved in its own transaction, and events are gathered so each kind is
        // posted at most once per batch, in the order create, change, member change.
        for (plug in plugs) {
            val result = saveGroupPlug(st, plug)
            result?.first?.let { createdIds.add(plug.groupId) }
            result?.second?.let { changedIds.add(plug.groupId) }
            // Member changes are keyed by group id; each value is the set of user ids added,
            // altered or removed.
            result?.third?.let { memberChanges[plug.groupId] = it }
        }
        val hasCreated = createdIds.isNotEmpty()
        val hasChanged = changedIds.isNotEmpty()
        val hasMemberChange = memberChanges.isNotEmpty()
        if (hasCreated) {
            EventBus.getDefault().post(GroupChatInfoCreateEvent(createdIds))
        }
        if (hasChanged) {
            EventBus.getDefault().post(GroupChatInfoChangeEvent(changedIds))
        }
        if (hasMemberChange) {
            EventBus.getDefault().post(GroupChatMemberChangeEvent(memberChanges))
        }
        if (hasCreated || hasChanged || hasMemberChange) {
            LogUtil.i("yaocheng", "$createdIds $changedIds $memberChanges")
        }
    }

    private fun saveGroupPlugs(st: StorageContext, vararg plugs: GroupChatInfoPlug) {
        // The vararg form is used by every single-group save in this class.
        saveGroupPlugs(st, plugs.asIterable())
    }

    // Stores the group and its members in one transaction; returns (created, changed, changed member ids) or null if nothing changed
    @Synchronized
    private fun saveGroupPlug(st: StorageContext, plug: GroupChatInfoPlug): Triple<Boolean?, Boolean?, Set<Long>?>? {
        var changed: Boolean? = null
        var created: Boolean? = null
        val changedMemberIds = HashSet<Long>()
        st.database.daoSession.runInTx {
            // Read with no member limit, so the comparison and the delete operation below see
            // every stored member.
            val old = findGroupInfoPlug(st, plug.groupId, null, null)
            val oldMembers = HashMap<Long, GroupChatMemberPlug>()
            old?.members?.associateTo(oldMembers) { it.userId to it }
            // Equality decides created versus changed: no stored group means created, and a stored
            // but unequal one means changed; both flags are only ever true or null.
            if (plug != old) {
                if (old == null) {
                    created = true
                } else {
                    changed = true
                }
            }
            val db = plug.toDb()
            st.database.save(db)
            // Every incoming member is saved whether changed or not; only new or unequal ones are
            // reported.
            for (member in plug.members) {
                val oldMember = oldMembers[member.userId]
                if (oldMember == null) {
                    changedMemberIds.add(member.userId)
                } else if (member != oldMember) {
                    changedMemberIds.add(member.userId)
                }
                st.database.save(member.toMemberDb(plug.groupId))
            }
            val operation = plug.operation
            // The operation needs stored members to act on, so it is ignored for a new group or
            // one with none stored. Example: stored members 1, 2 and 3 with op 0 and uids [1, 3]
            // delete 2, while op 1 with uids [3] deletes 3.
            if (operation != null && old != null && old.members.isNotEmpty()) {
                val operatedIds = operation.uids.toSet()
                val deleted = ArrayList<GroupChatMemberDB2>()
                val type = operation.op
                for (member in old.members) {
                    // type 0 keeps only the listed members, type 1 removes the listed members
                    val remove = when (type) {
                        0 -> !operatedIds.contains(member.userId)
                        1 -> operatedIds.contains(member.userId)
                        else -> false
                    }
                    if (remove) {
                        // Rows are built from the stored members, which carry their database ids.
                        deleted.add(member.toMemberDb(plug.groupId))
                        changedMemberIds.add(member.userId)
                    }
                }
                if (deleted.isNotEmpty()) {
                    val builder = StringBuilder("成员删除 ${plug.groupId}:")
                    for (delObject in deleted) {
                        builder.append(delObject.userId)
                        builder.append(",")
                    }
                    LogUtil.i("yaocheng", builder.toString())
                    st.database.daoSession.groupChatMemberDB2Dao.deleteInTx(deleted)
                }
            }
        }
        // Runs after the transaction returns, on every call, even when nothing changed.
        userProvider.saveGroupMembers(st, plug.members)
        if (created == null && changed == null && changedMemberIds.isEmpty()) {
            return null
        }
        return Triple(created, changed, if (changedMemberIds.isNotEmpty()) changedMemberIds else null)
    }


    override fun getRecommendGroups(
        st: StorageContext?,
        resetCountIfNoCard: Boolean,
    ): RecommendGroupResponse? {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        return loadRecommendGroups(storage, resetCountIfNoCard)
    }

    private fun loadRecommendGroups(st: StorageContext, resetCountIfNoCard: Boolean): RecommendGroupResponse? {
        var recommendGroup: RecommendGroupResponse? = null
        val cardJson = st.preferences.getString("Contact_group_recommend_card", null)
        // No stored card gives null. Hiding the card only clears card_info in the returned object;
        // the stored JSON keeps it.
        if (cardJson != null) {
            recommendGroup = GsonUtil.fromJson(cardJson, RecommendGroupResponse::class.java)
            val cardInfo = recommendGroup.card_info
            if (cardInfo != null) {
                val time = getClickTime(st)
                // A click time of 0 means no click was saved, so the card stays.
                // disappear_time_after_click is scaled by 1000 to compare with millisecond times:
                // with 3600 and a click two hours ago, 7,200,000 exceeds 3,600,000 and the card is
                // hidden.
                if (time > 0) {
                    val now = currentServerTime()
                    // abs also hides the card when the saved click time lies far ahead of now.
                    val abs: Long = kotlin.math.abs(now - time)
                    if (abs > cardInfo.disappear_time_after_click * 1000L) {
                        recommendGroup.card_info = null
                    }
                }
            }
        }
        // When resetCountIfNoCard is set and no card is shown, a positive count is reset to 0,
        // which also posts a count event. computeRecommendCount calls back here with
        // resetCountIfNoCard false, so there is no loop.
        if (resetCountIfNoCard && (recommendGroup == null || recommendGroup.card_info == null)) {
            val count = computeRecommendCount(st)
            if (count > 0) {
                resetRecommendCount()
            }
        }
        return recommendGroup
    }

    override fun getRecommendCount(st: StorageContext?): Int {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        return computeRecommendCount(storage)
    }

    override fun resetRecommendCount() {
        LogUtil.i("yaocheng", "")
        val st = currentContext(null)
        // saveRecommendCount also posts RecommendGroupCountEvent with 0.
        saveRecommendCount(st, 0)
    }

    private fun computeRecommendCount(st: StorageContext): Int {
        val recommendGroup = loadRecommendGroups(st, false)
        if (recommendGroup != null && recommendGroup.card_info != null) {
            // The stored count defaults to 1 when a visible card exists but no count was saved;
            // with no visible card the result is 0 whatever is stored.
            return st.preferences.getInt("Contact_group_recommend_count_1", 1)
        }
        return 0
    }

    // The card a RECOMMEND_GROUP notice announces (type 1): kept as Contact_group_recommend_card, which the
    // Messages list's footer reads; its groups are the count on the Messages tab until resetRecommendCount
    override fun requestRecommendGroups() {
        val st = currentContext(null)
        val params = WeakHashMap<String, Any>()
        params["type"] = 1
        val builder: RestClientBuilder = RestClient.builder()
        builder.setUrl("/matche/group/groupApi/getRecommendGroups")
        builder.setParams(params)
        // A null reply returns early and leaves the stored card and count as they were.
        val response = builder.buildSync(RecommendGroupResponse::class.java).execute() as RecommendGroupResponse? ?: return
        st.preferences.put("Contact_group_recommend_card", GsonUtil.toJson(response))
        // The count becomes the number of groups in the reply, or 0 when the list is null.
        saveRecommendCount(st, response.groups?.size ?: 0)
    }

    private fun saveRecommendCount(st: StorageContext, count: Int) {
        st.preferences.put("Contact_group_recommend_count_1", count)
        // Every write, including a reset to 0, posts the new count.
        EventBus.getDefault().post(RecommendGroupCountEvent(count))
    }


    private fun saveClickTime(st: StorageContext) {
        val time = currentServerTime()
        st.preferences.put("Contact_group_recommend_card_click_time", time)
    }

    private fun getClickTime(st: StorageContext): Long {
        return st.preferences.getLong("Contact_group_recommend_card_click_time", 0)
    }

    private fun currentServerTime(): Long {
        ThreadChecker.check()
        var now = System.currentTimeMillis()
        // The Rongyun client's deltaTime is subtracted from the local clock, so saved click times
        // and now are read on the same adjusted clock.
        val deltaTime = RongIMClient.getInstance().deltaTime
        now -= deltaTime
        return now
    }

    // Skips groups that are already loaded or loading; on error 3001 the current user is dropped from the local member list
    private fun refreshGroupDetail(
        st: StorageContext,
        groupId: Long?,
        groupName: String?,
        deltaId: Long? = null,
        newestMemberJoinTime: Long? = null,
    ) {
        // A context with no user id throws before any state changes.
        if (st.userId == 0L) {
            throw RuntimeException("要查谁？")
        }
        if (groupName != null) {
            // Check and add happen under one lock, so two concurrent refreshes of the same name
            // send a single request.
            synchronized(loadingGroupIds) {
                if (loadingGroupIds.contains(groupName)) {
                    return
                }
                loadingGroupIds.add(groupName)
            }
        }
        if (groupId == null && TextUtils.isEmpty(groupName)) {
            throw RuntimeException("要查谁？")
        }
        try {
            val params = WeakHashMap<String, Any>()
            if (groupName != null) {
                params["rongyun_group_id"] = groupName
            }
            if (groupId != null) {
                params["group_id"] = groupId
            }
            // Sends deltaId if given, otherwise the stored group's updateTime, otherwise 0 for a
            // group not stored, so the request carries what the device already has.
            val groupInfoParam: Any = deltaId ?: (findGroupInfoPlug(st, groupId, groupName, 0)?.updateTime ?: 0)
            params["group_update_time"] = groupInfoParam

            // Likewise sends the newest stored join time from findFirstMemberId, or 0 when no
            // member is stored.
            val newestCreateTime: Any = newestMemberJoinTime ?: (findFirstMemberId(st, groupId, groupName) ?: 0)
            params["newest_member_create_time"] = newestCreateTime

            val builder: RestClientBuilder = RestClient.getMethod()
            builder.setUrl("/matche/group/groupApi/getGroupDetailInfo")
            builder.setParams(params)
            val response = builder.buildSync(GroupInfoOutResponse::class.java).execute() as GroupInfoOutResponse
            val infoPlug = response.groupInfo.fromResponse()
            // Unlike getGroupDetail, no operation is forced here, so members are pruned only if
            // the reply includes allMemberIds.
            saveGroupPlugs(st, infoPlug)
        } catch (ex: Exception) {
            // The 3001 branch keeps the name marked as loaded, while any other error unmarks it so
            // a later call can retry; every exception is rethrown after this handling.
            if (ex is RestException && ex.code == 3001) {
                val infoPlug = findGroupInfoPlug(st, groupId, groupName, 0)
                if (infoPlug != null) {
                    // The plug is loaded with no members, so saving it only deletes the current
                    // user's row through the type 1 operation.
                    infoPlug.operation = GroupMemberOperation(1, mutableListOf(st.userId))
                    saveGroupPlugs(st, infoPlug)
                }
            } else if (groupName != null) {
                synchronized(loadingGroupIds) { loadingGroupIds.remove(groupName) }
            }
            throw ex
        }
    }

    /**
     * Same flow as addGroupMembersRemote but without a group id; the reply must carry a positive
     * group id or the call throws.
     */
    private fun createGroup(st: StorageContext, vararg members: Long): Pair<GroupChatInfoPlug, List<UserBase>?> {
        val params = WeakHashMap<String, Any>()
        params["user_ids"] = members
        val builder: RestClientBuilder = RestClient.getMethod()
        builder.setUrl("/matche/group/groupApi/createGroup")
        builder.setParams(params)
        val response = builder.buildSync(GroupInfoOutResponse::class.java).execute() as GroupInfoOutResponse
        if (response.groupInfo.groupId <= 0L) {
            throw RuntimeException("无效数据。。。就当网络错误处理吧")
        }
        val infoPlug = response.groupInfo.fromResponse()
        saveGroupPlugs(st, infoPlug)
        return Pair(infoPlug, findMissingUsers(st, infoPlug, *members))
    }

    override fun requestLeaveGroup(st: StorageContext?, groupId: Long) {
        LogUtil.i("yaocheng", "")
        val storage = currentContext(st)
        leaveGroup(storage, groupId)
    }

    private fun leaveGroup(st: StorageContext, groupId: Long) {
        val storage = currentContext(st)
        val params = WeakHashMap<String, Any>()
        params["group_id"] = groupId
        val builder: RestClientBuilder = RestClient.getMethod()
        builder.setUrl("/matche/group/groupApi/leaveGroup")
        builder.setParams(params)
        // The reply body is ignored; local removal runs only if the request returns without
        // throwing.
        builder.buildSync(String::class.java).execute()
        removeGroupInfo(storage, groupId)
    }

    @Synchronized
    private fun removeGroupInfo(st: StorageContext, groupId: Long) {
        LogUtil.i("yaocheng", "pRemoveGroupInfo $groupId")
        // Member rows and then the group row are deleted in one transaction. The remove event is
        // posted from inside it with the name read before deletion, and only if the group was
        // stored.
        LogUtil.i("yaocheng", "pRemoveGroupInfo $groupId" + st.database.daoSession.callInTx<Boolean> {
            val info = findGroupInfoPlug(st, groupId, null, null)
            // No member limit, so every member row of the group is removed.
            val members = findGroupMembersOf(st, groupId, null)
            st.database.daoSession.groupChatMemberDB2Dao.deleteInTx(members)
            LogUtil.i("yaocheng", "removeMember $groupId")
            val db = findGroupDb(st, groupId, null)
            if (db != null) {
                st.database.daoSession.groupChatDB2Dao.delete(db)
            }
            if (info != null) {
                EventBus.getDefault().post(GroupChatInfoRemoveEvent(groupId, info.name))
            }
            true
        })
    }

    private fun removeRecommendGroup(st: StorageContext, groupId: Long) {
        val preferences = st.preferences
        val cardJson = preferences.getString("Contact_group_recommend_card", null)
        if (cardJson != null) {
            val recommendGroup = GsonUtil.fromJson(cardJson, RecommendGroupResponse::class.java)
            // A card with no groups is left as it is. Otherwise the first group with this id is
            // removed, and the card is written back even when none matched.
            if (recommendGroup.groups == null || recommendGroup.groups.isEmpty()) {
                return
            }
            var found: RecommendGroup? = null
            for (group in recommendGroup.groups) {
                val id = group.groupInfo.groupId
                if (id == groupId) {
                    found = group
                    break
                }
            }
            if (found != null) {
                recommendGroup.groups.remove(found)
            }
            st.preferences.put("Contact_group_recommend_card", GsonUtil.toJson(recommendGroup))
        }
    }

    // Joins the group directly and drops it from the stored recommendation card
    private fun requestDirectEnter(st: StorageContext, groupId: Long) {
        val params = WeakHashMap<String, Any>()
        params["group_id"] = groupId
        val builder: RestClientBuilder = RestClient.getMethod()
        builder.setUrl("/matche/group/groupApi/directEnterGroup")
        builder.setParams(params)
        val response = builder.buildSync(GroupInfoOutResponse::class.java).execute() as GroupInfoOutResponse?
        if (response != null) {
            val info: GroupChatInfoResponse? = response.groupInfo
            if (info != null) {
                // The card is updated before the group is saved, using the group id from the
                // reply.
                removeRecommendGroup(st, info.groupId)
                saveGroupPlugs(st, info.fromResponse())
            }
        }
    }

}
