package vchat.video.club

import com.kevin.core.http.net.ServerTimeManager

public suspend fun VideoClubPresenter.startCount1Let3(it: VideoClubPresenter.Data, guest: VideoClubPresenter.Data.Guest) {
        // Left time is finish time minus server time, e.g. 1000 − 990 gives 10; negative once past
        // finish.
        view!!.updateCountdown(it.isMaster, guest.user, guest.finishTime - ServerTimeManager.getInstance().getServerTime(), it.freeSec)
}
