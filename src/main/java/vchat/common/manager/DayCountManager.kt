/*
 * Keeps per-model counters that start again each day. Each counter is stored as a DayCount row
 * keyed by day index and model name, in the database reached through the given StorageContext. The
 * day comes from the server-adjusted clock, which runs a not-main-thread check.
 */
package vchat.common.manager

import com.kevin.core.utils.ThreadChecker

import io.rong.imlib.RongIMClient

import kotlin.LazyThreadSafetyMode

import vchat.common.DayCountDao
import vchat.common.greendao.count.DayCount
import vchat.common.mvp.StorageContext

class DayCountManager private constructor() {

	/**
	 * Whole days since the epoch; for example, 90,000,000 ms gives day 1.
	 */
	private fun getDayIndex() = getServerTime().div(1000 * 60 * 60 * 24)

	fun getCount(model: String, context: StorageContext): Int {
		return queryDayCount(model, getDayIndex(), context)?.count ?: 0
    }

	@Synchronized
	fun incrementCount(model: String, context: StorageContext): Int {
		val dayCount = getOrCreateDayCount(model, getDayIndex(), context)
		dayCount.count = dayCount.count + 1
		context.database.daoSession.dayCountDao.insertOrReplace(dayCount)
		return dayCount.count
    }

	private fun getOrCreateDayCount(model: String, day: Long, context: StorageContext): DayCount {
		return queryDayCount(model, day, context) ?: DayCount(day, model, 0)
		}

	// Current time corrected by the IM server's clock offset
	private fun getServerTime(): Long {
		ThreadChecker.checkNotMainThread()
		return System.currentTimeMillis() - RongIMClient.getInstance().deltaTime
	}

	private fun queryDayCount(model: String, day: Long, context: StorageContext): DayCount? {
		val builder = context.database.daoSession.dayCountDao.queryBuilder()
		builder.where(DayCountDao.Properties.Day.eq(day), DayCountDao.Properties.Model.eq(model))
		return builder.build().unique()
	}

	companion object {
		val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DayCountManager() }
	}
}
