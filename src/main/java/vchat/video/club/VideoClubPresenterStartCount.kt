package vchat.video.club

import com.kevin.core.http.net.ServerTimeManager
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.StorageContext
import vchat.common.widget.ToastUtils
import vchat.video.R

/**
 * Polls once a second on the caller's coroutine. It ends when the room has no guest, or when a
 * non-master's guest is more than 15 s over time. A tick with null data only waits.
 */
suspend fun VideoClubPresenter.startCount(coroutineScope: CoroutineScope, storageContext: StorageContext) {
    while (true) {
        val data = roomData
        if (data != null) {
            val guest = data.guest
            if (guest == null) {
                withContext(ExecPresenter.getMainDispatcher()) {
                    startCount1Let1(data)
                }
                return
            }
            // remaining time of the current guest in milliseconds
            val currentTime = guest.finishTime - ServerTimeManager.getInstance().serverTime
            withContext(ExecPresenter.getMainDispatcher()) {
                startCount1Let2(currentTime, data, guest)
            }
            if (!data.isMaster) {
                if (currentTime > 0) {
                    // Shows at most once per guest. It fires on the first tick with 11 s or less
                    // left, then notifyToast is cleared.
                    if (currentTime <= 11000 && guest.notifyToast) {
                        ToastUtils.show(context2.getString(R.string.video_club_auto_add_time_tip, data.price))
                        guest.notifyToast = false
                    }
                } else {
                    if (!guest.notifyBlur) {
                        // Set before the add-time call, so a failing call is tried only once per
                        // guest, not every second.
                        guest.notifyBlur = true
                        try {
                            addTimeSync(data, false)
                            withContext(ExecPresenter.getMainDispatcher()) {
                                startCount1Let3(data, guest)
                            }
                        } catch (e: Exception) {
                            LogUtil.e("yaocheng", "", e)
                            withContext(ExecPresenter.getMainDispatcher()) {
                                // If adding time throws, the avatar is blurred instead of
                                // refreshing the guest.
                                startCount1Let4()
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
