/*
 * Runs a timed video-club room. NightClubEvents arrive on the main thread through EventBus, and
 * onEvent routes them by type to guest arrival, guest departure, gift, renewal and exit handling,
 * all of which update the shared roomData. startRoom builds roomData from NightClubManager, then
 * starts a once-per-second countdown coroutine kept in countJob; every guest change cancels and
 * restarts it through restartCount. Room start and guest join or leave take exitMutex one at a
 * time. For a non-master user the countdown warns near expiry, tries one paid extension once time
 * is up, shows a recharge dialog over a blurred view if that fails, and leaves the room once more
 * than 15 seconds overdue.
 */
package vchat.video.club

import android.view.View
import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.ServerTimeManager
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vchat.common.agora.VoiceEngineManager
import vchat.common.event.NightClubEvent
import vchat.common.greendao.user.UserBase
import vchat.common.live.NightClubManager
import vchat.common.manager.LocalH5Provider
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.StorageContext
import vchat.common.widget.ToastUtils
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog
import vchat.video.R

class VideoClubPresenter : VideoClubContract.Presenter() {

    /**
     * Null until startRoom runs; guest, gift and timing updates are skipped while it is null.
     */
    var roomData: Data? = null
    /**
     * Holds the single countdown loop; restartCount cancels the old one, so a stale loop stops at
     * its next suspension point.
     */
    private var countJob: Job? = null
    /**
     * Holds the recharge dialog shown after a failed auto-extension; addTimeSync dismisses it when
     * a later extension succeeds on a blurred view.
     */
    var tipsDialog: TipsDialog? = null

    /**
     * Locked by startInternal, onUserIn and onUserOut, so building the room and replacing or
     * clearing the guest never interleave.
     */
    val exitMutex = Mutex()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NightClubEvent) {
        LogUtil.d("videoclub", "onEvent ${event.clubType} ${event.host} ${event.gift}${event.startTime}")
        // An exception from any handler is logged and dropped, so one bad event does not break the
        // main-thread subscriber; event types not listed below are ignored.
        try {
            when (event.clubType) {
                //0:退房, 1:用户进来, 2:用户退出, 3:用户送礼, 5:续房
                0 -> requestExitRoom()
                1 -> onUserIn(event.host, event.endTime)
                2 -> onUserOut(event.host)
                3 -> onGiftSent(event.guest.userId, event.gift.gitfName, event.gift.giftPrice)
                5 -> addRoomTime(event.startTime, event.giftCount)
            }
        } catch (e: Exception) {
            LogUtil.e("videoclub", "catch", e)
        }
    }

    override fun setView(view: VideoClubContract.View?) {
        super.setView(view)
        // Registration follows super.setView, so events only reach the presenter once a view is
        // set.
        EventBus.getDefault().register(this)
    }

    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The price comes from config.priceStage and the free seconds from config.experienceDuration;
     * whether the current user is master is decided in Data's init.
     */
    fun createRoomData(): Data {
        return Data(NightClubManager.getInstance().roomInfo.creator.userId,
                NightClubManager.getInstance().roomInfo.roomId,
                NightClubManager.getInstance().config.priceStage,
                NightClubManager.getInstance().config.experienceDuration)
    }

    private fun requestExitRoom() {
        exitRoom(true)
    }

    /**
     * With force true (a server exit event, or a guest more than 15 s overdue) the room is left
     * through forceLeave, otherwise through leaveRoom; either way the activity is then finished on
     * the main thread. The result of execUntilEnd is only logged.
     */
    fun exitRoom(force: Boolean) {
        LogUtil.d("videoclub", execUntilEnd(!force) {
            LogUtil.d("videoclub", "$force start")
            setCountState(force)
            withContext(getMainDispatcher()) {
                view?.finishActivity()
            }
            LogUtil.d("videoclub", "$force finish")
        }.toString())
    }

    private fun setCountState(exit: Boolean) {
        if (exit) {
            NightClubManager.getInstance().forceLeave()
        } else {
            NightClubManager.getInstance().leaveRoom()
        }
    }

    /**
     * Every change to the guest calls this, so the loop always reads the current guest's
     * finishTime.
     */
    fun restartCount() {
        countJob?.cancel()
        countJob = exec(false) { startCount(this, it) }
    }

    /**
     * Each tick reads roomData again. With no data it just waits a second; with no guest it shows
     * the free-time countdown once and ends. Example: finishTime 100000 and server time 90000 give
     * currentTime 10000, which is at most 11000, so the price toast shows once.
     */
    private suspend fun startCount(coroutineScope: CoroutineScope, storageContext: StorageContext) {
        while (true) {
            val data = roomData
            if (data != null) {
                val guest = data.guest
                if (guest == null) {
                    withContext(ExecPresenter.getMainDispatcher()) {
                        showNoGuestCountdown(data)
                    }
                    return
                }
                // remaining time of the current guest in milliseconds
                val currentTime = guest.finishTime - ServerTimeManager.getInstance().serverTime
                withContext(ExecPresenter.getMainDispatcher()) {
                    showGuestCountdown(currentTime, data, guest)
                }
                // A master only sees the countdown; warning, charging and auto-exit apply only to
                // a non-master user.
                if (!data.isMaster) {
                    if (currentTime > 0) {
                        // notifyToast becomes false after the first toast, and addTimeSync also
                        // clears it, so paying early suppresses the warning.
                        if (currentTime <= 11000 && guest.notifyToast) {
                            ToastUtils.show(context2.getString(R.string.video_club_auto_add_time_tip, data.price))
                            guest.notifyToast = false
                        }
                    } else {
                        if (!guest.notifyBlur) {
                            // The flag is set before charging, so the extension is tried once per
                            // expiry; updateGuestTime or extendGuestTime clear it when finishTime
                            // moves into the future.
                            guest.notifyBlur = true
                            try {
                                // user false makes addTimeSync call continueNightClub(1); an
                                // exception from it lands in the catch below.
                                addTimeSync(data, false)
                                withContext(ExecPresenter.getMainDispatcher()) {
                                    showGuestCountdownAfterAddTime(data, guest)
                                }
                            } catch (e: Exception) {
                                LogUtil.e("yaocheng", "", e)
                                withContext(ExecPresenter.getMainDispatcher()) {
                                    showAutoExitTipDialog()
                                }
                            }
                        }
                        // the guest has been over time for more than 15 seconds
                        if (currentTime < -15000) {
                            exitRoom(true)
                            withContext(ExecPresenter.getMainDispatcher()) {
                                ToastUtils.show(R.string.video_club_no_guest_tip)
                            }
                            return
                        }
                    }
                }
            }
            delay(1000)
        }
    }

    private suspend fun showNoGuestCountdown(data: VideoClubPresenter.Data) {
        view!!.updateCountdown(data.isMaster, null, 0L, data.freeSec)
    }

    private suspend fun showGuestCountdown(leftTime: Long, data: VideoClubPresenter.Data, guest: VideoClubPresenter.Data.Guest) {
        view!!.updateCountdown(data.isMaster, guest.user, leftTime, data.freeSec)
    }

    /**
     * Remaining time is recomputed from the finishTime the extension just set, not from the
     * non-positive value the loop held.
     */
    private suspend fun showGuestCountdownAfterAddTime(data: VideoClubPresenter.Data, guest: VideoClubPresenter.Data.Guest) {
        view!!.updateCountdown(data.isMaster, guest.user, guest.finishTime - ServerTimeManager.getInstance().getServerTime(), data.freeSec)
    }

    /**
     * An earlier dialog is dismissed first, so only one is ever tracked. OK opens the recharge
     * page, and the view is blurred until addTimeSync succeeds.
     */
    private suspend fun showAutoExitTipDialog() {
        val presenterStorage = this

        val localStorage = presenterStorage.tipsDialog
        if (localStorage != null) {
            localStorage?.dismiss()
        }
        presenterStorage.tipsDialog = null
        val build = TipsDialog.newBuilder()
        build.setTitleRes(R.string.video_club_auto_exit_tip_dialog_des)
        build.setOkTextRes(R.string.yes)
        build.setOkListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(tipsDialog: TipsDialog, view: View?): Boolean {
                LocalH5Provider.getInstance().openRecharge(presenterStorage.context2, "", "?from=38")
                return false
            }
        })

        val dialog = build.create(presenterStorage.context2)
        dialog.show()
        presenterStorage.tipsDialog = dialog
        presenterStorage.view?.setBlurVisible(true)
    }

    private suspend fun finishActivityIfAttached() {
        view?.finishActivity()
    }

    /**
     * Nothing is fetched until roomData exists.
     */
    override fun loadCoinList() {
        roomData?.let {
            execUntilEnd(true, block = coinListBlock(it))
        }
    }

    /**
     * A non-master, or a room with no data yet, leaves at once; a master must confirm in a dialog
     * first.
     */
    override fun confirmExit() {
        val data = roomData
        if (data == null || !data.isMaster) {
            exitRoom(false)
            return
        }
        val builder = TipsDialog.newBuilder().setTitleRes(R.string.video_club_exit_dialog_title)
                .setOkTextRes(R.string.yes)
                .setOkListener(object : DialogBtnListener<TipsDialog> {
                    override fun onClick(dialog: TipsDialog, view: View?): Boolean {
                        exitRoom(false)
                        return false
                    }
                })
        builder.create(context2).show()
    }

    override fun startRoom() {
        exec(false) { startInternal(this, it) }
    }

    // Loads the room data under the lock, hands it to the view on the main thread, then starts the countdown.
    private suspend fun startInternal(scope: CoroutineScope, storageContext: StorageContext) {
        // The lock is held until restartCount returns, so loading, the view update and the countdown
        // start run as one step.
        val mutex = exitMutex;
        mutex.lock()
        try {
            val data = createRoomData()
            // roomData is set before restartCount, so the new countdown loop sees this data on its
            // first tick.
            roomData = data
            LogUtil.log("jdoe", data.masterId.toString())
            view?.let { view ->
                withContext(ExecPresenter.getMainDispatcher()) {
                    view.showRoomData(data)
                }
            }
            restartCount()
        } finally {
            mutex.unlock()
        }
    }

    /**
     * A user-requested extension calls continueNightClub(2).
     */
    override fun addTime() {
        roomData?.let {
            execUntilEnd(false) { _ -> addTimeSync(it, true) }
        }
    }

    /**
     * notifyBlur is read before charging, so only a view that was already blurred is unblurred
     * afterwards. The returned time is in seconds and becomes the new finishTime; a failing
     * continueNightClub throws to the caller before any toast or state change beyond notifyToast.
     */
    suspend fun addTimeSync(data: Data, user: Boolean) {
        LogUtil.d("videoclub", "扣费")
        val blur = data.guest?.notifyBlur ?: false
        data.guest?.notifyToast = false
        val newClubInfo = NightClubManager.getInstance().continueNightClub(if (user) 2 else 1)
        data.updateGuestTime(newClubInfo.time)
        ToastUtils.show(R.string.video_club_add_time_toast)
        if (blur) {
            withContext(getMainDispatcher()) {
                tipsDialog?.dismiss()
                tipsDialog = null
                view?.setBlurVisible(false)
            }
        }
    }

    /**
     * shouldToast is true only when the guest is a different person. assignGuest starts a free
     * window, e.g. freeSec 30 and server time 1000000 give finishTime 1030000; a positive end time
     * from the event, in seconds, then replaces it.
     */
    suspend fun notifyGuestIn(user: UserBase, time: Long? = null) {
        LogUtil.d("videoclub", "notifyGuestIn $user")
        val data = roomData
        if (data != null) {
            val shouldToast = user.userId != data.guest?.user?.userId
            // keep the current guest's user when it is the same person and already has a ryId
            val guestUser = data.guest?.let {
                if (it.user.userId == user.userId && !it.user.ryId.isEmpty()) {
                    it.user
                } else {
                    user
                }
            } ?: user
            data.assignGuest(guestUser, ServerTimeManager.getInstance().serverTime)
            if (time != null && time > 0) {
                data.updateGuestTime(time)
            }
            withContext(getMainDispatcher()) {
                notifyGuestInBlock(data, guestUser, shouldToast)
            }
            restartCount()
        }
    }

    /**
     * The guest id is checked again here, under the lock, because onUserOut checked it earlier
     * without the lock.
     */
    suspend fun notifyGuestOut(user: UserBase) {
        val data = roomData
        if (data != null && data.guest?.user?.userId == user.userId) {
            data.guest = null
            withContext(getMainDispatcher()) {
                notifyGuestOutBlock(data, user)
            }
            restartCount()
        }
    }

    private fun notifyGuestInBlock(data: Data, user: UserBase, isFirstJoin: Boolean) {
        view?.onGuestJoined(data.isMaster, user, VoiceEngineManager.getInstance().getRemoteView(user.userId), isFirstJoin)
    }

    private fun notifyGuestOutBlock(data: Data, user: UserBase) {
        view?.onGuestLeft(data.isMaster, user)
    }

    /** The master's coin records of this room. */
    private fun coinListBlock(data: Data): suspend CoroutineScope.(StorageContext) -> Unit = {
        val coinList = RestClient.builder().setUrl("/matche/user/userApi/GetNightClubCoinList")
                .addParam("room_id", data.roomId).buildSync(CoinList::class.java).execute()
        withContext(getMainDispatcher()) {
            view?.showCoinRecords(coinList.list ?: emptyList())
        }
    }

    /**
     * For a master, count adds to usedTime and the coin total is shown. Unless userId is the
     * current user's id, the guest gets 60 more seconds.
     */
    private fun addRoomTime(userId: Long, count: Int) {
        val data = roomData ?: return
        if (data.isMaster) {
            data.usedTime += count
            view?.showCoin(data.usedTime)
        }
        if (userId != UserManager.getInstance().userInfo.userId) {
            roomData?.extendGuestTime(60)
        }
    }

    /**
     * The gift is shown only when the current guest sent it, but giftPrice is added to usedTime
     * for every sender and displayed only to a master.
     */
    private fun onGiftSent(userId: Long, giftName: String, giftPrice: Int) {
        LogUtil.d("videoclub", "$userId-$giftName-$giftPrice-${roomData?.guest?.user?.userId}")
        val guest = roomData?.guest
        if (roomData != null && guest != null && userId == guest.user.userId) {
            view.showGift(guest.user, giftName, giftPrice)
        }
        roomData?.let {
            it.usedTime += giftPrice
            if (it.isMaster) {
                view?.showCoin(it.usedTime)
            }
        }
    }

    /**
     * The master's own arrival is filtered out; other arrivals run in the background under
     * exitMutex.
     */
    private fun onUserIn(user: UserBase, time: Long?) {
        LogUtil.d("videoclub", "onUserIn $user")
        if (user.userId == roomData?.masterId) {
            LogUtil.d("videoclub", "onUserIn 过滤掉")
            return
        }
        exec(false) {
            exitMutex.withLock {
                notifyGuestIn(user, time)
            }
        }
    }

    /**
     * This filter runs on the main thread before the lock, so notifyGuestOut checks the guest
     * again.
     */
    private fun onUserOut(user: UserBase) {
        LogUtil.d("videoclub", "onUserOut $user")
        if (user.userId != roomData?.guest?.user?.userId) {
            LogUtil.d("videoclub", "onUserIn 过滤掉")
            return
        }
        exec(false) {
            exitMutex.withLock {
                notifyGuestOut(user)
            }
        }
    }

    /**
     * freeSec is in seconds, finishTime is in server-clock milliseconds, and usedTime adds up the
     * coin amounts from renewals and gifts.
     */
    class Data(val masterId: Long, val roomId: Long, val price: Long, val freeSec: Long) {

        var usedTime = 0L
        val isMaster: Boolean
        var guest: Guest? = null

        init {
            LogUtil.d("videoclub", "$masterId $roomId $price $freeSec")
            isMaster = masterId == UserManager.getInstance().userInfo.userId
        }

        fun assignGuest(user: UserBase, joinTime: Long) {
            guest = Guest(user, joinTime, joinTime + freeSec * 1000)
        }

        /**
         * Time is added from whichever is later, finishTime or now, so overdue time is not
         * charged: finishTime now-5000 with addSec 60 becomes now+60000, not now+55000. Clearing
         * notifyBlur allows another auto-charge once the new period ends.
         */
        fun extendGuestTime(addSec: Long) {
            guest?.apply {
                val now = ServerTimeManager.getInstance().serverTime
                finishTime = if (finishTime - now > 0) finishTime else now
                finishTime += addSec * 1000
                if (finishTime - ServerTimeManager.getInstance().serverTime > 0) {
                    notifyBlur = false
                }
            }
        }

        /**
         * curTime is an absolute server time in seconds and replaces finishTime outright instead
         * of adding to it.
         */
        fun updateGuestTime(curTime: Long) {
            guest?.apply {
                finishTime = curTime * 1000
                if (finishTime - ServerTimeManager.getInstance().serverTime > 0) {
                    notifyBlur = false
                }
            }
        }

        /**
         * notifyToast starts true so the near-expiry warning can show once; notifyBlur starts
         * false so one auto-charge can be tried.
         */
        class Guest(val user: UserBase, join: Long, var finishTime: Long, var notifyToast: Boolean = true, var notifyBlur: Boolean = false)
    }

    /**
     * Gson fills this from the coin-list response; a missing list is shown as an empty one. equals
     * and hashCode compare both fields.
     */
    private class CoinList {
        @SerializedName("list")
        val list: ArrayList<VideoClubContract.CoinItem>? = null
        @SerializedName("total_x_coin")
        val totalXCoin: Long = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CoinList) return false

            if (list != other.list) return false
            if (totalXCoin != other.totalXCoin) return false

            return true
        }

        override fun hashCode(): Int {
            var result = list?.hashCode() ?: 0
            result = 31 * result + totalXCoin.hashCode()
            return result
        }

        override fun toString(): String {
            return "CoinList(list=$list, total_x_coin=$totalXCoin)"
        }
    }
}
