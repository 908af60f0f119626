package vchat.video.club

public suspend fun VideoClubPresenter.startCount1Let5() {
        // Skipped when no view is attached, unlike the countdown updates.
        view?.finishActivity()
}
