/*
 * Each load takes the presenter's mutex, so loads run one at a time. Under the lock, load shows
 * the refresh or load-more state on the main thread, then reads the freshest last known location.
 * It then runs syncLoad and hands the rows, the end-of-data flag and the tip state to the view.
 * Items accumulate across pages and are cached after every fetch.
 */
package vchat.contacts.main

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.kevin.core.app.KlCore
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import vchat.common.manager.RewardManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.StorageContext
import vchat.contacts.main.MainChildContract.Item

/**
 * Loads the Nearby list page by page, as NewbiePresenter does the Newbie list, from the device's
 * last known location.
 */
class NearbyPresenter : AbsChildPresenter() {

    /**
     * Next page to request: reset to 1 by each refresh inside the lock, and advanced only after a
     * fetch returns, so a failed fetch retries the same page.
     */
    private var page = 1

    override fun onVisibleToUser() {
    }

    override fun loadMore() {
        load(true)
    }

    override fun refresh(visible: Boolean) {
        load(false)
    }

    /**
     * Rewards count only for "nearby" events, and only while the fetcher allows the Nearby list in
     * this storage context.
     */
    override fun canReward(event: RewardManager.CountEvent, context: StorageContext): Boolean {
        return event.model == "nearby" && fetcher.canShowNearby(context)
    }

    /**
     * Among enabled providers the newest fix wins: a GPS fix with time 1000 loses to a network fix
     * with time 2000. Without location permission the SecurityException yields null, which shows
     * the location error.
     */
    private fun lastLocation(): Location? {
        val manager = KlCore.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * The Triple holds the rows to show, whether the fetched page was empty (no more data), and
     * whether the tip rows were added.
     */
    private suspend fun syncLoad(isLoadMore: Boolean, location: Location, context: StorageContext): Triple<List<Item>, Boolean, Boolean> {
        return blockUntil(isLoadMore) {
            if (!isLoadMore) {
                items.clear()
            }
            val list = fetcher.fetchNearbyItems(page, location, context)
            items.addAll(list)
            // A copy, so the tip rows below go to the view but never into items or the cache.
            val resultList = ArrayList(items)
            page++
            fetcher.saveNearbyCache(items, context)
            // With 12 users and Nearby not allowed, the rows become a header Item(0) plus the 12
            // users plus a closing Item(1) that carries the last user: 14 rows. With 9 users only
            // the header is added.
            val showTip = resultList.isNotEmpty() && !fetcher.canShowNearby(context)
            if (showTip) {
                resultList.add(0, Item(0, null))
                if (items.size >= 10) {
                    resultList.add(Item(1, resultList.lastOrNull()?.userItem))
                }
            }
            Triple(resultList, list.isEmpty(), showTip)
        }
    }

    private fun load(isLoadMore: Boolean) {
        exec(false) {
            mutex.withLock {
                withContext(ExecPresenter.getMainDispatcher()) {
                    if (isLoadMore) {
                        view?.onRefreshFinished()
                    } else {
                        view?.showRefreshing()
                        page = 1
                    }
                }
                val location = lastLocation()
                if (location == null) {
                    withContext(ExecPresenter.getMainDispatcher()) { view?.showLocationError() }
                    // No location means no request, and the page counter stays as it is.
                    return@withLock
                }
                try {
                    val result = syncLoad(isLoadMore, location, it)
                    withContext(ExecPresenter.getMainDispatcher()) {
                        view?.showItems(result.first)
                        if (result.first.isEmpty()) view?.showEmptyList()
                        if (isLoadMore) {
                            view?.finishLoadingMore(result.second)
                        } else {
                            view?.finishRefreshing(result.second)
                        }
                        view?.setMasterState(result.third)
                    }
                } catch (e: Exception) {
                    LogUtil.e("yaocheng", "", e)
                    withContext(ExecPresenter.getMainDispatcher()) {
                        if (isLoadMore) {
                            view?.finishLoadingMore(false)
                        } else {
                            view?.finishRefreshing(false)
                        }
                        view?.showNetworkError()
                    }
                }
            }
        }
    }
}
