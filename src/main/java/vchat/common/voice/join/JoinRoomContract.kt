/*
 * Declares the MVP contract for joining or creating a voice room: the view gets one callback per
 * outcome, and the presenter's two actions report back only through them.
 */
package vchat.common.voice.join

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.mvp.LocaleException
import vchat.common.voice.RoomInfo

interface JoinRoomContract {

    interface View : ForegroundView {

        fun showError(e: LocaleException)

        fun onJoinFailed(e: LocaleException)

        fun onRoomCreated(info: RoomInfo)

        fun onRoomJoined(info: RoomInfo)
    }

    abstract class Presenter : ForegroundPresenter<JoinRoomContract.View>() {

        /**
         * The value of `openSwitch` comes from the dialog as 1 when the switch is opened and 0
         * when it is not.
         */
        abstract fun createRoom(name: String, category: Int, openSwitch: Int)

        abstract fun joinRoom(roomId: Long)
    }
}
