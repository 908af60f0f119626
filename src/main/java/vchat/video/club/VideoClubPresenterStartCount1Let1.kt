package vchat.video.club

public suspend fun VideoClubPresenter.startCount1Let1(it: VideoClubPresenter.Data) {
        // With no guest, shows no user and zero time left; requires an attached view.
        view!!.updateCountdown(it.isMaster, null, 0L, it.freeSec)
}
