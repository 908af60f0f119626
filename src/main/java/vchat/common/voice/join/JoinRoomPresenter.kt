package vchat.common.voice.join

import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.voice.RoomInfo
import vchat.common.voice.manager.RoomManager

/**
 * Creates or joins the voice room off the main thread (RoomManager waits for the server, the IM
 * chat room and the voice channel) and tells the view how it went.
 */
class JoinRoomPresenter : JoinRoomContract.Presenter() {

    override fun createRoom(name: String, category: Int, openSwitch: Int) {
        exec(object : ExecPresenter.Exec<RoomInfo>(true) {
            override fun compute(): RoomInfo {
                return RoomManager.getInstance().createRoom(name, category, openSwitch)
            }

            override fun onResult(result: RoomInfo) {
                view?.onRoomCreated(result)
            }

            override fun onError(error: LocaleException) {
                view?.showError(error)
            }
        })
    }

    override fun joinRoom(roomId: Long) {
        exec(object : ExecPresenter.Exec<RoomInfo>(true) {
            override fun compute(): RoomInfo {
                return RoomManager.getInstance().joinRoom(roomId)
            }

            override fun onResult(result: RoomInfo) {
                view?.onRoomJoined(result)
            }

            override fun onError(error: LocaleException) {
                view?.onJoinFailed(error)
            }
        })
    }
}
