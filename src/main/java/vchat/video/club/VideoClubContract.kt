package vchat.video.club

import com.google.gson.annotations.SerializedName
import vchat.common.agora.VoiceEngineManager
import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

/**
 * 视频夜场直播间 contract: the host (master) and one guest at a time; the guest's time is free for
 * the club's experience duration, then paid by the price stage.
 */
interface VideoClubContract {

    interface View : ForegroundView {
        fun finishActivity()

        fun showPrice(price: Long)

        /** The coins the master earned in this room so far. */
        fun showCoin(coin: Long)

        /** hide true: the guest's controls are hidden (the master's own screen). */
        fun setGuestVisible(hide: Boolean)

        fun setBlurVisible(visible: Boolean)

        fun showCoinRecords(records: List<CoinItem>)

        fun onBindMaster(view: android.view.View)

        fun onGuestJoined(animate: Boolean, user: UserBase, view: android.view.View, isFirstJoin: Boolean)

        fun onGuestLeft(animate: Boolean, user: UserBase)

        /** isCountdown: the master's screen; leftTimeMs: the guest's time left; maxTimeS: the free time. */
        fun updateCountdown(isCountdown: Boolean, guestUser: UserBase?, leftTimeMs: Long, maxTimeS: Long)

        fun showGift(fromUser: UserBase, countDesc: String, giftType: Int)

        /** The room as built: the master's video, the price of a stage, and whose controls show. */
        fun showRoomData(data: VideoClubPresenter.Data) {
            onBindMaster(VoiceEngineManager.getInstance().getRemoteView(data.masterId))
            showPrice(data.price)
            setGuestVisible(data.isMaster)
            if (data.isMaster) {
                showCoin(data.usedTime)
            }
        }
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun startRoom()

        abstract fun addTime()

        abstract fun loadCoinList()

        abstract fun confirmExit()
    }

    /** One record of the master's coins: type 25 added time, any other a gift. */
    class CoinItem {
        @SerializedName("type")
        val type: Int = 0
        @SerializedName("user")
        val user: UserBase = UserBase()
        /** Seconds. */
        @SerializedName("time")
        val time: Long = 0
        @SerializedName("price")
        val price: Long = 0
    }
}
