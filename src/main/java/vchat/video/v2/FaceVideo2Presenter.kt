/*
 * Runs one call of the call screen. start binds the user, joins the channel at once for a call
 * that is not free, and arms a ring timeout. answer, or endCall from the channel, reaches
 * startLoop, which marks the call connected and hands timing and charging to videoStartLoop.
 * Refuse, hang-up, the time-out and the close event all end in finish, and the joined, loop and
 * finished flags keep each step to one run.
 */
package vchat.video.v2

import com.kevin.core.http.net.RestClient
import com.kevin.core.http.utils.ToastUtil
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vchat.common.agora.VideoChatManager
import vchat.common.call.CallManager
import vchat.common.call.CloseCallActivityEvent
import vchat.common.entity.ChargeInfo
import vchat.common.greendao.im.ImCallMessageBean
import vchat.common.greendao.im.ImGiftBean
import vchat.common.greendao.im.ImTextBean
import vchat.common.im.bean.DisplayMessage
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.StorageContext
import vchat.video.R
import vchat.video.date.FakeVideoView

/**
 * One call of the call screen: the caller joins the channel at once (the invitation goes out when
 * the join succeeds), the callee rings until answer or refuse; once both are on, videoStartLoop
 * times and charges the call.
 */
class FaceVideo2Presenter : FaceVideo2Contract.Presenter() {

    val videoChatManager: VideoChatManager = VideoChatManager.getInstance()

    /** The minute whose balance was last checked. */
    var connectTime = -1L

    /** The minute last charged. */
    var lastTime = -1L

    /**
     * True from the moment the count dialog opens until the user chooses to continue; the end of
     * the countdown hangs up only while it is still true.
     */
    var isCountDialogShown = false

    private var videoView: FakeVideoView? = null
    private var countDialog: FaceVideo2CountDialog? = null
    private var loop: Job? = null
    private var ringTimeout: Job? = null
    /**
     * Whether this presenter is in the channel; it guards both joining and leaving.
     */
    private var joined = false
    /**
     * Set by the first finish so the view hears about the end only once.
     */
    private var finished = false

    fun getVideoView(): FakeVideoView? = videoView

    fun setVideoView(videoView: FakeVideoView?) {
        this.videoView = videoView
    }

    fun launchScope(
        showProgress: Boolean,
        onCatch: CoroutineScopeExcetionListener,
        block: suspend CoroutineScope.(StorageContext) -> Unit
    ): Job = exec(showProgress, onCatch, block)

    override fun start(granted: Boolean) {
        val operator = CallManager.getInstance().operator
        // With no call in progress, the screen is closed at once, and insufficient funds is not
        // reported.
        if (operator == null) {
            view?.onCallFinished(false, null)
            return
        }
        // Guarded so a second start does not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val fee = operator.chargePerMinute
        view?.bindUser(operator.isFreeCall, operator.contact, fee)
        // A call that is not free is laid out as paid from the start.
        view?.updateLayout(false, !operator.isFreeCall, false)
        if (!operator.isFreeCall) {
            // The caller goes into the channel at once and waits there for the other side.
            joinChannel(operator)
        }
        // After remainingMinuteMillis, a call that still has no duration is hung up as
        // TIME_OUT_CLOSE.
        ringTimeout = launch(ExecPresenter.getMainDispatcher()) {
            delay(operator.remainingMinuteMillis)
            // The identity check skips the hang-up when CallManager has since moved on to another
            // call.
            if (operator.durationMillis == 0L && operator === CallManager.getInstance().operator) {
                CallManager.getInstance().hangUpCall(false, ImCallMessageBean.HangUpType.TIME_OUT_CLOSE, 0)
                finish(false, operator)
            }
        }
    }

    private fun joinChannel(operator: CallManager.CallOperator) {
        // Both the caller's start and the callee's answer come here; the flag keeps it to one
        // join.
        if (joined) {
            return
        }
        joined = true
        // Events of the RTC engine are delivered to a handler that holds this presenter.
        videoChatManager.init(getContext2(), FaceVideo2PresenterRtcEventHandler(this))
        if (!operator.isVoiceCall) {
            view?.onBindLocalView(videoChatManager.createUserView(UserManager.getInstance().userInfo.userId))
            videoChatManager.startPreview()
        }
        videoChatManager.muteLocalVideo(true)
        videoChatManager.muteLocalAudio(true)
        videoChatManager.joinChannel(null, operator.channelId, "", UserManager.getInstance().userInfo.userId.toInt())
    }

    /** Both sides are on the call: it is timed from here. */
    private fun startLoop(operator: CallManager.CallOperator, toId: Long?) {
        // Only the first of answer and endCall starts the loop; later calls return here.
        if (loop != null) {
            return
        }
        // Stops the ring timeout so that a connected call is not hung up by it.
        ringTimeout?.cancel()
        operator.markConnected()
        loop = exec(false) {
            videoStartLoop(this, it, operator, toId)
        }
    }

    /** The other end is on the call (its first audio frame reached the caller). */
    fun endCall(uid: Long) {
        val operator = CallManager.getInstance().operator ?: return
        // startLoop runs on the main dispatcher, as it does from answer, so loop and ringTimeout
        // are changed from one thread.
        launch(ExecPresenter.getMainDispatcher()) {
            startLoop(operator, uid)
        }
    }

    fun startRemoteVideo(call: CallManager.CallOperator, toId: Long?) {
        startFakeVideo(call, call.maxCallDuration > 0)
    }

    private fun startFakeVideo(operator: CallManager.CallOperator, isMaxClose: Boolean) {
        // Detach the previous view before replacing it, so only one fake video stays bound.
        getVideoView()?.release()
        val videoView = FakeVideoView(
            getContext2(),
            operator.callMessage.video_url,
            if (isMaxClose) Int.MAX_VALUE else operator.callMessage.close_second, {
                // When the close time elapses, a positive tag_id shows the count dialog. Otherwise
                // the call is hung up with a toast.
                if (operator.callMessage.tag_id > 0) {
                    showCountDialog(operator)
                } else {
                    hangUp()
                    ToastUtil.showToastMessage(getContext2().getString(R.string.video_remote_shut_down))
                }
            }, {
                // The second callback records on the operator when the fake video starts.
                operator.markVideoStart()

            })
        setVideoView(videoView)
        view?.onBindRemoteView(videoView)
    }

    /** The free time is up: counts down, then ends the call unless the user goes on to pay. */
    fun showCountDialog(call: CallManager.CallOperator) {
        if (isCountDialogShown) {
            return
        }
        isCountDialogShown = true
        val dialog = FaceVideo2CountDialog(getContext2())
        countDialog = dialog
        // The count is at least one second, so the progress fraction never divides by zero. With
        // countdownTime 3, the dialog shows 3 (1.0), 2 (0.67) and 1 (0.33), then ends; a value of
        // 0 or less shows 1 (1.0) once.
        val total = call.countdownTime.coerceAtLeast(1)
        dialog.setContinueListener {
            isCountDialogShown = false
            showCharge(call)
        }
        dialog.show()
        launch(ExecPresenter.getMainDispatcher()) {
            var left = total
            while (left > 0 && dialog.isShowing) {
                dialog.updateCount(left, left.toFloat() / total)
                delay(1000)
                left--
            }
            // Continuing cleared the flag, so the call goes on; a countdown that runs out, or a
            // dialog closed any other way, still hangs up.
            if (isCountDialogShown) {
                dialog.dismiss()
                hangUp()
            }
        }
    }

    private fun showCharge(call: CallManager.CallOperator) {
        exec(true) {
            // The charge info is fetched synchronously inside exec, and the dialog is then shown
            // on the main dispatcher.
            val info = RestClient.builder().setUrl("/matche.paycenter/payCenterApi/getChargeInfoAndDiamond")
                .addParam("to_user_id", call.contact.userId)
                .buildSync(ChargeInfo::class.java).execute()
            withContext(ExecPresenter.getMainDispatcher()) {
                view?.showChargeDialog(call.contact, info, call.isVoiceCall)
            }
        }
    }

    override fun answer(voice: Boolean) {
        val operator = CallManager.getInstance().operator ?: return
        // The call is accepted first, then joining and starting the loop happen back on the main
        // dispatcher, even if accepting failed.
        exec(false) {
            acceptPendingCall()
            withContext(ExecPresenter.getMainDispatcher()) {
                joinChannel(operator)
                startLoop(operator, operator.contact.userId)
            }
        }
    }

    /**
     * Accepts the pending call through CallManager.
     */
    private suspend fun acceptPendingCall() {
        // An exception from acceptCall ends here, so the caller resumes normally either way.
        try {
            CallManager.getInstance().acceptCall()

        } catch (e: Exception) {
            LogUtil.e("FaceVideo2Presenter", "acceptCall failed", e)
        }
    }

    override fun refuse() {
        CallManager.getInstance().cancelCall()
        finish(false, null)
    }

    override fun hangUp() {
        // Read before hangUp so that finish still gets this call's operator.
        val operator = CallManager.getInstance().operator
        CallManager.getInstance().hangUp()
        finish(false, operator)
    }

    override fun onSwitchCamera() {
        videoChatManager.switchCamera()
    }

    override fun onPermissionDenied() {
        CallManager.getInstance().cancelCall()
        finish(false, null)
    }

    override fun onRefuseNoMoney() {
        val operator = CallManager.getInstance().operator
        CallManager.getInstance().hangUp()
        finish(true, operator)
    }

    override fun toMessageData(message: DisplayMessage): FaceVideo2Contract.MessageData? {
        val incoming = message.messageDirection == DisplayMessage.DisplayMessageDirection.RECEIVE
        // Text and gift messages map to row types 0 to 3 by direction, and a gift with no name
        // gets empty text; any other content gives null.
        return when (val content = message.content) {
            is ImTextBean -> if (incoming) {
                FaceVideo2Contract.MessageData(message.messageId, 0, messageIn = FaceVideo2Contract.MessageIn(content.content))
            } else {
                FaceVideo2Contract.MessageData(message.messageId, 1, messageOut = FaceVideo2Contract.MessageOut(content.content))
            }
            is ImGiftBean -> if (incoming) {
                FaceVideo2Contract.MessageData(message.messageId, 2, giftIn = FaceVideo2Contract.GiftIn(content, content.giftName ?: ""))
            } else {
                FaceVideo2Contract.MessageData(message.messageId, 3, giftOut = FaceVideo2Contract.GiftOut(content, content.giftName ?: ""))
            }
            else -> null
        }
    }

    /** The other side hung up or the channel was closed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseCall(event: CloseCallActivityEvent) {
        val operator = CallManager.getInstance().operator
        // The operator is taken before reset so that finish reports the call that just ended.
        CallManager.getInstance().reset()
        finish(false, operator)
    }

    private fun finish(insufficient: Boolean, operator: CallManager.CallOperator?) {
        if (finished) {
            return
        }
        finished = true
        // Jobs are cancelled and the fake video is released before leaving the channel and telling
        // the view.
        loop?.cancel()
        ringTimeout?.cancel()
        videoView?.release()
        leaveChannel()
        // paid is true only for a known operator whose call is not free; a null operator is laid
        // out as unpaid.
        view?.updateLayout(false, operator?.isFreeCall == false, true)
        view?.onCallFinished(insufficient, operator)
    }

    private fun leaveChannel() {
        // Clearing joined lets a detachView after finish skip a second leave.
        if (joined) {
            joined = false
            videoChatManager.leaveChannel()
        }
    }

    override fun detachView() {
        // Also leaves the channel for a screen closed without finish.
        EventBus.getDefault().unregister(this)
        leaveChannel()
        super.detachView()
    }
}
