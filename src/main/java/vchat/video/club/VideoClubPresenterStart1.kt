package vchat.video.club

import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.StorageContext

// Loads the room data under the lock, hands it to the view on the main thread, then starts the countdown.
public suspend fun VideoClubPresenter.startInternal(scope: CoroutineScope, storageContext: StorageContext) {
        // The lock is held until restartCount returns, so loading, the view update and the countdown
        // start run as one step.
        val mutex = exitMutex;
        mutex.lock()
        try {
            val data = createRoomData()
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
