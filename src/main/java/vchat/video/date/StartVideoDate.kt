/*
 * Starts a video date from a presenter: it begins the local camera preview, then picks one of four
 * ways to present the remote side, and ends with finishStart on the main dispatcher. An existing
 * voice status is reused; otherwise a clip with a positive play length stands in as the remote
 * view, scene 0 joins the voice room and listens to it, and any other scene shows the answer view
 * with giveCoin. View updates run on the main dispatcher and are skipped when getContractView
 * returns null.
 */
package vchat.video.date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import vchat.common.agora.VoiceEngineManager
import vchat.common.manager.LocalH5Provider
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.StorageContext
import vchat.common.video.VideoMatchManager
import vchat.common.widget.dialog.VipDialog
import vchat.video.R

suspend fun VideoDatePresenter.startVideoDate(scope: CoroutineScope, storage: StorageContext) {
    VoiceEngineManager.getInstance().startPreview()
    val contractView = getContractView()
    if (contractView != null) {
        withContext(ExecPresenter.getMainDispatcher()) {
            bindPreviewView(contractView, storage)
        }
    }

    // A non-null voice status only gets its view rebound, and startVoice is not called again.
    val voiceStatus = VideoMatchManager.getInstance().voiceStatus
    if (voiceStatus != null) {
        val contractView = getContractView()
        if (contractView != null) {
            withContext(ExecPresenter.getMainDispatcher()) {
                bindVoiceStatusView(contractView, voiceStatus)
            }
        }
    } else if (!getInfo().videoUrl.isNullOrEmpty() && getInfo().playSecond > 0) {
        // Reached only when videoUrl is non-empty and playSecond is above zero; for example, a
        // playSecond of 0 falls through to the scene check.
        val status = VideoMatchManager.getInstance().startVoice(getInfo().userBase.userId, getInfo().channelId, getInfo().token)
        val contractView = getContractView()
        if (contractView != null) {
            withContext(ExecPresenter.getMainDispatcher()) {
                // drop any earlier fake video before showing a new one
                getVideoView()?.release()
                val fakeVideoView = FakeVideoView(getContext2(), getInfo().videoUrl, getInfo().playSecond, {
                    // On the last free match, a VIP dialog is shown, and both of its buttons hang
                    // up; the first one opens the VIP page before hanging up.
                    if (getInfo().isLastFreeMatch()) {
                        VipDialog(getContext2(),
                                R.string.video_date_vip_dialog_title,
                                R.string.video_date_vip_dialog_summary,
                                R.string.vip_dialog_btn,
                                {
                                    LocalH5Provider.getInstance().openVip(getContext2(), "Vip Center", "?from=36")
                                    callDoHangup()
                                }, {
                            callDoHangup()
                        }).show()
                    } else {
                        callDoHangup()
                    }
                }, {
                    getContractView()?.swapViewsIfLocal()
                })
                // Kept on the presenter so that the release above can find it on the next start.
                setVideoView(fakeVideoView)
                contractView.onBindRemoteView(fakeVideoView)
                contractView.bindVoiceStatus(status)
                contractView.showVideoView()
                callOnVideoStart()
            }
        }
    } else if (getInfo().scene == 0) {
        val status = VideoMatchManager.getInstance().startVoice(getInfo().userBase.userId, getInfo().channelId, getInfo().token)
        // Only this live branch registers the presenter as a listener on the engine room.
        status.engineRoom.addListener(this)

        val contractView = getContractView()
        if (contractView != null) {
            withContext(ExecPresenter.getMainDispatcher()) {
                contractView.onBindRemoteView(VoiceEngineManager.getInstance().getRemoteView(getInfo().userBase.userId))
                contractView.bindVoiceStatus(status)
                contractView.showVideoView()
                callOnVideoStart()
            }
        }
    } else {
        val contractView = getContractView()
        if (contractView != null) {
            withContext(ExecPresenter.getMainDispatcher()) {
                contractView.showAnswerView(getInfo().giveCoin)
                callOnWaitingStart()
            }
        }
    }

    // Runs after every branch, even when no contract view was bound.
    withContext(ExecPresenter.getMainDispatcher()) {
        finishStart()
    }
}
