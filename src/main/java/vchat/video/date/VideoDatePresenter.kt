package vchat.video.date

import android.os.SystemClock
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vchat.common.agora.AbsEngineRoomInfo
import vchat.common.agora.VoiceEngineManager
import vchat.common.entity.matchvideo.MatchInfo
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.StorageContext
import vchat.common.video.VideoMatchActionEnum
import vchat.common.video.VideoMatchManager

/**
 * The video date with the matched user (VideoMatchManager.matchInfo): starts the local preview and
 * the voice session (startVideoDate), counts the elapsed time, answers, refuses or hangs up through
 * VideoMatchManager, and closes the screen when the manager leaves the video page.
 */
class VideoDatePresenter : ForegroundPresenter<VideoDateContract.View>(),
        AbsEngineRoomInfo.EngineRoomListener, VideoMatchManager.IMatchActionListener {

    private lateinit var info: MatchInfo
    private var videoView: FakeVideoView? = null
    private var timer: Job? = null
    private var started = false

    fun setInfo(info: MatchInfo) {
        this.info = info
    }

    fun getInfo(): MatchInfo = info

    fun getContractView(): VideoDateContract.View? = view

    fun getVideoView(): FakeVideoView? = videoView

    fun setVideoView(videoView: FakeVideoView?) {
        this.videoView = videoView
    }

    fun start() {
        if (started) {
            return
        }
        started = true
        VideoMatchManager.getInstance().addListener(this)
        view?.showUserInfo(info.userBase)
        exec { startVideoDate(this, it) }
    }

    fun finishStart() {
        started = true
    }

    fun bindPreviewView(contractView: VideoDateContract.View, storage: StorageContext) {
        contractView.onBindLocalView(VoiceEngineManager.getInstance().getRemoteView(storage.userId))
    }

    fun bindVoiceStatusView(contractView: VideoDateContract.View, voiceStatus: VideoMatchManager.VoiceStatus) {
        contractView.onBindRemoteView(VoiceEngineManager.getInstance().getRemoteView(info.userBase.userId))
        contractView.bindVoiceStatus(voiceStatus)
        contractView.showVideoView()
        callOnVideoStart()
    }

    /** Shows the time since the voice session began, once a second. */
    fun callOnVideoStart() {
        timer?.cancel()
        val startedAt = VideoMatchManager.getInstance().voiceStatus?.createdAt ?: SystemClock.elapsedRealtime()
        timer = launch(getMainDispatcher()) {
            while (isActive) {
                view?.showElapsedTime(SystemClock.elapsedRealtime() - startedAt)
                delay(1000)
            }
        }
    }

    /** The matched user waits for an answer: nothing runs until answer() or refuse(). */
    fun callOnWaitingStart() {
        timer?.cancel()
    }

    fun answer() {
        exec {
            VideoMatchManager.getInstance().acceptMatch(info.channelId, info.userBase.userId)
            val status = VideoMatchManager.getInstance().startVoice(info.userBase.userId, info.channelId, info.token)
            status.engineRoom.addListener(this@VideoDatePresenter)
            withContext(getMainDispatcher()) {
                view?.let {
                    it.onBindRemoteView(VoiceEngineManager.getInstance().getRemoteView(info.userBase.userId))
                    it.bindVoiceStatus(status)
                    it.showVideoView()
                    callOnVideoStart()
                }
            }
        }
    }

    fun refuse() {
        exec {
            VideoMatchManager.getInstance().endMatchByUser()
            withContext(getMainDispatcher()) { view?.closeCall() }
        }
    }

    fun hangup() {
        callDoHangup()
    }

    fun callDoHangup() {
        timer?.cancel()
        exec {
            VideoMatchManager.getInstance().prepareHangup(info.channelId, info.userBase.userId)
            withContext(getMainDispatcher()) { view?.closeCall() }
        }
    }

    fun switchCamera() {
        // This only calls the shared engine; the presenter's own state is not changed.
        exec { VoiceEngineManager.getInstance().switchCamera() }
    }

    fun setEarphone(earphone: Boolean) {
        exec(false) {
            VoiceEngineManager.getInstance().setEarphone(earphone)
            VideoMatchManager.getInstance().voiceStatus?.earphone?.postValue(earphone)
        }
    }

    fun mute(mute: Boolean) {
        exec(false) {
            VoiceEngineManager.getInstance().muteLocalAudio(mute)
            VideoMatchManager.getInstance().voiceStatus?.mute?.postValue(mute)
        }
    }

    override fun onAction(action: VideoMatchActionEnum) {
        if (action == VideoMatchActionEnum.LEAVE_VIDEO_PAGE) {
            view?.closeCall()
        }
    }

    /** The other one came into the channel: their picture is shown large, the own one small. */
    override fun onUserOn(uid: Long) {
        view?.swapViewsIfLocal()
    }

    /** The other one left the channel: the date is hung up and its screen closed. */
    override fun onUserOff(uid: Long, offline: Boolean) {
        if (uid == info.userBase.userId) {
            callDoHangup()
        }
    }

    /** The voice session ended on this side: the screen closes. */
    override fun onExit(reason: Int) {
        timer?.cancel()
        view?.closeCall()
    }

    override fun onAudioFirstFrame(uid: Long) {
    }

    override fun detachView() {
        timer?.cancel()
        videoView?.release()
        VideoMatchManager.getInstance().removeListener(this)
        VideoMatchManager.getInstance().voiceStatus?.engineRoom?.removeListener(this)
        super.detachView()
    }

    private fun getMainDispatcher() = vchat.common.mvp.ExecPresenter.getMainDispatcher()
}
