/*
 * The presenter's methods return nothing except isGoldenCard, so every loaded value reaches the
 * screen through one of the view callbacks below. Each load runs off the main thread and delivers
 * its result on the main dispatcher, so callbacks may arrive in any order.
 */
package vchat.contacts.main

import com.opensource.svgaplayer.SVGAVideoEntity
import vchat.common.entity.LureInfo
import vchat.common.entity.NightClubConfig
import vchat.common.entity.matchvideo.MatchConfig
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

/**
 * The Home tab's frame around the Newbie and Nearby lists: match, night club, lucky game, ad and
 * lure entries.
 */
interface MainFilterContract {
    interface View : ForegroundView {
        fun showVipLimitedVideo(videoItem: SVGAVideoEntity)
        fun showLureDialog(lureInfo: LureInfo)
        /**
         * Takes null when there is no offer; MainFilterPresenter passes null for hosts and VIP
         * users, and only a non-null offer also triggers showVipLimitedVideo.
         */
        fun showLureIcon(lureInfo: LureInfo?)
        /**
         * MainFilterPresenter passes isFirst as true on its first report only, including when the
         * report follows a click.
         */
        fun updateLuckyGameIcon(hasFreeGem: Boolean, isFirst: Boolean)
        fun onNightClubConfig(nightClubConfig: NightClubConfig)
        fun onVipInfoChanged(vipInfo: VipManager.VipInfo)
        fun updateMatchCount(matchConfig: MatchConfig)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun refreshVipInfo()
        abstract fun isGoldenCard(): Boolean
        abstract fun loadMatchConfig()
        abstract fun loadLuckyGameState()
        abstract fun onLuckyGameClick()
        abstract fun loadLureInfo()
        abstract fun requestLureDialog(lureInfo: LureInfo, fromClick: Boolean)
        abstract fun loadNightClubConfig()
    }
}
