/*
 * Loads native ads into AdLayout containers, keeping one layout per Ads key and optionally
 * refreshing its view on a timer. prepareAd and prepareAdById start loadAd, which reuses a cached
 * layout or tries each AdItem in order until one yields a view. layoutMap and pauseMap are shared
 * with the refresh loop and only touched under mapLock. pauseAd and resumeAd signal that loop
 * through a per-ad Lock, and detachView releases everything.
 */
package vchat.common.ad

import android.view.View
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import vchat.common.analytics.Analytics
import vchat.common.entity.AdItem
import vchat.common.entity.Ads
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException

class AdPresenter : AdContract.Presenter() {

    private val layoutMap = HashMap<Ads, AdLayout>()
    private val pauseMap = HashMap<Ads, Lock>()
    private val mapLock = Any()
    /**
     * Forwards each ad this maker reports as loaded to the view's onAdItem, apart from the layout
     * path in loadAd.
     */
    private val nativeAdMaker = NativeAdMaker().apply {
        callback = object : NativeAdMaker.CallBack {
            override fun onAdLoaded(ad: IAd) {
                this@AdPresenter.view?.onAdItem(ad.getAds(), ad.getAdItem())
            }
        }
    }

    /**
     * The id is set on a clone of AdManager's nativeAd, not on the template; nothing loads when
     * nativeAd is null.
     */
    fun prepareAdById(id: Int) {
        LogUtil.d("yaocheng", "$id")
        loadAd {
            AdManager.getInstance().nativeAd?.let { (it.clone() as Ads).apply { this.id = id } }
        }
    }

    fun prepareAd(ad: Ads) {
        LogUtil.d("yaocheng", ad.toString())
        loadAd { ad }
    }

    /**
     * Creates the Lock if missing, marks it unpaused and offers false to end a waiting refresh
     * loop; exceptions are logged, not rethrown.
     */
    fun resumeAd(ad: Ads) {
        LogUtil.d("yaocheng", "${ad.id}")
        try {
            synchronized(mapLock) {
                pauseMap.getOrPut(ad) { Lock() }.apply {
                    paused = false
                }
            }.channel.offer(false)
        } catch (e: Exception) {
            LogUtil.e("yaocheng", "", e)
        }
    }

    private fun loadAd(function: () -> Ads?) {
        exec(
                false,
                object : ExecPresenter.CoroutineScopeExcetionListener {
                    override fun onException(source: Exception, error: LocaleException) {
                        LogUtil.e("yaocheng", "", source)
                    }
                }
        ) {
            val ads = function()
            if (ads == null || !ads.isEnable) {
                return@exec
            }
            val layout = synchronized(mapLock) {
                layoutMap[ads]
            }
            // A cached layout is shown again as is, and no new load or refresh loop starts.
            if (layout != null) {
                notifyAdLoaded(ads, layout)
                return@exec
            }
            val adItems = ads.ad_load_list
            if (adItems.isNullOrEmpty()) {
                return@exec
            }
            val pair = adItems.firstNotNullOfOrNull { item ->
                getViewByItem(ads, item)?.let { item to it }
            } ?: return@exec
            val newLayout = withContext(ExecPresenter.getMainDispatcher()) {
                AdLayout(context2).apply { addView(pair.second) }
            }
            val old = synchronized(mapLock) {
                // apply returns the previous layout while storing the new one, so old is whatever
                // was cached before this load.
                layoutMap[ads].apply { layoutMap[ads] = newLayout }
            }
            if (old != null) {
                withContext(ExecPresenter.getMainDispatcher()) { releaseLayout(old) }
            }
            notifyAdLoaded(ads, newLayout)
            val adInterval = ads.ad_refresh_interval
            // Seconds: an interval of 30 gives delay(30000); zero or less loads once without
            // refresh.
            if (adInterval <= 0) {
                return@exec
            }
            while (true) {
                delay(adInterval * 1000L)
                LogUtil.d("yaocheng", "开始监听" + ads.id)
                // Wait here while this ad is paused
                loop@ while (true) {
                    val lock = synchronized(mapLock) {
                        pauseMap[ads]
                    } ?: break@loop
                    if (!lock.paused) {
                        break@loop
                    }
                    // The channel is CONFLATED, so only the latest signal is kept; true keeps
                    // waiting, false resumes.
                    val paused = lock.channel.receive()
                    if (!paused) {
                        break@loop
                    }
                    LogUtil.d("yaocheng", paused.toString())
                }
                // Stop refreshing once this layout has been replaced or released.
                if (synchronized(mapLock) { layoutMap[ads] } !== newLayout) {
                    return@exec
                }
                // Refresh reuses only the AdItem that first succeeded and keeps the current view
                // when it yields null.
                val view = getViewByItem(ads, pair.first)
                if (view != null) {
                    withContext(ExecPresenter.getMainDispatcher()) { newLayout.setAdView(view) }
                }
            }
        }
    }

    /**
     * The loop reads this flag only after its next delay, so a pause never interrupts a refresh
     * already under way.
     */
    fun pauseAd(ad: Ads) {
        LogUtil.d("yaocheng", ad.id.toString())
        try {
            synchronized(mapLock) {
                pauseMap.getOrPut(ad) { Lock() }.apply {
                    paused = true
                }
            }.channel.offer(true)
        } catch (e: Exception) {
            LogUtil.e("yaocheng", "", e)
        }
    }

    fun getAdLayout(ad: Ads): AdLayout? {
        return synchronized(mapLock) {
            layoutMap[ad]
        }
    }

    /**
     * A refresh loop that reaches its layoutMap check after this returns, since the map no longer
     * holds its layout.
     */
    override fun detachView() {
        super.detachView()
        synchronized(mapLock) {
            layoutMap.values.forEach { releaseLayout(it) }
            layoutMap.clear()
            pauseMap.values.forEach { it.channel.close() }
            pauseMap.clear()
        }
    }

    /**
     * Also releases the IAd stored as the tag of the layout's first child, when that tag is an
     * IAd.
     */
    private fun releaseLayout(layout: AdLayout) {
        layout.release()
        (layout.getChildAt(0).tag as? IAd)?.release()
    }

    /**
     * Timeout is in seconds, so 5 allows 5000 ms; timeouts are tracked in analytics, and any
     * failure returns null so the caller tries the next item.
     */
    private suspend fun getViewByItem(ads: Ads, adItem: AdItem): View? {
        return try {
            withTimeout(ads.ad_load_timeout * 1000L) {
                nativeAdMaker.loadAd(ads, adItem, context2)
            }
        } catch (e: TimeoutCancellationException) {
            Analytics.instance.trackAdLoadTimeout(ads.id, adItem.ad_id, adItem.type)
            LogUtil.e("yaocheng", "", e)
            null
        } catch (e: Exception) {
            LogUtil.e("yaocheng", "", e)
            null
        }
    }

    private suspend fun notifyAdLoaded(ads: Ads, adLayout: AdLayout) {
        withContext(ExecPresenter.getMainDispatcher()) {
            view?.showAdLayout(adLayout, ads)
        }
    }

    override fun setView(view: AdContract.View?) {
        super.setView(view)
    }

    private class Lock {
        val channel = Channel<Boolean>(Channel.CONFLATED)
        var paused = false
    }
}
