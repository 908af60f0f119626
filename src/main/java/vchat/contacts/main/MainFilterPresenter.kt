package vchat.contacts.main

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.coroutines.withContext
import vchat.common.ad.reward.RewardAdHandle
import vchat.common.entity.LureInfo
import vchat.common.live.NightClubManager
import vchat.common.lure.LureManager
import vchat.common.manager.UserManager
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.video.VideoMatchManager

class MainFilterPresenter : MainFilterContract.Presenter() {

    private var luckyGameShown = false

    override fun refreshVipInfo() {
        exec(false) {
            val vip = VipManager.instance.getVip()
            withContext(ExecPresenter.getMainDispatcher()) { view?.onVipInfoChanged(vip) }
        }
    }

    /**
     * A golden card is what a user holds once the day's rewarded videos are used up: the ad entry
     * then opens the lottery.
     */
    override fun isGoldenCard(): Boolean {
        return !RewardAdHandle.getInstance().hasRewardAdQuota()
    }

    override fun loadMatchConfig() {
        exec(false) {
            VideoMatchManager.getInstance().fetchMatchConfig()
            val config = VideoMatchManager.getInstance().matchConfig
            withContext(ExecPresenter.getMainDispatcher()) { view?.updateMatchCount(config) }
        }
    }

    /**
     * Free gems are the free rewarded plays left today; the first state shown is reported.
     */
    override fun loadLuckyGameState() {
        exec(false) {
            val hasFreeGem = RewardAdHandle.getInstance().hasFreeLeft()
            withContext(ExecPresenter.getMainDispatcher()) {
                view?.updateLuckyGameIcon(hasFreeGem, !luckyGameShown)
                luckyGameShown = true
            }
        }
    }

    override fun onLuckyGameClick() {
        loadLuckyGameState()
    }

    /**
     * Only non-VIP users who are not hosts (type 2) get the offer; the others see no lure icon.
     */
    override fun loadLureInfo() {
        exec(false) {
            val user = UserManager.getInstance().userInfo
            val lure: LureInfo? = if (user.type != 2 && VipManager.instance.getVipOrNull()?.isVip != true) {
                LureManager.getInstance().fetchOffer(0)
            } else null
            withContext(ExecPresenter.getMainDispatcher()) {
                view?.showLureIcon(lure)
                if (lure != null) {
                    SVGAParser.shareParser().decodeFromAssets("vip_limited.svga", object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            view?.showVipLimitedVideo(videoItem)
                        }

                        override fun onError() {
                        }
                    })
                }
            }
        }
    }

    /**
     * The dialog opens once its three cover videos are downloaded.
     */
    override fun requestLureDialog(lureInfo: LureInfo, fromClick: Boolean) {
        exec(fromClick) {
            LureManager.getInstance().downloadCovers(lureInfo, 3, 0)
            withContext(ExecPresenter.getMainDispatcher()) { view?.showLureDialog(lureInfo) }
        }
    }

    override fun loadNightClubConfig() {
        exec(false) {
            val config = NightClubManager.getInstance().fetchNightClubConfig()
            withContext(ExecPresenter.getMainDispatcher()) { view?.onNightClubConfig(config) }
        }
    }
}
