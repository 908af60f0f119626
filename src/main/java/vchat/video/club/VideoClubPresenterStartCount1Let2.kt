package vchat.video.club

public suspend fun VideoClubPresenter.startCount1Let2(leftTime: Long, data: VideoClubPresenter.Data, guest: VideoClubPresenter.Data.Guest) {
        // Uses the left time computed by the caller, passed on unchanged.
        getView()!!.updateCountdown(data.isMaster(), guest.getUser(), leftTime, data.getFreeSec())
}
