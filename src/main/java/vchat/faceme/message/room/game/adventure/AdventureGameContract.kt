package vchat.faceme.message.room.game.adventure

import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.mvp.LocaleException
import vchat.common.voice.Adventure
import vchat.common.voice.RoomGameConfig

/**
 * The adventure game panel of a voice room: the seated users to ask, the question and its gift.
 */
interface AdventureGameContract {

    interface View : ForegroundView {
        fun showSeats(items: List<SeatFocusItem>)

        fun redrawSeats()

        fun updateAdventure(adventure: RoomGameConfig.AdventureConfig, focusedCount: Int)

        fun setAllChecked(checked: Boolean)

        fun openAdventureDialog(adventure: RoomGameConfig.AdventureConfig)

        fun showAdventure(adventure: Adventure)

        fun onError(e: LocaleException)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun chooseAll()

        abstract fun refresh()

        abstract fun startGame()

        abstract fun reloadSeats(delayed: Boolean)

        abstract fun toggleItem(item: SeatFocusItem)
    }

    /** A seated user and whether the question goes to them. */
    class SeatFocusItem(val user: UserBase, val seatId: Int, var focused: Boolean)
}
