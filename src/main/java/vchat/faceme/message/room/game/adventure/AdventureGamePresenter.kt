/*
 * Manages a room adventure game: it keeps a list of seated users the player can pick, shows their
 * picked state in the view, and starts the game with the picked users. Seat lists are built from
 * the current room's seats by reload, which runs on a seat-update event or on request. Each action
 * runs inside execUntilEnd, loads the room game config, changes the shared focusItems under that
 * list's own lock, and then updates the view on the main dispatcher. setView registers with
 * EventBus and detachView unregisters, so seat events reach seatUpdateEvent only between those two
 * calls.
 */
package vchat.faceme.message.room.game.adventure

import android.os.SystemClock
import com.kevin.core.http.net.exception.RestException
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vchat.common.event.RoomSeatUpdateEvent
import vchat.common.greendao.user.UserBase
import vchat.common.manager.LocalH5Provider
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.voice.RoomGameConfig
import vchat.common.voice.manager.RoomManager

class AdventureGamePresenter : AdventureGameContract.Presenter() {

    /**
     * Last config returned by loadGameConfig. Actions pass gameConfig == null as execUntilEnd's
     * first argument, so that argument is true only until a load has succeeded.
     */
    private var gameConfig: RoomGameConfig? = null

    /**
     * Shared by the coroutine bodies and guarded by synchronizing on the list itself; reload swaps
     * its whole contents rather than editing items one by one.
     */
    private val focusItems = ArrayList<AdventureGameContract.SeatFocusItem>()

    override fun chooseAll() {
        execUntilEnd(gameConfig == null, exceptionListener) {
            val config = loadGameConfig()
            // True when at least one item is unpicked, so the tap picks every item. When all are
            // already picked, it clears them. With 2 of 3 picked, all 3 become picked; with 3 of
            // 3, all become unpicked. An empty list counts as all picked, so nothing changes.
            val all = !areAllItemsFocused()
            synchronized(focusItems) {
                focusItems.forEach {
                    it.focused = all
                }
            }
            val count = countFocusedItems()
            withContext(getMainDispatcher()) {
                view?.redrawSeats()
                view?.updateAdventure(config.adventure, count)
                // An empty list gives 0 == 0, so the all-checked state shows as true.
                view?.setAllChecked(count == focusItems.size)
            }
        }
    }

    override fun refresh() {
        execUntilEnd(gameConfig == null, exceptionListener) {
            val config = loadGameConfig()
            config.adventure.drawQuestion()
            val count = countFocusedItems()
            withContext(getMainDispatcher()) {
                view?.updateAdventure(config.adventure, count)
                view?.setAllChecked(count == focusItems.size)
            }
        }
    }

    override fun startGame() {
        execUntilEnd(true) { con ->
            val config = loadGameConfig()
            // Takes a snapshot of picked users as (user, seatId) pairs under the lock, so a
            // concurrent reload cannot change the list while it is read.
            val list = ArrayList<Pair<UserBase, Int>>()
            synchronized(focusItems) {
                focusItems.forEach {
                    if (it.focused)
                        list.add(it.user to it.seatId)
                }
            }
            try {
                val manager = RoomManager.getInstance()
                // Ends quietly without a view update when there is no current room or
                // startAdventure returns null.
                val room = manager.currentRoom ?: return@execUntilEnd
                val adventure = room.startAdventure(con, config.adventure, list) ?: return@execUntilEnd
                withContext(getMainDispatcher()) {
                    view?.showAdventure(adventure)
                }
            } catch (e: RestException) {
                // For this error code, opens the recharge page and then rethrows, so execUntilEnd
                // still handles the failure.
                if (e.code == 8024) {
                    LocalH5Provider.getInstance().openRecharge(context2, "","?from=18")
                }
                throw e
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun seatUpdateEvent(e: RoomSeatUpdateEvent?) {
        // Seat changes reload at once and keep the users who were already picked.
        reload(false)
    }

    override fun reloadSeats(delayed: Boolean) {
        // An explicit seat reload marks every listed user as picked.
        reload(delayed, true)
    }

    override fun setView(view: AdventureGameContract.View?) {
        super.setView(view)
        EventBus.getDefault().register(this)
    }

    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
    }

    private fun reload(delayed: Boolean, selectAll: Boolean = false) {
        execUntilEnd(!delayed && gameConfig == null, exceptionListener) { con ->
            val start = SystemClock.elapsedRealtime()
            val manager = RoomManager.getInstance()
            val seatInfos = manager.currentRoom.seats
            val temp = ArrayList<AdventureGameContract.SeatFocusItem>()
            if (selectAll) {
                seatInfos.forEach {
                    val user = it.user
                    // Skips empty seats, non-positive user ids and the current user, so the player
                    // is never in their own pick list.
                    if (user != null && user.userId > 0 && user.userId != con.userId) {
                        LogUtil.log("janedoe", user.toString())
                        temp.add(AdventureGameContract.SeatFocusItem(user, it.seat_id, true))
                    }
                }
            } else {
                // Holds the ids of users picked before this reload. Users who are still seated
                // keep their pick, new users start unpicked, and users who left drop out.
                val selected = HashSet<Long>()
                synchronized(focusItems) {
                    focusItems.forEach {
                        if (it.focused)
                            selected.add(it.user.userId)
                    }
                }
                seatInfos.forEach {
                    val user = it.user
                    if (user != null && user.userId > 0 && user.userId != con.userId) {
                        LogUtil.log("janedoe", user.toString())
                        temp.add(AdventureGameContract.SeatFocusItem(user, it.seat_id, selected.contains(user.userId)))
                    }
                }
            }
            synchronized(focusItems) {
                focusItems.clear()
                focusItems.addAll(temp)
            }
            // When delayed, waits until at least 300 ms have passed since the reload started
            val ensureMinDelay = {
                if (delayed) {
                    // A negative value is the time still missing to reach 300 ms. For example, 120
                    // ms elapsed gives -180, so the thread sleeps 180 ms. The sleep is capped at
                    // 300 ms.
                    val wait = Math.abs(SystemClock.elapsedRealtime() - start) - 300
                    if (wait < 0L) {
                        Thread.sleep(Math.min(300L, -wait))
                    }
                }
            }
            val count = countFocusedItems()
            // The flag is written before the config loads, so the adventure dialog opens on the
            // first reload that finds the preference unset.
            val shown = con.preferences.getBoolean("open_adventure_dialog", false)
            if (!shown) {
                con.preferences.put("open_adventure_dialog", true)
            }
            try {
                val config = loadGameConfig()
                ensureMinDelay()
                withContext(getMainDispatcher()) {
                    view?.showSeats(focusItems)
                    view?.updateAdventure(config.adventure, count)
                    view?.setAllChecked(count == focusItems.size)
                    if (!shown) {
                        view?.openAdventureDialog(config.adventure)
                    }
                }
            } catch (e: Exception) {
                ensureMinDelay()
                withContext(getMainDispatcher()) {
                    view?.showSeats(focusItems)
                    view?.setAllChecked(count == focusItems.size)
                }
                throw e
            }
        }
    }

    override fun toggleItem(item: AdventureGameContract.SeatFocusItem) {
        execUntilEnd(gameConfig == null, exceptionListener) {
            val config = loadGameConfig()
            item.focused = !item.focused
            val count = countFocusedItems()
            withContext(getMainDispatcher()) {
                view?.redrawSeats()
                view?.updateAdventure(config.adventure, count)
                view?.setAllChecked(count == focusItems.size)
            }
        }
    }

    /**
     * Returns true for an empty list.
     */
    private fun areAllItemsFocused(): Boolean {
        synchronized(focusItems) {
            focusItems.forEach {
                if (!it.focused) {
                    return false
                }
            }
            return true
        }
    }

    private fun countFocusedItems(): Int {
        var count = 0
        synchronized(focusItems) {
            focusItems.forEach {
                if (it.focused) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Fetches the config from the current room each time and caches it in gameConfig.
     */
    private fun loadGameConfig(): RoomGameConfig {
        val manager = RoomManager.getInstance()
        val config = manager.currentRoom.loadGameConfig()
        gameConfig = config
        return config
    }


    /**
     * Passes failures from the actions that use it to the view as an error.
     */
    private val exceptionListener = object : ExecPresenter.CoroutineScopeExcetionListener {
        override fun onException(source: Exception, error: LocaleException) {
            view?.onError(error)
        }

    }

    companion object {
    }
}
