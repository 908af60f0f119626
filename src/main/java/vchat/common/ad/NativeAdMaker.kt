/*
 * Loads one native ad for a placement's source entry through Facebook or Admob and turns it into a
 * view tagged with the ad. Both loadAd variants go through startLoad, which begins on the main
 * thread and reports the ad or null through a callback. The blocking variant waits on a latch, and
 * the suspending one resumes a coroutine. createView fills a common title, body, action and media
 * layout and wraps it in the platform's own ad view, and bind places that view into a list row. A
 * loaded ad that arrives after its caller stopped waiting is released.
 */
package vchat.common.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.kevin.core.app.KlCore
import com.kevin.core.utils.LogUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import vchat.common.R
import vchat.common.entity.AdItem
import vchat.common.entity.Ads

/**
 * Loads native ads from the source entries of a placement (platform 1 Facebook, 2 Admob) and builds
 * their views. banner selects the small card layout; false builds the full-screen one.
 */
class NativeAdMaker @JvmOverloads constructor(
    var callback: CallBack? = null,
    private val banner: Boolean = true
) {

    /**
     * Told of each ad that loadAd hands back, just before the caller receives it.
     */
    interface CallBack {
        fun onAdLoaded(ad: IAd)
    }

    /**
     * Blocks until the platform answers, at most the placement's load timeout (30 s when none is
     * set). Must not run on the main thread. Throws when nothing loads.
     */
    fun loadAd(ads: Ads, item: AdItem?): IAd {
        if (item == null) {
            throw IllegalArgumentException("no ad item")
        }
        // The latch also serves as the lock guarding result and timedOut, which both the
        // main-thread callback and the waiting thread touch.
        val latch = CountDownLatch(1)
        var result: IAd? = null
        var timedOut = false
        // Platform loads are started on the main thread, so the request is posted there while this
        // thread waits.
        Handler(Looper.getMainLooper()).post {
            startLoad(ads, item, KlCore.getContext()) {
                synchronized(latch) {
                    // If the wait has already given up, nobody will take this ad, so it is
                    // released instead of stored.
                    if (timedOut) {
                        it?.release()
                    } else {
                        result = it
                        latch.countDown()
                    }
                }
            }
        }
        // ad_load_timeout is in seconds. A value of 10 waits 10 s, while 0 or a negative value
        // falls back to 30 s.
        val timeout = if (ads.ad_load_timeout > 0) ads.ad_load_timeout.toLong() else 30L
        if (!latch.await(timeout, TimeUnit.SECONDS)) {
            // Setting timedOut under the lock makes any later callback release its ad. A callback
            // that got in just before this still leaves result set, and that ad is used.
            synchronized(latch) { timedOut = true }
        }
        // A null answer from the platform and a timeout both end here.
        val ad = result ?: throw IllegalStateException("no native ad for ${item.ad_id}")
        callback?.onAdLoaded(ad)
        return ad
    }

    /**
     * Loads one ad and returns its view, tagged with the ad; null when the platform gives none.
     */
    suspend fun loadAd(ads: Ads, item: AdItem, context: Context): View? {
        // The load starts on the main thread and suspends until startLoad's callback answers.
        val ad = withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<IAd?> { continuation ->
                startLoad(ads, item, context) {
                    // If the coroutine was cancelled meanwhile, the ad has no taker and is
                    // released.
                    if (continuation.isActive) {
                        continuation.resume(it)
                    } else {
                        it?.release()
                    }
                }
            }
        } ?: return null
        callback?.onAdLoaded(ad)
        // The view is inflated and filled on the main thread.
        return withContext(Dispatchers.Main) { createView(ad, context) }
    }

    /**
     * The view of a loaded ad, with the ad as its tag; null for no ad.
     */
    fun createView(ad: IAd?, context: Context): View? {
        if (ad == null) {
            return null
        }
        // banner picks the layout. Either layout must contain ad_title, ad_body, ad_action and
        // ad_media for the lookups below.
        val content = LayoutInflater.from(context).inflate(
            if (banner) R.layout.ad_native_banner else R.layout.ad_native_full, null
        )
        val title = content.findViewById<TextView>(R.id.ad_title)
        val body = content.findViewById<TextView>(R.id.ad_body)
        val action = content.findViewById<TextView>(R.id.ad_action)
        val media = content.findViewById<FrameLayout>(R.id.ad_media)
        val view: View = when (ad) {
            is GoogleNativeAd -> {
                title.text = ad.ad.headline
                body.text = ad.ad.body
                action.text = ad.ad.callToAction
                val mediaView = MediaView(context)
                media.addView(mediaView)
                // Admob ads are shown through a UnifiedNativeAdView that wraps the content and has
                // the headline, body, action and media views registered on it.
                UnifiedNativeAdView(context).apply {
                    addView(content)
                    headlineView = title
                    bodyView = body
                    callToActionView = action
                    setMediaView(mediaView)
                    setNativeAd(ad.ad)
                }
            }
            is FacebookNativeAd -> {
                title.text = ad.ad.adHeadline
                body.text = ad.ad.adBodyText
                action.text = ad.ad.adCallToAction
                val mediaView = com.facebook.ads.MediaView(context)
                media.addView(mediaView)
                NativeAdLayout(context).apply {
                    addView(content)
                    // The media view and the action text are passed to the Facebook SDK here, and
                    // the action text is the only view listed as clickable.
                    ad.ad.registerViewForInteraction(this, mediaView, listOf<View>(action))
                }
            }
            else -> return null
        }
        // The tag lets AdLayout.release find the ad and release it along with the view.
        view.tag = ad
        return view
    }

    /**
     * Shows ad in the container of a list row, replacing what the row showed before.
     */
    fun bind(helper: BaseViewHolder, ad: IAd, container: AdapterViewContentView) {
        // The row is cleared first, so a row whose view can't be built ends up empty rather than
        // showing the previous ad.
        container.removeAllViews()
        val view = createView(ad, helper.itemView.context) ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
    }

    /**
     * Starts the platform load on the calling (main) thread; done gets the ad or null.
     */
    private fun startLoad(ads: Ads, item: AdItem, context: Context, done: (IAd?) -> Unit) {
        try {
            // Any platform value other than 1 or 2 answers null at once.
            when (item.platform) {
                1 -> {
                    val nativeAd = com.facebook.ads.NativeAd(context, item.ad_id)
                    nativeAd.loadAd(
                        nativeAd.buildLoadAdConfig().withAdListener(object : NativeAdListener {
                            override fun onMediaDownloaded(ad: Ad) {}

                            override fun onError(ad: Ad, adError: AdError) {
                                LogUtil.d("adlog", "native ad error ${adError.errorMessage}")
                                // A Facebook ad that failed to load is destroyed here, since no
                                // IAd will own it.
                                nativeAd.destroy()
                                done(null)
                            }

                            override fun onAdLoaded(ad: Ad) {
                                done(FacebookNativeAd(ads, item, nativeAd))
                            }

                            override fun onAdClicked(ad: Ad) {}

                            override fun onLoggingImpression(ad: Ad) {}
                        }).build()
                    )
                }
                2 -> {
                    // Admob delivers the ad through forUnifiedNativeAd and reports failures
                    // through the listener; both paths call done.
                    AdLoader.Builder(context, item.ad_id)
                        .forUnifiedNativeAd { done(GoogleNativeAd(ads, item, it)) }
                        .withAdListener(object : AdListener() {
                            override fun onAdFailedToLoad(errorCode: Int) {
                                LogUtil.d("adlog", "native ad error $errorCode")
                                done(null)
                            }
                        })
                        .build()
                        .loadAd(AdRequest.Builder().build())
                }
                else -> done(null)
            }
        } catch (e: Exception) {
            // Exceptions raised while constructing or starting a load also end in done(null).
            LogUtil.e("adlog", "native ad", e)
            done(null)
        }
    }

    private class FacebookNativeAd(
        private val ads: Ads,
        private val item: AdItem,
        val ad: com.facebook.ads.NativeAd
    ) : IAd {
        override fun getAds(): Ads = ads

        override fun getAdItem(): AdItem = item

        /**
         * Validity is left to the Facebook SDK's own check.
         */
        override fun isAdInvalidated(): Boolean = ad.isAdInvalidated

        override fun release() {
            ad.destroy()
        }
    }

    /**
     * An Admob native ad counts as invalid once it is older than the placement's cache time.
     */
    private class GoogleNativeAd(
        private val ads: Ads,
        private val item: AdItem,
        val ad: UnifiedNativeAd
    ) : IAd {
        /**
         * Load time on the monotonic clock, which isAdInvalidated compares against.
         */
        private val loadedAt = SystemClock.elapsedRealtime()

        override fun getAds(): Ads = ads

        override fun getAdItem(): AdItem = item

        /**
         * ad_cache_time is in seconds. With 3600, the ad turns invalid once more than 3,600,000 ms
         * have passed since load; with 0 or less it never expires.
         */
        override fun isAdInvalidated(): Boolean =
            ads.ad_cache_time > 0 && SystemClock.elapsedRealtime() - loadedAt > ads.ad_cache_time * 1000L

        override fun release() {
            ad.destroy()
        }
    }
}
