/*
 * Drives a paged list of newbie users that may carry one native ad per qualifying refresh, and for
 * some users a lure offer. Each load runs under a mutex: it resets or advances the page, fetches
 * items, may insert an ad based on a refresh counter, adds tip rows when the fetcher says the list
 * cannot be shown, then hands the result to the view on the main dispatcher. Ads are prepared one
 * step ahead: obtainAd hands out the ad held in currentAd and starts a background load of its
 * successor. Every loaded ad is tracked in loadedAds so that refreshes and detachView can release
 * it. A separate check, run only when visible, decides whether to fetch a lure offer and records
 * the time of each check in preferences.
 */
package vchat.contacts.main

import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import vchat.common.ad.AdManager
import vchat.common.ad.IAd
import vchat.common.ad.NativeAdMaker
import vchat.common.entity.AdItem
import vchat.common.entity.Ads
import vchat.common.lure.LureManager
import vchat.common.manager.ConfigManager
import vchat.common.manager.DayCountManager
import vchat.common.manager.RewardManager
import vchat.common.manager.UserManager
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.mvp.StorageContext
import vchat.contacts.main.MainChildContract.Item
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class NewbiePresenter : AbsChildPresenter() {

    /**
     * The ad that obtainAd hands out next; fetchCachedAd replaces it and obtainAd clears it once
     * it is invalidated.
     */
    private var currentAd: IAd? = null
    /**
     * Re-read on every access, so it is null whenever AdManager has no config for key 59 or that
     * config is disabled, and findAd and fetchByPage then skip ads.
     */
    private val newbieAds: Ads?
        get() {
        return AdManager.getInstance().getAd(59).takeIf { it != null && it.isEnable }
    }
    /**
     * Alternates lure checks for users without free VIP; the same-named local in fetchByPage
     * shadows it and is unrelated.
     */
    private var refreshCount = 0
    /**
     * Next page to request, starting at 1; load resets it on refresh and syncLoad increments it
     * after every fetch.
     */
    private var page = 1

    /**
     * Holds every ad returned by maker and is guarded by its own monitor because requestAd runs
     * inside background jobs; releaseAds drains it.
     */
    private val loadedAds = hashSetOf<IAd>()

    override fun onVisibleToUser() {

    }

    /**
     * Visibility is passed as true, so every load-more also runs the lure check.
     */
    override fun loadMore() {
        load(true, true)
    }

    override fun refresh(isVisible: Boolean) {
        LogUtil.d("yaocheng1", "")
        load(false, isVisible)
    }

    /**
     * currentAd changes only when a load succeeds, so a failure keeps whatever was there, which
     * may be null after obtainAd cleared an invalid ad.
     */
    private fun fetchCachedAd() {
        LogUtil.d("yaocheng", "去缓存一个")
        val job = execUntilEnd(false) {
            val ad = currentAd
            // Retries the current ad's own item first, then each entry of ad_load_list in order.
            val loadedAd = findAd(ad?.adItem)
            LogUtil.d("yaocheng", "缓存好了？" + loadedAd)
            if (loadedAd != null) {
                currentAd = loadedAd
            }
        }
        LogUtil.d("yaocheng", "忙么？" + (job != null))
    }


    /**
     * The empty listener swallows exceptions, so a failed lure fetch never reaches the view.
     */
    private fun checkUserUpdate() {
        execWorkUntilEnd(object : ExecPresenter.DefaultCoroutineScopeExcetionListener() {
            override fun onException(source: Exception, error: LocaleException) {

            }
        }) {
            val type = UserManager.getInstance().userInfo.type
            val sex = UserManager.getInstance().userInfo.sex
            val vip = VipManager.instance.getVip()
            LogUtil.d("yaocheng", "用户类型" + type + " 性别" + sex + " vip" + vip)
            // Only non-VIP users with sex 1 whose type is not 2 are considered.
            if (type != 2 && sex == 1 && !vip.isVip) {
                val count2 = DayCountManager.instance.getCount("newbie_get_user", it)
                val now = System.currentTimeMillis()
                // Defaulting to now makes the elapsed time 0 when nothing is stored, so in that
                // case only a zero count opens the gate.
                val checked = it.preferences.getLong("lure_lash_check", now)
                // The config value is in seconds: with 600 the gate opens once more than 600000 ms
                // separate now from the stored check, in either direction because of abs.
                if (count2 == 0 || abs(checked - now) > ConfigManager.getInstance().configInfo.commonConfig.new_bie_user_refresh_time * 1000L) {
                    if (vip.gotFreeVip) {
                        onLoadLure(it, now)
                    } else {
                        // without free vip the lure is only shown on every second check
                        if (refreshCount % 2 == 0) {
                            onLoadLure(it, now)
                        } else {
                            // The skipped turn still bumps the counter and the timestamp, so the
                            // interval restarts without a lure being shown.
                            recordLureCheck(it, now)
                        }
                        refreshCount++
                    }
                }
            }
        }
    }

    override fun detachView() {
        super.detachView()
        LogUtil.d("yaocheng", "detachView")
        // A forced release also frees currentAd.
        releaseAds()
    }

    /**
     * Returns the first ad that loads, or null when ads are disabled or every item fails.
     */
    private fun findAd(curAdPiece: AdItem?): IAd? {
        val ads = newbieAds
        if (ads != null) {
            if (curAdPiece != null) {
                val ad = requestAd(ads, curAdPiece)
                if (ad != null) {
                    return ad
                }
            }
            for (piece in ads.ad_load_list) {
                val ad = requestAd(ads, piece)
                if (ad != null) {
                    return ad
                }
            }
        }
        return null
    }

    /**
     * Errors are logged and turned into null so findAd can move on to the next item.
     */
    private fun requestAd(ads: Ads, piece: AdItem?): IAd? {
        LogUtil.d("yaocheng", "去请求广告" + ads.ad_load_timeout)
        try {
            val ad = maker.loadAd(ads, piece)
            synchronized(loadedAds) {
                loadedAds.add(ad)
            }
            return ad
        } catch (e: Exception) {
            LogUtil.e("yaocheng", "呀，加载出问题了", e)
            return null
        }
    }

    private val maker by lazy {
        NativeAdMaker()
    }

    /**
     * Returns the page's items, possibly with one ad row, paired with whether the result is empty.
     * Users of type 2 and empty pages get no ad and do not advance the newbie_get counter.
     */
    private suspend fun fetchByPage(page: Int, context: StorageContext): Pair<List<Item>, Boolean> {
        val list = fetcher.fetchNewbieItems(page, context)
        val userInfo = UserManager.getInstance()
        LogUtil.d("yaocheng", "用户类型" + userInfo.userInfo.type + " 返回数量" + list.size)
        if (UserManager.getInstance().userInfo.type == 2 || list.isEmpty()) {
            return list to list.isEmpty()
        }

        val resultList = arrayListOf<Item>()
        resultList.addAll(list)
        // Advanced on every non-empty page, load-more pages included, and the new value drives ad
        // placement.
        val refreshCount = DayCountManager.instance.incrementCount("newbie_get", context)
        LogUtil.d("yaocheng", "历史刷新次数" + refreshCount)
        val ads = newbieAds ?: return resultList to resultList.isEmpty()
        // The first newbie_refresh_time refreshes carry no ad; with 2 of them, a count of 3 gives
        // a realCount of 1.
        val realCount = refreshCount - ads.newbie_refresh_time
        LogUtil.d("yaocheng", "排除掉自由次数$realCount ad_position:${ads.ad_position}")
        if (realCount <= 0) {
            return resultList to resultList.isEmpty()
        }
        if (ads.ad_position > 0) {
            val refresh_time_interval = ads.newbie_refresh_time_interval
            LogUtil.d("yaocheng", "间隔" + refresh_time_interval)
            // an ad is inserted on every (interval + 1)-th refresh after the free ones
            if (refresh_time_interval == 0 || (realCount - 1) % (refresh_time_interval + 1) == 0) {
                val ad = obtainAd()
                if (ad != null) {
                    // ad_position is 1-based and clamped to the list: position 5 with 3 items
                    // inserts at index 3, which appends.
                    resultList.add(
                        max(min(resultList.size, ads.ad_position - 1), 0),
                        Item(3, null, ad, maker)
                    )
                }
            }
        }
        return resultList to resultList.isEmpty()
    }

    private suspend fun recordLureCheck(context: StorageContext, now: Long) {
        DayCountManager.instance.incrementCount("newbie_get_user", context)
        context.preferences.put("lure_lash_check", now)
        withContext(ExecPresenter.getMainDispatcher()) { view?.showEmptyView() }
    }

    override fun canReward(event: RewardManager.CountEvent, context: StorageContext): Boolean {
        return event.model == "newbie" && fetcher.canShowNewbie(context)
    }

    /**
     * The list is cleared and refilled on refresh and appended to on load-more. The second value
     * is fetchByPage's empty flag and the third tells whether tip rows were added.
     */
    private suspend fun syncLoad(
        isLoadMore: Boolean,
        context: StorageContext
    ): Triple<List<Item>, Boolean, Boolean> {
        return blockUntil(isLoadMore) {
            if (!isLoadMore) {
                items.clear()
                withContext(ExecPresenter.getMainDispatcher()) {
                    // Frees every tracked ad except currentAd, so the ad rows dropped with the old
                    // items are released while the prepared ad survives.
                    releaseAds(false)
                }
            }
            val hasMore = fetchByPage(page, context)
            items.addAll(hasMore.first)
            // The tip rows go only into this copy, never into items or the saved cache.
            val resultList = ArrayList(items)
            page++
            fetcher.saveNewbieCache(items, context)
            val showTip = resultList.isNotEmpty() && !fetcher.canShowNewbie(context)
            val hasHeadItem = if (showTip) {
                resultList.add(0, Item(0, null))
                val lastUser = resultList.lastOrNull()
                // The footer row is added only once at least 10 items have accumulated.
                if (items.size >= 10) {
                    resultList.add(Item(1, lastUser?.userItem))
                }
                true
            } else false
            Triple(resultList, hasMore.second, hasHeadItem)
        }
    }

    /**
     * When no valid ad is held, this returns null and only starts a load, so an ad appears at the
     * earliest on a later qualifying refresh.
     */
    private suspend fun obtainAd(): IAd? {
        val currentAd = currentAd
        var result: IAd? = null
        if (currentAd != null) {
            if (!currentAd.isAdInvalidated) {
                result = currentAd
                LogUtil.d("yaocheng", "上次广告有效，直接返回")
                // The returned ad stays in loadedAds; once currentAd points to its successor, the
                // next refresh's releaseAds(false) frees it.
                fetchCachedAd()
                return result
            } else {
                this.currentAd = null
            }
        }
        fetchCachedAd()
        return result
    }

    /**
     * currentAd is added back afterwards, so it stays tracked for the next release.
     */
    private fun releaseAds(force: Boolean = true) {
        synchronized(loadedAds) {
            for (ad in loadedAds) {
                if (force || ad != currentAd) {
                    ad.release()
                }
            }
            loadedAds.clear()
            currentAd?.let {
                loadedAds.add(it)
            }
        }
    }

    /**
     * The check is recorded and the lure shown only when the offer has at least three cover users.
     * Otherwise nothing is stored, so the gate in checkUserUpdate stays open for the next check.
     */
    private suspend fun onLoadLure(context: StorageContext, now: Long) {
        val lure = LureManager.getInstance().fetchOffer(1)
        val covers = lure.covers
        val takeCount = minOf(covers.coverUsers.size, 3)
        // download the first covers in parallel, then wait for each of them
        val downloads = arrayListOf<Deferred<Unit>>()
        for (i in 0 until takeCount) {
            downloads.add(async {
                try {
                    LureManager.getInstance().downloadCover(lure.covers.coverUsers[i])
                } catch (e: Exception) {
                    LogUtil.e("yaocheng", "", e)
                }
            })
        }
        for (download in downloads) {
            download.await()
        }
        if (lure.covers.coverUsers.size >= 3) {
            DayCountManager.instance.incrementCount("newbie_get_user", context)
            context.preferences.put("lure_lash_check", now)
            withContext(ExecPresenter.getMainDispatcher()) { view?.showLureInfo(lure) }
        }
    }

    /**
     * The shared mutex makes refresh and load-more run one at a time, so page and items are not
     * changed by two loads at once.
     */
    private fun load(isLoadMore: Boolean, visible: Boolean) {
        if (visible) {
            checkUserUpdate()
        }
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
                try {
                    val result = syncLoad(isLoadMore, it)
                    withContext(ExecPresenter.getMainDispatcher()) {
                        val first = result.first
                        view?.showItems(first)
                        if (first.isEmpty()) view?.showEmptyList()
                        if (isLoadMore) {
                            view?.finishLoadingMore(result.second)
                        } else {
                            view?.finishRefreshing(result.second)
                        }
                        // True when the tip header row was inserted.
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
