/*
 * Runs the home content screen: a two-tab pager, entry points for video matching, the night club,
 * lucky games and reward ads, and a promotion badge backed by lure info. onCreateView returns a
 * padded frame straight away with a placeholder and inflates the real layout asynchronously. Only
 * when that inflation finishes does initView run, which registers for EventBus, wires the clicks
 * and starts the presenter loads. The presenter answers through the View callbacks, and
 * main-thread EventBus subscribers refresh the same widgets when VIP state, ad counts or match
 * counts change. pendingLure, currentLure and adInitialized carry state between those callbacks.
 */
package vchat.contacts.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.alibaba.android.arouter.launcher.ARouter
import com.brinotia.deercommon.utils.StatusBarUtil
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.ServerTimeManager
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.common.ad.AdManager
import vchat.common.ad.reward.RewardAdHandle
import vchat.common.ad.reward.RewardAdManager
import vchat.common.analytics.Analytics
import vchat.common.entity.LureInfo
import vchat.common.entity.NightClubConfig
import vchat.common.entity.matchvideo.MatchConfig
import vchat.common.event.Ad10CountChangeEvent
import vchat.common.event.GotAdsEvent
import vchat.common.event.LureDialogEvent
import vchat.common.event.MatchCountChangeEvent
import vchat.common.helper.PermissionHelper
import vchat.common.lure.LureManager
import vchat.common.manager.LocalH5Provider
import vchat.common.manager.SchemeManager
import vchat.common.manager.UserManager
import vchat.common.manager.VipChangeEvent
import vchat.common.manager.VipManager
import vchat.common.util.SVGALoader
import vchat.common.video.VideoMatchManager
import vchat.common.widget.CommonToast
import vchat.common.widget.UnreadTextView
import vchat.contacts.R
import vchat.contacts.lure.LureDialog
import vchat.contacts.match.GameCenterActivity
import vchat.contacts.match.NightClubActivity
import vchat.contacts.recommended.RcmdBaseFragment

class MainContentFragment : RcmdBaseFragment<MainFilterContract.Presenter>(), MainFilterContract.View {

    /**
     * Set when the lure dialog should open as soon as lure info arrives, either from a pending
     * scheme of type 1 or from a LureDialogEvent with no cached lure; showLureIcon consumes it and
     * resets it to false.
     */
    private var pendingLure = false
    /**
     * Ad entry icon, looked up in initViews once the async layout is attached; it is null before
     * that.
     */
    private var adEnterView: FaceImageView? = null
    /**
     * Makes showAdEntry wire the click listener and prefill ads once per fragment instance; it
     * stays false until AdManager reports ads.
     */
    private var adInitialized = false
    /**
     * Last lure passed to showLureIcon, possibly null; when it is null, a LureDialogEvent triggers
     * a reload instead of opening the dialog.
     */
    private var currentLure: LureInfo? = null
    /**
     * Mirrors onPause and onResume so a reward ad that finishes loading while the fragment is
     * paused is not played.
     */
    private var isPaused: Boolean = false
    /**
     * Kept so a new pop animation can cancel the previous one before starting.
     */
    private var popAnimator: AnimatorSet? = null
    /**
     * The lure dialog currently shown; it is dismissed before a new one opens and when the user
     * becomes VIP or levels up.
     */
    private var lureDialog: LureDialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.main_content_fragment
    }

    /**
     * Position 0 gets NewbieFragment and every other position gets NearbyFragment, so the order
     * must match getTabTitles.
     */
    override fun getTabFragmentClass(position: Int): Class<out Fragment?> {
        return when (position) {
            0 -> NewbieFragment::class.java
            else -> NearbyFragment::class.java
        }
    }

    /**
     * Index order matches getTabFragmentClass: newbie first, nearby second.
     */
    override fun getTabTitles(): Array<String?> {
        return arrayOf(
                KlCore.getContext().getString(R.string.newbie_title),
                KlCore.getContext().getString(R.string.nearby_title)
        )
    }

    override fun createPresenter(): MainFilterContract.Presenter {
        return MainFilterPresenter()
    }

    /**
     * Called from the async inflation callback in onCreateView, not from onViewCreated. The
     * isRegistered check keeps EventBus from rejecting a second registration if this runs again.
     * Registering only here means the subscribers below, which call requireView, start after the
     * real layout exists.
     */
    override fun initView(view: View?) {
        super.initView(view)
        initViews(view)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unregistering pairs with the registration made in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The online dialog is shown only on a known non-VIP to VIP transition; a null oldVip skips
     * it. On becoming VIP or levelling up, any open lure dialog is dismissed, and the badge is
     * hidden when the user type is 2 or the new state is VIP. The presenter is asked to refresh
     * VIP info on every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun VipChange(event: VipChangeEvent) {
        val oldVip = event.oldVip
        if (null != oldVip && !oldVip.isVip && event.newVip.isVip) {
            LureManager.getInstance().showOnlineDialog(activity)
        }
        if (event.isBecameVip() || event.isLevelUp()) {
            lureDialog?.dismissAllowingStateLoss()
            if (UserManager.getInstance().getUserInfo().type == 2
                    || event.newVip.isVip) {
                requireView().findViewById<SVGAImageView>(R.id.home_vip_limited).visibility = View.GONE
            }
        }
        presenter.refreshVipInfo()
    }

    /**
     * Re-picks the ad icon for the current golden-card state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ad10CountChangeEvent(event: Ad10CountChangeEvent) {
        updateAdIcon(presenter.isGoldenCard())
    }

    /**
     * Lets ads that arrive after setup enable the entry; showAdEntry ignores it once initialised.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotAdsEvent(event: GotAdsEvent) {
        showAdEntry()
    }

    /**
     * Each of the three entry points builds a fresh PermissionHelper for the camera, microphone
     * and storage groups and navigates only on grant. A denial does nothing.
     */
    override fun initViews(view: View?) {

        var matchIcon = view?.findViewById<View>(R.id.match_icon)
        var rootView = view?.findViewById<View>(R.id.root_view)
        var night_club = view?.findViewById<View>(R.id.night_club)
        var svga_view = view?.findViewById<View>(R.id.svga_view)
        adEnterView = view?.findViewById<FaceImageView>(R.id.ad_enter)

        matchIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var permissionHelper = PermissionHelper(activity)
                permissionHelper.setPermissionSuccessListener(object : PermissionHelper.PermissionSuccessListener {
                    override fun onPermissionGranted(permissionGroup: String?) {
                        // The video-pending flag is set before routing to the matching screen.
                        VideoMatchManager.getInstance().setVideoPending(true)
                        ARouter.getInstance().build("/video/match/matching")
                                .navigation(context)
                    }
                })
                permissionHelper.setPermissionFailListener(object : PermissionHelper.PermissionFailListener {
                    override fun onPermissionDenied(permissionGroupList: String?, permissionFailList: String?, type: Int) {

                    }
                })
                permissionHelper.requestPermissions("android.permission-group.CAMERA", "android.permission-group.MICROPHONE", "android.permission-group.STORAGE")
            }
        })
        // The night club button and the SVGA view open the same NightClubActivity with the same
        // analytics event.
        night_club?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var permissionHelper = PermissionHelper(activity)
                permissionHelper.setPermissionSuccessListener(object : PermissionHelper.PermissionSuccessListener {
                    override fun onPermissionGranted(permissionGroup: String?) {
                        Analytics.instance.trackEvent("140")
                        startActivity(Intent(activity, NightClubActivity::class.java))
                    }
                })
                permissionHelper.setPermissionFailListener(object : PermissionHelper.PermissionFailListener {
                    override fun onPermissionDenied(permissionGroupList: String?, permissionFailList: String?, type: Int) {

                    }
                })
                permissionHelper.requestPermissions("android.permission-group.CAMERA", "android.permission-group.MICROPHONE", "android.permission-group.STORAGE")
            }
        })
        svga_view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var permissionHelper = PermissionHelper(activity)
                permissionHelper.setPermissionSuccessListener(object : PermissionHelper.PermissionSuccessListener {
                    override fun onPermissionGranted(permissionGroup: String?) {
                        Analytics.instance.trackEvent("140")
                        startActivity(Intent(activity, NightClubActivity::class.java))
                    }
                })
                permissionHelper.setPermissionFailListener(object : PermissionHelper.PermissionFailListener {
                    override fun onPermissionDenied(permissionGroupList: String?, permissionFailList: String?, type: Int) {

                    }
                })
                permissionHelper.requestPermissions("android.permission-group.CAMERA", "android.permission-group.MICROPHONE", "android.permission-group.STORAGE")
            }
        })

        // Gives the tab strip 16dp left and 10dp right padding, converted to pixels.
        tabLayout.setPadding(
                DensityUtil.dpToPx(context, 16.0f),
                0,
                DensityUtil.dpToPx(context, 10.0f),
                0

        )
        presenter.loadMatchConfig()

        presenter.loadLuckyGameState()
        showAdEntry()
        // A pending scheme of type 0 switches the pager to the second tab after 2000 ms, so the
        // pager's tabs exist first. Type 1 defers to the lure flow through pendingLure. Any other
        // type is cleared without action. With nothing pending, SchemeManager is asked to jump to
        // its own pending target instead.
        if (SchemeManager.getInstance().hasPendingMainPage()) {
            val type = SchemeManager.getInstance().pendingType
            if (type == 0) {
                viewPager.postDelayed(object : Runnable {
                    override fun run() {
                        viewPager.currentItem = 1
                    }
                }, 2000)
            } else if (type == 1) {
                pendingLure = true
            }
            SchemeManager.getInstance().clearPendingScheme()
        } else {
            SchemeManager.getInstance().jumpToPending(context)
        }
        // Comes after the scheme check so that pendingLure is already set when the lure info reply
        // reaches showLureIcon.
        presenter.loadLureInfo()
        presenter.loadNightClubConfig()
    }

    /**
     * The animation plays on the same home_vip_limited view that the lure and VIP logic show and
     * hide.
     */
    override fun showVipLimitedVideo(videoItem: SVGAVideoEntity) {
        requireView().findViewById<SVGAImageView>(R.id.home_vip_limited).setVideoItem(videoItem)
        requireView().findViewById<SVGAImageView>(R.id.home_vip_limited).startAnimation()
    }

    /**
     * Dismissing first keeps at most one lure dialog referenced. The dialog is shown through
     * childFragmentManager, so it belongs to this fragment.
     */
    override fun showLureDialog(lureInfo: LureInfo) {
        lureDialog?.dismissAllowingStateLoss()
        lureDialog = LureDialog(lureInfo).apply {
            show(this@MainContentFragment.childFragmentManager)
        }
    }

    /**
     * The badge is visible only for non-null info. Its click listener is replaced on each call and
     * captures this call's lureInfo, so with null info a click does nothing. A click requests the
     * dialog with true; the pending path uses false.
     */
    override fun showLureIcon(lureInfo: LureInfo?) {
        currentLure = lureInfo
        requireView().findViewById<SVGAImageView>(R.id.home_vip_limited).visibility = if (lureInfo != null) View.VISIBLE else View.GONE
        requireView().findViewById<SVGAImageView>(R.id.home_vip_limited).setOnClickListener {
            lureInfo?.let {
                Analytics.instance.trackEvent("124")
                presenter.requestLureDialog(it, true)
            }
        }
        // The pending request is consumed even when lureInfo is null, so a missing lure drops it
        // rather than waiting for the next load.
        if (pendingLure) {
            lureInfo?.let { presenter.requestLureDialog(it, false) }
            pendingLure = false
        }
    }

    /**
     * With a cached lure, the dialog is requested at once. Otherwise pendingLure is set and lure
     * info is reloaded, so showLureIcon opens the dialog when the reply arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LureDialogEvent) {
        currentLure?.run {
            presenter.requestLureDialog(this, true)
        } ?: let {
            pendingLure = true
            presenter.loadLureInfo()
        }

    }

    /**
     * Clicks log with trackEventWithParams and selections with trackSnapEvent, using the same
     * codes: index 0 is tagged newbie and any other index nearby.
     */
    override fun onTabClick(position: Int) {
        super.onTabClick(position)
        when (position) {
            0 -> {
                Analytics.instance.trackEventWithParams("11", hashMapOf("page" to "newbie"))
            }
            else -> {
                Analytics.instance.trackEventWithParams("12", hashMapOf("page" to "nearby"))
            }
        }
    }

    override fun onTabSelected(position: Int) {
        super.onTabSelected(position)
        when (position) {
            0 -> {
                Analytics.instance.trackSnapEvent("11", hashMapOf("page" to "newbie"))
            }
            else -> {
                Analytics.instance.trackSnapEvent("12", hashMapOf("page" to "nearby"))
            }
        }
    }

    override fun updateTabStyles(init: Int) {
        super.updateTabStyles(init)
    }


    /**
     * Sets the lucky game button's top drawable to the free-diamond icon when hasFreeGem and to
     * the games icon otherwise. Below API 21 it uses Resources.getDrawable. A show event is logged
     * only when isFirst. The click listener is replaced on each call and captures this call's
     * hasFreeGem. A free gem opens the lottery page with source "109"; otherwise
     * GameCenterActivity starts with extra from = "109". Both paths then notify the presenter.
     */
    override fun updateLuckyGameIcon(hasFreeGem: Boolean, isFirst: Boolean) {

        if (hasFreeGem) {
            // 显示免费钻石入口
            val drawable = if (Build.VERSION.SDK_INT >= 21) mContext.getDrawable(R.mipmap.ic_free_diamonds) else mContext.resources.getDrawable(R.mipmap.ic_free_diamonds)
            view?.findViewById<AppCompatTextView>(R.id.luckygame_icon)?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        } else {
            val drawable = if (Build.VERSION.SDK_INT >= 21) mContext.getDrawable(R.mipmap.ic_luck_games) else mContext.resources.getDrawable(R.mipmap.ic_luck_games)
            view?.findViewById<AppCompatTextView>(R.id.luckygame_icon)?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        }

        if (isFirst) {
            if (hasFreeGem) {
                Analytics.instance.trackShowEventSimple("134")
            } else {
                Analytics.instance.trackShowEventSimple("135")
            }
        }

        LogUtil.debug("jdoe", "")

        view?.findViewById<TextView>(R.id.luckygame_icon)?.setOnClickListener {
            LogUtil.debug("jdoe", hasFreeGem.toString())
            if (hasFreeGem) {
                LocalH5Provider.getInstance().openLottery(context, "", "109")
                Analytics.instance.trackEvent("136")
            } else {
                val intent = Intent(activity, GameCenterActivity::class.java)
                intent.putExtra("from", "109")
                startActivity(intent)
                Analytics.instance.trackEvent("137")
            }
            presenter.onLuckyGameClick()
        }

    }

    /**
     * Config times are multiplied by 1000 to compare with the server time, both ends inclusive.
     * For example, startTime 3600 and endTime 7200 become 3_600_000 and 7_200_000, so a server
     * time of 5_000_000 loads the animation. Outside the window nothing is loaded and nothing is
     * stopped.
     */
    override fun onNightClubConfig(nightClubConfig: NightClubConfig) {
        val current = ServerTimeManager.getInstance().serverTime
        val startTime = nightClubConfig.startTime * 1000L
        val endTime = nightClubConfig.endTime * 1000L
        if (startTime <= current && endTime >= current) {
            SVGALoader.loadAnimation(requireView().findViewById(R.id.svga_view), "night_club.svga")
        }
    }

    /**
     * Returns a FrameLayout at once, padded by the status bar height on top and 56dp at the
     * bottom, and holding the synchronously inflated placeholder. The presenter is created first
     * so initView can use it. AsyncLayoutInflater builds the real layout off the main thread and
     * calls back on the main thread, where the placeholder is swapped out.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContext = activity
        initPresenter()
        val rootView = FrameLayout(inflater.context)
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, DensityUtil.dpToPx(context, 56f))
        LogUtil.debug("jdoe", "go to inflate async")
        val mAsyncLayoutInflater = AsyncLayoutInflater(inflater.context)
        mAsyncLayoutInflater.inflate(R.layout.main_content_fragment, rootView, object : AsyncLayoutInflater.OnInflateFinishedListener {
            override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                // Skips attaching the layout and running initView if the fragment was destroyed
                // while inflation ran.
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
                rootView.removeAllViews()
                rootView.addView(view)
                LogUtil.debug("jdoe", "inflate finish and init")
                initView(view)
            }
        })
        inflater.inflate(R.layout.home_content_empty, rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initView runs once the layout is inflated
    }

    /**
     * The pop view is absent until the async layout is attached; the safe call then skips the
     * animation.
     */
    override fun onTagResume(fragmentTag: String?) {
        super.onTagResume(fragmentTag)
        view?.findViewById<LinearLayout>(R.id.pop_view)?.apply {
            playPopAnimation(this)
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }


    /**
     * Timeline: 500 ms held invisible, 300 ms fade in, 1500 ms fully visible, 300 ms fade out,
     * 2600 ms in total and ending at alpha 0. Cancelling the earlier set first stops two sets from
     * driving alpha at once.
     */
    private fun playPopAnimation(targetView: View?) {
        val animatorSet = AnimatorSet()
        val stayHidden = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 0f).apply {
            duration = 500
        }
        val fadeIn = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f).apply {
            duration = 300
        }
        val stayVisible = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 1f).apply {
            duration = 1500
        }
        val fadeOut = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0f).apply {
            duration = 300
        }

        animatorSet.playSequentially(stayHidden, fadeIn, stayVisible, fadeOut)
        popAnimator?.cancel()
        popAnimator = animatorSet
        popAnimator?.start()

    }

    /**
     * Golden-card state is read again at click time. A golden card opens the lottery page with
     * source "100". Otherwise a reward ad of type 10 is shown. A toast appears when it is
     * displayed, ready or failed, and the reward is requested only when reached is true. A loaded
     * ad plays only if the activity is not finishing, the fragment is not paused and
     * userVisibleHint is true.
     */
    fun showAdEntry() {
        if (!adInitialized && AdManager.getInstance().hasAds()) {
            updateAdIcon(presenter.isGoldenCard())
            adEnterView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (presenter.isGoldenCard()) {
                        Analytics.instance.trackEvent("203")
                        LocalH5Provider.getInstance().openLottery(activity, "", "100")
                    } else {
                        Analytics.instance.trackEvent("202")

                        RewardAdHandle.getInstance().showAd10(activity, object : RewardAdManager.IRewardAd() {
                            override fun onDisplayed(type: Int) {
                                CommonToast.show(KlCore.getContext().getString(R.string.diamond_coming))
                            }

                            override fun onRewardResult(reached: Boolean, rewardId: String, type: Int) {
                                if (reached) {
                                    RewardAdHandle.getInstance().requestReward(activity, 10, rewardId)
                                }
                            }

                            override fun onLoaded(type: Int) {
                                activity?.run {
                                    if (!isFinishing && !isPaused && userVisibleHint) {
                                        RewardAdManager.getInstance().playReadyAd(activity, 10)
                                    }
                                }
                            }

                            override fun onFailed(type: Int) {
                                CommonToast.show(KlCore.getContext().getString(R.string.diamond_coming))
                            }

                            override fun onReady(type: Int) {
                                CommonToast.show(KlCore.getContext().getString(R.string.diamond_coming))
                            }
                        })
                    }

                }
            })

            // Ads are prefilled only for non-golden users, judged at setup time.
            if (!presenter.isGoldenCard()) {
                RewardAdManager.getInstance().fillAds(activity)
            }
            adInitialized = true
        }
    }

    /**
     * Golden-card users get the lucky draw image and everyone else the gifts image.
     */
    private fun updateAdIcon(isGoldenCard: Boolean) {
        if (isGoldenCard) {
            adEnterView?.loadResource(R.mipmap.play_lucky_draw)
        } else {
            adEnterView?.loadResource(R.mipmap.ad_gifts)
        }
    }

    /**
     * Positive remaining days clear the match badge to 0; otherwise the badge keeps its count.
     */
    override fun onVipInfoChanged(vipInfo: VipManager.VipInfo) {
        if (vipInfo.remainingDays > 0) {
            requireView().findViewById<UnreadTextView>(R.id.unread_text).setNumber(0)
        }
    }

    /**
     * VIP users (is_vip above 0) and MCN users always see 0; others see the event count, for
     * example 3 for a count of 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMatchCount(event: MatchCountChangeEvent) {
        if (UserManager.getInstance().getUserInfo().is_vip > 0 || UserManager.getInstance().getUserInfo().isMcnUser()) {
            requireView().findViewById<UnreadTextView>(R.id.unread_text).setNumber(0)
        } else {
            requireView().findViewById<UnreadTextView>(R.id.unread_text).setNumber(event.count)
        }
    }

    /**
     * Uses the same VIP and MCN rule as refreshMatchCount, with leftMatchCounts from the loaded
     * config.
     */
    override fun updateMatchCount(matchConfig: MatchConfig) {
        if (UserManager.getInstance().getUserInfo().is_vip > 0 || UserManager.getInstance().getUserInfo().isMcnUser()) {
            requireView().findViewById<UnreadTextView>(R.id.unread_text).setNumber(0)
        } else {
            requireView().findViewById<UnreadTextView>(R.id.unread_text).setNumber(matchConfig.leftMatchCounts)
        }
    }


}
