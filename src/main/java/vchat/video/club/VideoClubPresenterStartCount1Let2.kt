package vchat.video.club

public suspend fun VideoClubPresenter.startCount1Let2(leftTime: Long, data: VideoClubPresenter.Data, guest: VideoClubPresenter.Data.Guest) {
        // Uses the left time computed by the caller, passed on unchanged.
        view!!.updateCountdown(data.isMaster, guest.user, leftTime, data.freeSec)
}
