/*
 * Handles Agora RTC engine callbacks for a video call by reading the current call operator from
 * CallManager and driving the presenter and its view. Connection loss and a remote user going
 * offline post work to AppHandler, show a toast and finish the call. The first remote audio frame
 * ends the call through the presenter for non-free calls. A successful join by the local user on a
 * non-free call runs a blacklist check in a presenter coroutine. With no operator, every handler
 * only logs.
 */
package vchat.video.v2

import com.kevin.core.app.AppHandler
import com.kevin.core.http.utils.ToastUtil
import com.kevin.core.utils.LogUtil
import io.agora.rtc.IRtcEngineEventHandler
import vchat.common.call.CallManager
import vchat.common.greendao.im.ImCallMessageBean
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.video.R

class FaceVideo2PresenterRtcEventHandler(val presenter: FaceVideo2Presenter) :
    IRtcEngineEventHandler() {
    override fun onConnectionLost() {
        super.onConnectionLost()
        LogUtil.log("yaocheng", "")
        val operatorO = CallManager.getInstance().operator
        operatorO?.run {
            // The hang-up, toast and view update run later on AppHandler, not inside the engine
            // callback.
            AppHandler.post(Runnable {
                // Only direct calls are hung up through CallManager; other calls just show the
                // toast and finish the view.
                if (isDirectCall){
                    // The first argument is true once any time has elapsed; for example, 65400 ms
                    // gives true and 65 seconds.
                    CallManager.getInstance().hangUpCall(
                        durationMillis>0,
                        ImCallMessageBean.HangUpType.USER_CLOSE, (durationMillis/1000).toInt()
                    )
                }
                ToastUtil.showToastMessage(presenter.getContext2().getString(R.string.video_text_net_error))
                LogUtil.log("yaocheng", "链接丢失")
                presenter.view?.onCallFinished(false, operatorO)
            })
        }

    }

    override fun onError(err: Int) {
        LogUtil.log("yaocheng", err.toString())
        super.onError(err)
    }

    override fun onFirstRemoteAudioFrame(uid: Int, elapsed: Int) {
        super.onFirstRemoteAudioFrame(uid, elapsed)
        LogUtil.log("yaocheng", CallManager.getInstance().operator.toString())
        LogUtil.log("yaocheng", uid.toString())
        LogUtil.log(
            "yaocheng",
            "${CallManager.getInstance().operator?.isFreeCall} ${CallManager.getInstance().operator?.contact?.userId}"
        )
        CallManager.getInstance().operator?.run {
            if (!isFreeCall) {
                // Non-free calls are ended as soon as audio from the remote uid, widened to Long,
                // arrives.
                presenter.endCall(uid.toLong())
            }
        }

    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        super.onJoinChannelSuccess(channel, uid, elapsed)

        val operatorO = CallManager.getInstance().operator
        LogUtil.log("yaocheng", operatorO.toString())
        LogUtil.log("yaocheng", uid.toString())
        CallManager.getInstance().operator?.run {
            if (!isFreeCall) {
                // The blacklist check runs only when the joined uid matches the local user's id.
                if (uid == UserManager.getInstance().userInfo.userId.toInt()) {
                    presenter.launchScope(
                        false,
                        onCatch = object : ExecPresenter.DefaultCoroutineScopeExcetionListener() {
                            override fun onException(source: Exception, error: LocaleException) {
                                super.onException(source, error)
                                LogUtil.log("yaocheng", "发消息失败")
                                // A failed blacklist check finishes the call using the operator
                                // read at the top of the callback.
                                presenter.view?.onCallFinished(false, operatorO)
                            }
                        },
                    ) {
                        CallManager.getInstance().checkBlacklist()
                    }
                }
            }
        }


    }

    override fun onUserOffline(uid: Int, reason: Int) {
        super.onUserOffline(uid, reason)
        LogUtil.log("yaocheng", "$uid ${reason.toString()}")
        CallManager.getInstance().operator?.let { operator ->
            AppHandler.post(Runnable {
                // Only the contact's uid going offline ends the call; other uids are ignored, and
                // the reason is only logged.
                if (operator.contact.userId == uid.toLong()) {
                    ToastUtil.showToastMessage(presenter.getContext2().getString(R.string.video_remote_shut_down))
                    presenter.view?.onCallFinished(false, operator)
                }
            })
        }


    }

}
