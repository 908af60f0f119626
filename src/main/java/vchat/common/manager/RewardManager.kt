/*
 * Keeps named reward counters in a greenDAO table and can announce each change on the default
 * EventBus as a CountEvent. The lazily created singleton reads a counter by name and treats a
 * missing row as 0. add and consume load the row or build a new one at 0, change it, write it back
 * with insertOrReplace and, if asked, post the old and new values. Both writers are synchronized
 * on the instance, so their read-modify-write steps do not interleave.
 */
package vchat.common.manager

import com.kevin.core.utils.LogUtil
import org.greenrobot.eventbus.EventBus
import vchat.common.RewardCountDao
import vchat.common.greendao.reward.RewardCount
import vchat.common.mvp.StorageContext

class RewardManager private constructor() {

    companion object {

        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED, { RewardManager() })

        @JvmStatic
        val instance: RewardManager
            get() = instanceLazy
    }

    data class CountEvent(val model: String, val oldCount: Int, val count: Int)

    private fun queryCount(model: String, context: StorageContext): RewardCount? {
        return context.database.daoSession.rewardCountDao.queryBuilder().where(RewardCountDao.Properties.Name.eq(model)).build().unique()
    }

    private fun getOrCreateCount(model: String, context: StorageContext): RewardCount {
        var record = queryCount(model, context)
        if (record == null) {
            record = RewardCount(model, 0)
        }
        return record
    }


    @Synchronized fun consume(model: String, context: StorageContext, notify: Boolean) {
        val count = getOrCreateCount(model, context)
        LogUtil.log("jdoe", "$model ${count.count}")
        // At zero, consume writes nothing and posts no event.
        if ((count.count) > 0) {
            val oldValue = count.count
            count.count--
            context.database.daoSession.rewardCountDao.insertOrReplace(count)
            if (notify) {
                EventBus.getDefault().post(CountEvent(model, oldValue, count.count))
            }
        }
    }

    @Synchronized fun add(model: String, delta: Int, context: StorageContext, notify: Boolean) {
        val count = getOrCreateCount(model, context)
        val oldValue = count.count
        LogUtil.log("jdoe", "$model $delta $oldValue")
        count.count += delta
        // Clamped at zero: adding -5 to 3 stores 0, and the event reports 3 then 0.
        if ((count.count) < 0) {
            count.count = 0
        }
        context.database.daoSession.rewardCountDao.insertOrReplace(count)
        if (notify) {
            EventBus.getDefault().post(CountEvent(model, oldValue, count.count))
        }
    }

    fun getCount(model: String, context: StorageContext): Int {
        return queryCount(model, context)?.count ?: 0
    }

}
