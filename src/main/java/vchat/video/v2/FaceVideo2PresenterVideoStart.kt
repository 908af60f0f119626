package vchat.video.v2

import com.kevin.core.http.utils.ToastUtil
import vchat.common.call.CallManager
import vchat.video.R
import vchat.video.date.FakeVideoView

class FaceVideo2PresenterVideoStart(
    private val presenter: FaceVideo2Presenter,
    private val operator: CallManager.CallOperator,
    private val isMaxClose: Boolean
) {
    operator fun invoke() {
        // Detach the previous view before replacing it, so only one fake video stays bound.
        presenter.getVideoView()?.release()
        val videoView = FakeVideoView(
            presenter.getContext2(),
            operator.callMessage.video_url,
            if (isMaxClose) Int.MAX_VALUE else operator.callMessage.close_second, {
                // When the close time elapses, a positive tag_id shows the count dialog. Otherwise
                // the call is hung up with a toast.
                if (operator.callMessage.tag_id > 0) {
                    presenter.showCountDialog(operator)
                } else {
                    presenter.hangUp()
                    ToastUtil.showToastMessage(presenter.getContext2().getString(R.string.video_remote_shut_down))
                }
            }, {
                operator.markVideoStart()

            })
        presenter.setVideoView(videoView)
        presenter.view?.onBindRemoveView(videoView)
    }
}
