/*
 * Keeps local user, contact and visitor tables in step with the server and answers lookups from
 * them; the class is registered as a routed provider. Reads try the in-memory system-user cache
 * first, then the greenDAO tables, and only then blocking REST calls. Server results become
 * UserBase rows, written back by upsertUserBase (insert or replace) or updateUserBase (existing
 * rows only). Writes that change user rows take one shared lock, link any still-unlinked
 * ContactBase with the same globalId, and post EventBus change events. Network calls use
 * buildSync, and syncFriends moves its sync onto the RxTools default pool.
 */
package vchat.contacts.model

import android.content.Context
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SPUtils
import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.RestClientBuilder
import com.kevin.core.http.net.ServerTimeManager
import com.kevin.core.http.net.exception.RestException
import com.kevin.core.rxtools.RxTools
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.ThreadChecker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.greendao.query.QueryBuilder
import org.greenrobot.greendao.query.WhereCondition
import java.util.Collections
import java.util.WeakHashMap
import vchat.common.ContactBaseDao
import vchat.common.UserBaseDao
import vchat.common.VisitorDao
import vchat.common.analytics.Analytics
import vchat.common.event.ContactsUserChangeEvent
import vchat.common.event.UserChangeEvent
import vchat.common.event.VisitorChangeEvent
import vchat.common.greendao.DBHelper
import vchat.common.greendao.DbManager
import vchat.common.greendao.im.ImInviteNtfVisitor
import vchat.common.greendao.user.ContactBase
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase
import vchat.common.greendao.user.UserSource
import vchat.common.greendao.user.Visitor
import vchat.common.manager.UserManager
import vchat.common.model.GroupChatMember
import vchat.common.mvp.StorageContext
import vchat.common.provider.StorageProvider
import vchat.common.provider.group_chat.IGroupChatProvider
import vchat.common.util.ParamsUtils
import vchat.common.widget.CommonToast

@Route(path = "/contacts/model/interface")
class ContactImpl : UserInternalProvider {
    /**
     * Single monitor for the read-compare-write steps on UserBase rows in upsertUserBase,
     * updateUserBase and saveGroupMembers, and for the batch write in saveUserBaseList; it is per
     * instance.
     */
    private val lock: Any = Any()

    /**
     * Created on the first getGroupChatProvider call and handed this instance; the same object is
     * returned on every later call.
     */
    private val groupChatProviderImpl: GroupChatProviderImpl by lazy { GroupChatProviderImpl(this) }

    private val serverTimeMillis: Long
        get() {
            ThreadChecker.check()
            // Treated as milliseconds, which the division by 1000 in recentVisitorCondition
            // depends on.
            return ServerTimeManager.getInstance().getServerTime()
        }

    private val storage: StorageContext
        get() = this.getStorage(null)

    // visitors of the last 7 days
    private val recentVisitorCondition: WhereCondition
        get() {
            // 604800 is 7 × 86400 seconds. For example, a server time of 1,000,000,000 ms gives
            // 1,000,000 s and a cutoff of 395,200, and AccessTime (in seconds) is compared with
            // that value as an Int.
            val weekAgoSeconds = this.serverTimeMillis / 1000L - 604800L
            return VisitorDao.Properties.AccessTime.ge(Integer.valueOf(weekAgoSeconds.toInt()))
        }

    private fun getStorage(storageContext: StorageContext?): StorageContext {
        return StorageProvider.instance.resolveContext(storageContext)
    }

    private fun getUserBaseDao(storageContext: StorageContext): UserBaseDao {
        return storageContext.database.daoSession.userBaseDao
    }

    /**
     * Incremental friend sync. The last server update_time is kept in a SharedPreferences file
     * named after the current userId, under Contact_sync_from_server_time, and sent as unix_time
     * (0 the first time). With no logged-in user (userId 0) nothing is requested. The REST call is
     * synchronous, so this runs off the main thread.
     */
    private fun syncFriendsFromServer() {
        val storageContext = this.storage
        val params: MutableMap<String, Any> = WeakHashMap()
        val manager = UserManager.getInstance()
        val slave_id: Long = manager?.getUserInfo()?.userId ?: 0L
        if (slave_id != 0L) {
            LogUtil.debug("yaocheng", "" + SPUtils.getInstance("" + slave_id).getLong("Contact_sync_from_server_time", 0L))
            params.put("unix_time", SPUtils.getInstance("" + slave_id).getLong("Contact_sync_from_server_time", 0L))
            val builder: RestClientBuilder = RestClient.builder()
            builder.setUrl("/matche/user/userApi/GetFriendsByTime")
            ParamsUtils.passThrough(params)
            builder.setParams(params)
            val resp: ServerResponse = builder.buildSync(ServerResponse::class.java).execute() as ServerResponse
            // An empty relation_info makes saveServerFriends return false, so the stored time is
            // not advanced and the next sync asks from the same point.
            if (this.saveServerFriends(storageContext, resp, false)) {
                SPUtils.getInstance("" + slave_id).put("Contact_sync_from_server_time", resp.update_time)
            }
        }
    }

    /**
     * Merges group member profiles into the user table. System users are skipped, an existing row
     * is updated only when nickname or avatar differ, and a missing member is inserted. Each
     * changed or inserted userId goes into one UserChangeEvent posted when the input is exhausted.
     * Unlinked contacts that share a member's globalId are collected and saved in one transaction
     * at the end.
     */
    override fun saveGroupMembers(storage: StorageContext, members: List<GroupChatMember>) {
        val userIds = ArrayList<Long>()
        val list = ArrayList<ContactBase>()
        val iterator: Iterator<GroupChatMember> = members.iterator()

        // The nested loops walk the iterator once. The inner do-while skips system users, and when
        // input runs out it flushes the events and the contact batch, then returns.
        while (true) {
            var member: GroupChatMember
            do {
                if (!iterator.hasNext()) {
                    if (userIds.isNotEmpty()) {
                        EventBus.getDefault().post(UserChangeEvent(userIds))
                    }

                    if (list.isNotEmpty()) {
                        storage.database.daoSession.contactBaseDao.insertOrReplaceInTx(list)
                        EventBus.getDefault().post(ContactsUserChangeEvent())
                    }

                    return
                }

                member = iterator.next()
            } while(User.getSystemUserByUid(member.userId) != null)

            // A blank globalId is only reported to analytics. The member is still saved, and
            // findContactBase is then called with that value.
            if (TextUtils.isEmpty(member.globalId)) {
                Analytics.instance.reportThrowable(RuntimeException("globalId 是null的?"))
            }

            synchronized(lock) {
                val old = this.findUserBase(storage, member.userId)
                if (old != null) {
                    if (old.nickname == member.nickname && old.avatar == member.avatar) {
                        // Leaves only the synchronized block, not the loop. An unchanged member is
                        // not reported, but it still goes through the contact linking below.
                        return@synchronized
                    }

                    // The timestamp is set after the comparison, so it plays no part in deciding
                    // whether anything changed.
                    old.updateTime = System.currentTimeMillis()
                    old.nickname = member.nickname
                    old.avatar = member.avatar
                    LogUtil.debug("yaochengrelation", "d ${member.showRemarkName} ${member.relation}")
                    storage.database.daoSession.userBaseDao.update(old)
                    userIds.add(member.userId)
                } else {
                    member.updateTime = System.currentTimeMillis()
                    LogUtil.debug("yaochengrelation", "e ${member.showRemarkName} ${member.relation}")
                    // The whole member object is stored, not just nickname and avatar. It uses
                    // insert rather than insertOrReplace because the lookup above found no row for
                    // this userId.
                    storage.database.daoSession.userBaseDao.insert(member)
                    userIds.add(member.userId)
                }
            }

            // Only contacts still carrying userId 0 match, so a contact already linked to a user
            // is not re-linked here.
            val contact = this.findContactBase(storage, member.globalId)
            if (contact != null) {
                contact.userId = member.userId
                list.add(contact)
            }
        }
    }

    override fun getGroupChatProvider(): IGroupChatProvider {
        return this.groupChatProviderImpl
    }

    override fun init(context: Context?) {}

    /**
     * Returns before the write happens. The UserSource is saved to the current user's database on
     * the RxTools default pool, and the result is ignored.
     */
    override fun saveUserSource(userId: Long, source: Int) {
        RxTools.executeOnDefaultPool(object : RxTools.IRxNewThread<Boolean> {
            override fun doInBackground(params: Any?): Boolean {
                DbManager.getCurrentUserInstance().save(UserSource(userId, source))
                return true
            }

            override fun onResult(result: Boolean) {}
        })
    }

    /**
     * First is the count of recent visitors with IsRead ≤ 0, second the count with IsRead == 0;
     * both use the seven-day window.
     */
    override fun getVisitorCounts(storage: StorageContext): Pair<Long, Long> {
        return Pair(this.countUnreadVisitors(storage), this.getUnreadVisitorCount(storage))
    }

    /**
     * Friend list with User.getHelper() placed at position 0.
     */
    val friendsWithHelper: List<UserBase>
        get() = this.queryFriends(this.storage, true)
    val friends: List<UserBase>
        get() = this.queryFriends(this.storage, false)

    /**
     * Resolves ryIds in two passes. Blank ids are dropped, system users come from a freshly built
     * cache, and all remaining ids go into one IN query. Ids with no local row are absent from the
     * map, and a repeated id yields one entry. Nothing is fetched from the server.
     */
    override fun getUsersByRyIds(ryIds: List<String>): Map<String, UserBase> {
        val storage = this.storage
        val systemUserMapByRyId: Map<String, User> = User.createRongyunSystemUsersCache()
        val userMap = HashMap<String, UserBase>()
        val unknownRyIds = ArrayList<String>()
        val iterator: Iterator<String> = ryIds.iterator()

        while (true) {
            while (true) {
                var ryId: String
                do {
                    if (!iterator.hasNext()) {
                        if (unknownRyIds.isNotEmpty()) {
                            val dao = this.getUserBaseDao(storage)
                            val builder = dao.queryBuilder()
                            builder.where(UserBaseDao.Properties.RyId.`in`(unknownRyIds))
                            val resultIterator: Iterator<UserBase> = this.queryList(builder).iterator()

                            while (resultIterator.hasNext()) {
                                val userBase = resultIterator.next()
                                ryId = userBase.ryId
                                // Keyed by the row's own ryId, so if several rows share one ryId
                                // the last one returned wins.
                                userMap[ryId] = userBase
                            }
                        }

                        return userMap
                    }

                    ryId = iterator.next()
                } while(TextUtils.isEmpty(ryId))

                val systemUser = systemUserMapByRyId[ryId]
                if (systemUser == null) {
                    unknownRyIds.add(ryId)
                } else {
                    userMap[ryId] = systemUser
                }
            }
        }
    }

    override fun searchUsers(searchWord: String): List<UserBase> {
        throw  UnsupportedOperationException()
    }

    /**
     * Local first. On a miss it fetches by ryId with saveInDatabase true, so the fetched user is
     * upserted.
     */
    override fun getUserBaseByRyId(ryId: String): UserBase {
        val storage = this.storage
        val base = this.findLocalUserBaseByRyId(ryId)
        return if (base != null) base else this.fetchUser(storage, null, ryId, true, false)
    }

    /**
     * Always asks the server unless it is a system user. saveInDatabase is false, so only an
     * existing row is updated and no new row is inserted.
     */
    override fun getUserById(userId: Long): User {
        return this.fetchUser(this.storage, userId, "", false, true)
    }

    /**
     * Batch counterpart of upsertUserBase, used by the friend sync. Every non-system entry is
     * written with one insertOrReplaceInTx, even if unchanged. updateTime is stamped and the
     * userId reported only when the entry differs (by equals) from the stored row. The
     * UserChangeEvent is posted whenever anything was written, even with no changed ids.
     */
    private fun saveUserBaseList(storage: StorageContext, userBases: List<UserBase>) {
        val userIds = ArrayList<Long>()
        val valid = ArrayList<UserBase>()
        val list = ArrayList<ContactBase>()
        val iterator: Iterator<UserBase> = userBases.iterator()

        while (true) {
            var userBase: UserBase
            do {
                if (!iterator.hasNext()) {
                    if (valid.isNotEmpty()) {
                        synchronized(lock) {
                            this.getUserBaseDao(storage).insertOrReplaceInTx(valid)
                        }

                        EventBus.getDefault().post(UserChangeEvent(userIds))
                    }

                    if (list.isNotEmpty()) {
                        storage.database.daoSession.contactBaseDao.insertOrReplaceInTx(list)
                        EventBus.getDefault().post(ContactsUserChangeEvent())
                    }

                    return
                }

                userBase = iterator.next()
            } while(User.getSystemUserByUid(userBase.userId) != null)

            LogUtil.debug("yaochengrelation", "a ${userBase.showRemarkName} ${userBase.relation}")
            valid.add(userBase)
            // Compared before any lock is taken. A userId with no stored row compares unequal to
            // null, so it counts as changed.
            if (userBase != this.findUserBase(storage, userBase.userId)) {
                userBase.updateTime = System.currentTimeMillis()
                userIds.add(userBase.userId)
            }

            val contact = this.findContactBase(storage, userBase.globalId)
            if (contact != null) {
                contact.userId = userBase.userId
                list.add(contact)
            }
        }
    }

    /**
     * Rows whose Relation passes DBHelper.relationIs with 8, sorted by UserBase's natural order.
     */
    override fun getBlockedUsers(storage: StorageContext): List<UserBase> {
        val dao = this.getUserBaseDao(storage)
        val builder = dao.queryBuilder()
        builder.where(DBHelper.relationIs(UserBaseDao.Properties.Relation, 8))
        val list = this.queryList(builder)
        Collections.sort(list)
        return list
    }

    /**
     * Same two-pass lookup as getUsersByRyIds, keyed by userId. Non-positive ids are skipped,
     * system users come from the cache, and the rest are read in one IN query. Ids with no row are
     * left out of the map.
     */
    override fun getUserBasesByIds(storage: StorageContext, ids: List<Long>): Map<Long, UserBase> {
        val systemUserMap = User.createSystemUsersCache()
        val userMap = HashMap<Long, UserBase>()
        val unknownIds = ArrayList<Long>()
        val iterator: Iterator<*> = ids.iterator()

        while (true) {
            while (true) {
                var id: Long
                do {
                    if (!iterator.hasNext()) {
                        if (unknownIds.isNotEmpty()) {
                            val dao = storage.database.daoSession.userBaseDao
                            val builder = dao.queryBuilder()
                            builder.where(UserBaseDao.Properties.UserId.`in`(unknownIds))

                            val resultIterator: Iterator<UserBase> = this.queryList(builder).iterator()

                            while (resultIterator.hasNext()) {
                                val userBase = resultIterator.next()
                                userMap[userBase.userId] = userBase
                            }
                        }

                        return userMap
                    }

                    val element = iterator.next()
                    // Elements come through an untyped iterator and are unboxed via Number.
                    id = (element as Number).toLong()
                } while(id <= 0)

                val systemUser = systemUserMap[id]
                if (systemUser == null) {
                    unknownIds.add(id)
                } else {
                    userMap[id] = systemUser
                }
            }
        }
    }

    /**
     * With no uid arguments, every unread visitor row is marked read; otherwise only unread rows
     * for the given users. Rows are set to isRead 1 in memory and written back in one transaction.
     * One VisitorChangeEvent carries the distinct affected userIds. Nothing is posted when no
     * unread row matched.
     */
    override fun markVisitorsRead(storage: StorageContext, vararg uid: Long) {
        val dao = storage.database.daoSession.visitorDao
        val builder = dao.queryBuilder()
        val list: List<Visitor>
        if (uid.isNotEmpty()) {
            builder.where(VisitorDao.Properties.UserId.`in`(uid.toList()), VisitorDao.Properties.IsRead.eq(0))
            list = builder.build().forCurrentThread().list()
        } else {
            builder.where(VisitorDao.Properties.IsRead.eq(0))
            list = builder.build().forCurrentThread().list()
        }

        if (list.isNotEmpty()) {
            val userIds = HashSet<Long>()
            val iterator: Iterator<*> = list.iterator()

            while (iterator.hasNext()) {
                val element = iterator.next()
                val visitor = element as Visitor
                visitor.isRead = 1
                userIds.add(visitor.userId)
            }

            storage.database.daoSession.visitorDao.insertOrReplaceInTx(list)
            if (userIds.isNotEmpty()) {
                EventBus.getDefault().post(VisitorChangeEvent(userIds))
            }
        }
    }

    /**
     * Decides whether to record a visit. With no row, the visitor's profile is saved and a row
     * inserted. A different access_time replaces the row. The same access_time replaces it only if
     * the stored row was already read, which resets it to unread. For example, a stored row at
     * time 500 with isRead 1 and an incoming 500 becomes unread again, while isRead 0 at 500
     * changes nothing.
     */
    override fun saveVisitor(visitorSync: ImInviteNtfVisitor) {
        val dao = this.getStorage(null).database.daoSession.visitorDao
        val builder = dao.queryBuilder()
        builder.where(VisitorDao.Properties.UserId.eq(visitorSync.visitor.userId))
        // greenDAO's unique returns null when nothing matches and throws when more than one row
        // matches, so at most one row per UserId is expected.
        val visitor = builder.unique() as Visitor?
        var insert: Boolean
        if (visitor == null) {
            // Stores a UserBase row for the visitor. getVisitors drops visitors that have no user
            // row.
            this.saveUserBase(visitorSync.visitor)
            insert = true
        } else {
            if (visitorSync.access_time != visitor.accessTime) {
                insert = true
            } else {
                insert = visitor.isRead != 0
            }
        }

        if (insert) {
            // The new row always has the incoming access time and isRead 0.
            val newVisitor = Visitor(visitorSync.visitor.userId, visitorSync.access_time, 0)
            dao.insertOrReplace(newVisitor)
            EventBus.getDefault().post(VisitorChangeEvent(visitorSync.visitor.userId))
        }
    }

    /**
     * Visitors from the last seven days, newest first, each attached to its user row. A visitor
     * whose userId is neither a system user nor stored in UserBase is left out.
     */
    override fun getVisitors(storage: StorageContext): List<Visitor> {
        val dao = storage.database.daoSession.visitorDao
        val builder = dao.queryBuilder()
        builder.where(this.recentVisitorCondition)
        builder.orderDesc(VisitorDao.Properties.AccessTime)
        val all: List<Visitor> = builder.build().forCurrentThread().list()
        val validated = ArrayList<Visitor>()
        val iterator: Iterator<Visitor> = all.iterator()

        while (iterator.hasNext()) {
            val visitor = iterator.next()
            val user = this.findUserBase(storage, visitor.userId)
            if (user != null) {
                visitor.setUser(user)
                validated.add(visitor)
            }
        }

        return validated
    }

    /**
     * Counts only rows with IsRead exactly 0 inside the seven-day window.
     */
    override fun getUnreadVisitorCount(storage: StorageContext): Long {
        val dao = storage.database.daoSession.visitorDao
        val builder = dao.queryBuilder()
        builder.where(VisitorDao.Properties.IsRead.eq(0), this.recentVisitorCondition)
        return builder.count()
    }

    private fun countUnreadVisitors(storage: StorageContext): Long {
        val dao = storage.database.daoSession.visitorDao
        val builder = dao.queryBuilder()
        // Uses IsRead ≤ 0, where getUnreadVisitorCount uses == 0; both apply the seven-day window.
        builder.where(VisitorDao.Properties.IsRead.le(0), this.recentVisitorCondition)
        return builder.count()
    }

    /**
     * The server is only asked on a local miss. saveInDatabase true stores a new row; false only
     * updates an existing one.
     */
    private fun getOrFetchUserBase(userId: Long, saveInDatabase: Boolean): UserBase {
        val storage = this.storage
        val base = findUserBase(storage, userId)
        return if (base != null) base else this.fetchUser(storage, userId, "", saveInDatabase, false)
    }

    override fun getUserBase(userId: Long, saveInDatabase: Boolean): UserBase {
        return this.getOrFetchUserBase(userId, saveInDatabase)
    }

    /**
     * Returns false for system users or when the stored row already equals userBase, and true
     * after a write.
     */
    override fun saveUserBase(userBase: UserBase): Boolean {
        return this.upsertUserBase(this.storage, userBase)
    }

    /**
     * Asks the server unless the id is a system user, sends is_visitor 0, and only updates an
     * existing row.
     */
    override fun loadUserById(userId: Long): User {
        return this.fetchUser(this.storage, userId, "", false, false)
    }

    /**
     * Server lookup by ryId with is_visitor 1. Like getUserById, it never inserts a new row.
     */
    override fun getUserByRyId(ryId: String): User {
        return this.fetchUser(this.storage, null, ryId, false, true)
    }

    override fun findLocalUserBaseByRyId(ryId: String): UserBase? {
        return this.findUserBaseByRyId(this.storage, ryId)
    }

    /**
     * Update-only batch fetch. Returned users refresh existing rows, but no new rows are inserted.
     */
    override fun fetchUsers(storage: StorageContext, ids: Collection<Long>?): Map<Long, User> {
        return this.fetchUsersFromServer(storage, ids, false)
    }

    /**
     * Null ids give an empty map. System users are answered from the cache and never sent. All
     * other ids go in one synchronous request as slave_ids. Each returned user is keyed by its own
     * userId and persisted by upsert or update, depending on saveInDatabase. Ids the server leaves
     * out are absent from the result.
     */
    private fun fetchUsersFromServer(storage: StorageContext, ids: Collection<Long>?,
                                     saveInDatabase: Boolean): Map<Long, User> {
        val result = HashMap<Long, User>()
        if (ids == null) {
            return result
        } else {
            val unknownUsers = ArrayList<Long>()
            val idIterator: Iterator<Long> = ids.iterator()

            while (idIterator.hasNext()) {
                val id = idIterator.next()
                val user = User.getSystemUserByUid(id)
                if (user != null) {
                    result[user.userId] = user
                } else {
                    unknownUsers.add(id)
                }
            }

            if (unknownUsers.isEmpty()) {
                return result
            } else {
                val builder: RestClientBuilder = RestClient.builder()
                builder.setUrl("/matche/user/userApi/getOtherUserInfos")
                builder.addParam("slave_ids", unknownUsers)
                val users = builder.buildSync(UserList::class.java).execute() as UserList
                val userIterator: Iterator<*> = users.list.iterator()

                while (userIterator.hasNext()) {
                    val element = userIterator.next()
                    val user = element as User
                    // Called on each parsed user before it is converted or stored, as fetchUser
                    // also does.
                    user.afterJsonBind()
                    result[user.userId] = user
                    val base = UserBase.fromUser(user)
                    if (saveInDatabase) {
                        this.upsertUserBase(storage, base)
                    } else {
                        this.updateUserBase(storage, base)
                    }
                }

                return result
            }
        }
    }

    /**
     * Update-only write. Returns false for system users, for userIds with no stored row, and when
     * the stored row equals the new one. Otherwise, under the lock, it links any unlinked contact
     * with the same globalId, stamps updateTime, updates the row and posts a UserChangeEvent for
     * that user.
     */
    private fun updateUserBase(storage: StorageContext, userBase: UserBase): Boolean {
        if (User.getSystemUserByUid(userBase.userId) != null) {
            return false
        }
        synchronized(lock) {
            val old = this.findUserBase(storage, userBase.userId)
            return if (old != null && old != userBase) {
                this.bindGlobalIdToUser(storage, userBase.globalId, userBase.userId)
                userBase.updateTime = System.currentTimeMillis()
                LogUtil.debug("yaochengrelation", "b ${userBase.showRemarkName} ${userBase.relation}")
                this.getUserBaseDao(storage).update(userBase)
                EventBus.getDefault().post(UserChangeEvent(userBase.userId))
                true
            } else {
                false
            }
        }
    }

    /**
     * Blocks one user on the server and upserts the User it returns. More than one argument
     * throws, and zero arguments fail at users[0] with an index error.
     */
    private fun addBlockedUser(storageContext: StorageContext, vararg users: UserBase) {
        if (users.size > 1) throw RuntimeException("暂时不支持多用户，可以提需求给yaocheng");

        val params: MutableMap<String, Any> = WeakHashMap()
        params.put("slave_user_id", users[0].getUserId())
        val builder: RestClientBuilder = RestClient.builder()
        builder.setUrl("/matche/user/userApi/addBlock")
        builder.setParams(params)
        val user = builder.buildSync(User::class.java).execute() as User
        val newBase = UserBase.fromUser(user)
        this.upsertUserBase(storageContext, newBase)
    }

    /**
     * Looks up by userId when given, otherwise by ryId. With neither it throws
     * UnsupportedOperationException. saveInDatabase picks upsert (true) or update-only (false).
     */
    private fun fetchUser(storageContext: StorageContext, userId: Long?, ryId: String?,
                          saveInDatabase: Boolean, isVisitor: Boolean = false): User {
        // A non-null userId takes priority over ryId for both the cache check and the request. A
        // blank ryId with a null userId skips the cache and reaches the throw below.
        val systemUser = if (userId != null) User.getSystemUserByUid(userId) else if (!TextUtils.isEmpty(ryId)) User.getSystemUserByRyId(
            ryId
        ) else null

        if (systemUser != null) {
            return systemUser
        } else {
            val params: MutableMap<String, Any> = WeakHashMap()
            if (userId != null) {
                params.put("slave_id", userId)
            } else {
                if (TextUtils.isEmpty(ryId)) {
                    throw  UnsupportedOperationException()
                }

                ryId?.let { it -> params.put("slave_ry_id", it) }
            }

            val builder: RestClientBuilder = RestClient.builder()
            builder.setUrl("/matche/user/userApi/getOtherUserInfo")
            ParamsUtils.passThrough(params)
            builder.setParams(params)
            // Sent as 1 or 0 from isVisitor; getUserById and getUserByRyId pass true.
            builder.addParam("is_visitor", if (isVisitor) 1 else 0)
            val user = builder.buildSync(User::class.java).execute() as User
            user.afterJsonBind()
            val newBase = UserBase.fromUser(user)

            // The server's User is returned either way. The write only decides whether a missing
            // row is created (upsert) or left absent (update).
            if (saveInDatabase) {
                this.upsertUserBase(storageContext, newBase)
            } else {
                this.updateUserBase(storageContext, newBase)
            }

            return user
        }
    }

    /**
     * Matches only contacts not yet linked (UserId 0) with this globalId. If several match, the
     * first one returned is used.
     */
    private fun findContactBase(storageContext: StorageContext, globalId: String): ContactBase? {
        val dao = storageContext.database.daoSession.contactBaseDao
        val builder = dao.queryBuilder()
        builder.where(ContactBaseDao.Properties.GlobalId.eq(globalId),
            ContactBaseDao.Properties.UserId.eq(0))
        val list: List<ContactBase> = this.queryList(builder)
        return if (list.isEmpty()) null else list[0]
    }

    /**
     * System users are answered from the in-memory cache and never read from the table. Otherwise
     * it returns the first row for the userId, or null.
     */
    private fun findUserBase(storageContext: StorageContext, userId: Long): UserBase? {
        val `in`: User? = User.getSystemUserByUid(userId)
        if (`in` != null) {
            return `in`
        } else {
            val dao = this.getUserBaseDao(storageContext)
            val builder = dao.queryBuilder()
            builder.where(UserBaseDao.Properties.UserId.eq(userId))
            val list: List<UserBase> = this.queryList(builder)
            return if (list.isEmpty()) null else list[0]
        }
    }

    override fun findUserBaseById(userId: Long): UserBase? {
        return this.findUserBase(this.storage, userId)
    }

    /**
     * Same order as findUserBase, keyed by ryId instead of userId.
     */
    private fun findUserBaseByRyId(storageContext: StorageContext, ryId: String): UserBase? {
        val `in` = User.getSystemUserByRyId(ryId)
        if (`in` != null) {
            return `in`
        } else {
            val dao: UserBaseDao = this.getUserBaseDao(storageContext)
            val builder: QueryBuilder<UserBase> = dao.queryBuilder()
            builder.where(UserBaseDao.Properties.RyId.eq(ryId))
            val list: List<UserBase> = this.queryList(builder)
            return if (list.isEmpty()) null else list[0]
        }
    }

    /**
     * Runs the sync on the RxTools default pool. A RestException is shown as a toast and makes the
     * result false, though the result is ignored. Other exceptions are not caught here.
     */
    override fun syncFriends() {
        RxTools.executeOnDefaultPool(object : RxTools.IRxNewThread<Boolean> {
            override fun doInBackground(o: Any?): Boolean {
                var result = false

                try {
                    syncFriendsFromServer()
                    result = true
                } catch (e: RestException) {
                    CommonToast.show(e.message)
                }

                return result
            }

            override fun onResult(result: Boolean) {
            }
        })
    }

    /**
     * Converts each relation with a positive userId to a UserBase and batch-saves them. Returns
     * true whenever relation_info is non-empty, even if every entry was filtered out, and that
     * lets the caller advance its sync time.
     */
    private fun saveServerFriends(storageContext: StorageContext, response: ServerResponse,
                                  onlyAddFriends: Boolean): Boolean {
        // isNullOrEmpty also covers Gson leaving this non-null Kotlin field null when the key is
        // missing from the JSON.
        if (!response.relation_info.isNullOrEmpty()) {
            val userBases = ArrayList<UserBase>()
            val iterator = response.relation_info.iterator()

            while (iterator.hasNext()) {
                val user = iterator.next()
                if (user.userId > 0L) {
                    userBases.add(UserBase.fromUser(user))
                }
            }

            if (userBases.isNotEmpty()) {
                this.saveUserBaseList(storageContext, userBases)
            }
            LogUtil.debug("yaocheng", "插入用户" + userBases.size)
            return true
        } else {
            return false
        }
    }

    /**
     * Insert-or-replace counterpart of updateUserBase. System users and an equal stored row return
     * false. Otherwise, under the lock, it links the contact, stamps the time, writes the row,
     * posts a UserChangeEvent and returns true. Unlike updateUserBase, it creates a missing row.
     */
    private fun upsertUserBase(storageContext: StorageContext, userBase: UserBase): Boolean {
        return if (User.getSystemUserByUid(userBase.getUserId()) != null) {
            false
        } else {
            synchronized(this.lock) {
                val old: UserBase? = this.findUserBase(storageContext, userBase.userId)
                if (old != null && old == userBase) {
                    return false
                }

                this.bindGlobalIdToUser(storageContext, userBase.globalId, userBase.userId)
                userBase.updateTime = System.currentTimeMillis()
                LogUtil.debug("yaochengrelation", "c ${userBase.showRemarkName} ${userBase.relation}")
                this.getUserBaseDao(storageContext).insertOrReplace(userBase)
                EventBus.getDefault().post(UserChangeEvent(userBase.userId))
                return true
            }
        }
    }

    /**
     * Links the first unlinked contact with this globalId to userId and posts
     * ContactsUserChangeEvent. With no such contact, nothing is written or posted.
     */
    private fun bindGlobalIdToUser(storageContext: StorageContext, globalId: String, userId: Long) {
        val contactBase = this.findContactBase(storageContext, globalId)
        if (contactBase != null) {
            contactBase.setUserId(userId)
            val dao = storageContext.database.daoSession.contactBaseDao
            dao.insertOrReplace(contactBase)
            EventBus.getDefault().post(ContactsUserChangeEvent())
        }
    }

    /**
     * Rows passing DBHelper.relationIs with 2, sorted by natural order. When requested, the helper
     * user is placed first and is not sorted with the rest.
     */
    private fun queryFriends(storageContext: StorageContext, showHelper: Boolean): List<UserBase> {
        val dao = this.getUserBaseDao(storageContext)
        val builder = dao.queryBuilder()
        val property = UserBaseDao.Properties.Relation
        builder.where(DBHelper.relationIs(property, 2))
        val all = this.queryList(builder)
        Collections.sort(all)
        val list = ArrayList<UserBase>()
        if (showHelper) {
            list.add(User.getHelper())
        }

        list.addAll(all)
        LogUtil.debug("yaocheng", "获取好友列表" + all.size + " " + showHelper)
        return list
    }

    override fun addBlockedUsers(storageContext: StorageContext, vararg users: UserBase) {
        this.addBlockedUser(storageContext, *users)
    }

    /**
     * Mirror of addBlockedUser using DelBlock. It accepts one id only and upserts the User the
     * server returns.
     */
    override fun removeBlockedUser(storageContext: StorageContext, vararg userIds: Long) {
        if (userIds.size > 1) throw RuntimeException("暂时不支持多用户，可以提需求给yaocheng");

        val params: MutableMap<String, Any> = WeakHashMap()
        params.put("slave_user_id", userIds[0])
        val builder: RestClientBuilder = RestClient.builder()
        builder.setUrl("/matche/user/userApi/DelBlock")
        builder.setParams(params)
        val user = builder.buildSync(User::class.java).execute() as User
        val newBase = UserBase.fromUser(user)
        this.upsertUserBase(storageContext, newBase)
    }

    /**
     * forCurrentThread gives a Query instance bound to the calling thread, as greenDAO requires,
     * so these lookups work from whichever pool thread calls them.
     */
    private fun <T> queryList(builder: QueryBuilder<T>): List<T> {
        return builder.build().forCurrentThread().list() as List<T>
    }

    /**
     * Response of the friend sync: the changed relations, plus the server time to send as
     * unix_time in the next sync.
     */
    private data class ServerResponse(@SerializedName("relation_info") val relation_info: List<User>,
                                      @SerializedName("update_time") val update_time: Long)

    /**
     * Maps the relation_infos array returned by the batch user lookup.
     */
    private data class UserList(@SerializedName("relation_infos") val list: List<User>)
}
