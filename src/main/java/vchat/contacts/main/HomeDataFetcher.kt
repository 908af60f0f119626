/*
 * Loads the two home user lists, newbie and nearby, from the server while enforcing a daily quota
 * for non-VIP users. Each fetch checks VIP status first, then a reward balance and a daily counter
 * measured against a server-provided limit. A request is made when one of these allows it, and a
 * successful request bumps the day counter and may consume a reward. Once the quota is spent,
 * later pages come back empty. Page 1 is then served from a per-user cache that the save methods
 * fill, and a request is made when that cache is missing, empty or unreadable. The limits are
 * fetched once and kept in refreshTimes, newbie at index 0 and nearby at index 1.
 */
package vchat.contacts.main

import android.location.Location
import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.RestClient
import com.kevin.core.utils.GsonUtil
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.ThreadChecker
import vchat.common.cache.Cache
import vchat.common.greendao.user.User
import vchat.common.manager.DayCountManager
import vchat.common.manager.RewardManager
import vchat.common.manager.VipManager
import vchat.common.mvp.StorageContext

/**
 * The only instance state is the cached limit list, so each instance fetches the limits
 * separately; all counters live in the shared manager singletons.
 */
class HomeDataFetcher {

    /**
     * Gson target for the limits response; getNormal throws if the "normal" object is absent,
     * which aborts fetchRefreshTimes before anything is cached.
     */
    private class Res {

        @SerializedName("normal")
        private var normal: Normal? = null

        fun getNormal(): Normal {
            return normal!!
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Res) return false

            if (normal != other.normal) return false

            return true
        }

        override fun hashCode(): Int {
            return normal?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Res(normal=$normal)"
        }
    }

    /**
     * Both counts stay 0 when their keys are missing, which makes the matching limit 0, so a
     * non-VIP user then gets through only with rewards.
     */
    private class Normal {

        @SerializedName("newbie")
        private var newbie: Int = 0

        @SerializedName("nearby")
        private var nearby: Int = 0

        fun getNearby(): Int {
            return nearby
        }

        fun getNewbie(): Int {
            return newbie
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Normal) return false

            if (newbie != other.newbie) return false
            if (nearby != other.nearby) return false

            return true
        }

        override fun hashCode(): Int {
            var result = newbie
            result = 31 * result + nearby
            return result
        }

        override fun toString(): String {
            return "Normal(newbie=$newbie, nearby=$nearby)"
        }
    }

    /**
     * Same shape for a server page and for the cached JSON, so saved caches decode with this class
     * too; an absent "list" key gives null users.
     */
    private class ResList(
            @SerializedName("list")
            private val users: List<User>?
    ) {
        fun getUsers(): List<User>? {
            return users
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResList) return false

            if (users != other.users) return false

            return true
        }

        override fun hashCode(): Int {
            return users?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "ResList(users=$users)"
        }
    }

    /** newbie nearby*/
    private val refreshTimes:MutableList<Int> = ArrayList()

    /**
     * Index 1 holds the nearby limit because fetchRefreshTimes adds newbie first, then nearby.
     */
    private fun nearbyLimit(it: StorageContext): Int {
        return refreshTimes()[1]
    }

    /**
     * Index 0 holds the newbie limit; the first use may trigger the blocking limit request.
     */
    private fun newbieLimit(it: StorageContext): Int {
        return refreshTimes()[0]
    }

    /**
     * Access is granted by VIP, then by any reward left, then by the daily counter: with a limit
     * of 3, counts 0 to 2 pass and 3 fails.
     */
    fun canShowNearby(it: StorageContext): Boolean {
        if (VipManager.instance.getVipOrNull()?.isVip == true) {
            return true
        }

        if (RewardManager.instance.getCount("nearby", it) > 0) {
            return true
        }

        return DayCountManager.instance.getCount("nearby", it) < nearbyLimit(it)
    }

    /**
     * Same three checks as canShowNearby but on the "newbie" keys, so both lists share the gate
     * logic while keeping separate counters.
     */
    fun canShowNewbie(it: StorageContext): Boolean {
        if (VipManager.instance.getVipOrNull()?.isVip == true) {
            return true
        }

        if (RewardManager.instance.getCount("newbie", it) > 0) {
            return true
        }

        return DayCountManager.instance.getCount("newbie", it) < newbieLimit(it)
    }

    /**
     * Synchronized so concurrent first callers trigger one fetch; the list is filled only after
     * fetchRefreshTimes returns, so a thrown request leaves it empty and the next call tries
     * again.
     */
    @Synchronized
    private fun refreshTimes(): List<Int> {
        ThreadChecker.check()

        if (refreshTimes.isNotEmpty()) {
            return refreshTimes
        }

        refreshTimes += fetchRefreshTimes()

        return refreshTimes
    }

    private fun defaultSex(): Int {
        return 0
    }

    /**
     * Sent as the widest Int range, 0 to Integer.MAX_VALUE.
     */
    private fun ageRange(): Array<Int?> {
        return arrayOf(0, Integer.MAX_VALUE)
    }

    private fun countryFilter(): Array<Int> {
        return emptyArray()
    }

    /**
     * VIP users always hit the server without spending rewards. For others, countIt is true only
     * once the daily count has reached the limit, so a reward is spent only on requests past the
     * quota. Example: limit 5, dayCount 5 and 2 rewards give a request that consumes one reward.
     */
    fun fetchNewbieItems(page: Int, it: StorageContext): List<MainChildContract.Item> {
        return if (VipManager.instance.getVipOrNull()?.isVip == true) {
            requestNewbieItems(page, false, it)
        } else {
            val dayCount = DayCountManager.instance.getCount("newbie", it)
            val limit = newbieLimit(it)
            val count = RewardManager.instance.getCount("newbie", it)
            LogUtil.debug("jdoe", "$dayCount $count $limit")

            if (dayCount < limit || count > 0) {
                requestNewbieItems(page, (dayCount >= limit), it)
            } else {
                // Past the quota with no rewards, only the first page is offered; any later page
                // ends the list with an empty result.
                if (page > 1) {
                    emptyList()
                } else {
                    // The entry's second value is read as the UTF-8 JSON bytes written by
                    // saveNewbieCache; with no entry, control falls through to a request.
                    Cache(it.userId.toString()).get("newbie")?.let { entry ->
                        try {
                            (entry.second as ByteArray).toString(charset = Charsets.UTF_8).let { json ->
                                return@let GsonUtil.fromJson(json, ResList::class.java)
                            }.run {
                                return@run this.toItems()
                            }.let { items ->
                                if (items.isEmpty()) {
                                    // An empty cached list still triggers a request, flagged to
                                    // consume a reward.
                                    requestNewbieItems(page, true, it)
                                } else {
                                    items
                                }
                            }
                        } catch (e: Exception) {
                            // Any decode failure, including a failed cast of the stored value,
                            // falls back to a request.
                            LogUtil.error("jdoe", "[cache]", e)
                            requestNewbieItems(page, true, it)
                        }
                    } ?: requestNewbieItems(page, true, it)
                }
            }
        }
    }

    /**
     * Items without a user wrapper, such as ad rows, are dropped. If none remain, nothing is
     * written, so an earlier cache survives. The entry is stamped with the current time.
     */
    fun saveNewbieCache(result: List<MainChildContract.Item>, it: StorageContext) {
        result.mapNotNull { it.getUserItem()?.getUser() }.run {
            if (this.isEmpty()) {
                return
            }

            LogUtil.debug("jdoe", "${result.size} $size")

            Cache(it.userId.toString()).put("newbie", System.currentTimeMillis(), GsonUtil.toJson(ResList(this)).toByteArray(Charsets.UTF_8))
        }
    }

    /**
     * Counters change only after execute returns, so a thrown request neither counts toward the
     * day nor spends a reward; the day counter also rises on VIP calls.
     */
    private fun requestNewbieItems(page: Int, countIt: Boolean, it: StorageContext): List<MainChildContract.Item> {
        return (RestClient.builder()).apply {
            setUrl("/matche/user/userApi/information")
            addParam("sex", defaultSex())
            addParam("age", ageRange())
            addParam("type", 1)
            addParam("page", page)
            addParam("country", countryFilter())
        }.buildSync(ResList::class.java).execute().let { json ->
            DayCountManager.instance.incrementCount("newbie", it)
            if (countIt) {
                RewardManager.instance.consume("newbie", it, false)
            }

            return@let json.toItems()
        }
    }

    /**
     * Mirrors fetchNewbieItems on the "nearby" keys and adds the location to each request; the
     * quota and cache path is the same.
     */
    fun fetchNearbyItems(page: Int, location: Location, it: StorageContext): List<MainChildContract.Item> {
        LogUtil.debug("jdoe", page.toString())
        return if (VipManager.instance.getVipOrNull()?.isVip == true) {
            LogUtil.debug("jdoe", "")
            requestNearbyItems(page, location, false, it)
        } else {
            val dayCount = DayCountManager.instance.getCount("nearby", it)
            val limit = nearbyLimit(it)
            val count = RewardManager.instance.getCount("nearby", it)
            LogUtil.debug("jdoe", "$dayCount $count $limit")

            if (dayCount < limit || count > 0) {
                requestNearbyItems(page, location, (dayCount >= limit), it)
            } else {
                if (page > 1) {
                    emptyList()
                } else {
                    Cache(it.userId.toString()).get("nearby")?.let { entry ->
                        try {
                            (entry.second as ByteArray).toString(charset = Charsets.UTF_8).let { json ->
                                return@let GsonUtil.fromJson(json, ResList::class.java)
                            }.run {
                                return@run this.toItems()
                            }.let { items ->
                                if (items.isEmpty()) {
                                    requestNearbyItems(page, location, true, it)
                                } else {
                                    items
                                }
                            }
                        } catch (e: Exception) {
                            LogUtil.error("jdoe", "[cache]", e)
                            requestNearbyItems(page, location, true, it)
                        }
                    } ?: requestNearbyItems(page, location, true, it)
                }
            }
        }
    }

    /**
     * Same as saveNewbieCache, but stored under the "nearby" key.
     */
    fun saveNearbyCache(result: List<MainChildContract.Item>, it: StorageContext) {
        result.mapNotNull { it.getUserItem()?.getUser() }.run {
            if (this.isEmpty()) {
                return
            }

            LogUtil.debug("jdoe", "${result.size} $size")

            Cache(it.userId.toString()).put("nearby", System.currentTimeMillis(), GsonUtil.toJson(HomeDataFetcher.ResList(this)).toByteArray(Charsets.UTF_8))
        }
    }

    /**
     * Sends type 2 with coordinates and no sex, age or country filters; the reward is consumed
     * before the day counter rises, the reverse order of requestNewbieItems.
     */
    private fun requestNearbyItems(page: Int, location: Location, countIt: Boolean, it: StorageContext): List<MainChildContract.Item> {
        return (RestClient.builder()).apply {
            setUrl("/matche/user/userApi/information")
            addParam("type", 2)
            addParam("page", page)
            addParam("longitude", location.longitude)
            addParam("latitude", location.latitude)
        }.buildSync(HomeDataFetcher.ResList::class.java).execute().let { json ->
            if (countIt) {
                RewardManager.instance.consume("nearby", it, false)
            }

            DayCountManager.instance.incrementCount("nearby", it)

            return@let json.toItems()
        }
    }

    /**
     * Builds the two-element list in the fixed order newbie, nearby, which the limit getters index
     * into.
     */
    private fun fetchRefreshTimes(): List<Int> {
        val result:MutableList<Int> = ArrayList()

        (RestClient.builder()).apply {
            setUrl("/matche/common/commonApi/GetRefreshTimes")
        }.buildSync(HomeDataFetcher.Res::class.java).execute().run {
            result.add(getNormal().getNewbie())
            result.add(getNormal().getNearby())
        }

        return result
    }

    /**
     * Each user gets afterJsonBind before being wrapped as a type 2 Item; a null user list gives
     * an empty result.
     */
    private fun ResList.toItems(): List<MainChildContract.Item> {
        return mutableListOf<MainChildContract.Item>().apply {
            this@toItems.getUsers()?.forEach { user ->
                user.afterJsonBind()
                add(MainChildContract.Item(2, MainChildContract.UserItemItem(user)))
            }
        }
    }

    companion object
}
