/*
 * Wraps an Agora RtcEngine behind IVoiceEngine and runs engine work on a single HandlerThread
 * worker that is driven by Message codes. Join, release, preview and speaker-role calls post an
 * Oper carrying an OperListener, then park the caller on a monitor until the worker reports a
 * result or a VoiceException. Mute, earphone and camera calls are posted without waiting. Engine
 * callbacks report users, frames and volume to roomInfo and to the listener wrapper, and they turn
 * connection loss, errors and token requests into finish messages that leave the channel and tear
 * the engine down. The shared state is roomInfo, status and the muted and speaker uid sets;
 * obtainEngine creates the engine lazily and reset drops it.
 */
package vchat.common.agora

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import com.kevin.core.app.AppHandler
import com.kevin.core.app.KlCore
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.ThreadChecker
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import vchat.common.manager.ConfigManager
import vchat.common.manager.UserManager
import vchat.common.util.SavePathUtils
import vchat.common.voice.manager.RoomManager

open class VoiceEngineManagerImp : IVoiceEngine {
    companion object {
        /**
         * Passed as the app id to RtcEngine.create in createEngine.
         */
        private const val KEY = "YOUR_AGORA_APP_ID"

        /**
         * MSG_JOIN_ROOM, MSG_RELEASE, MSG_SPEAK and MSG_PREVIEW carry an Oper whose listener wakes
         * a blocked caller. The rest are fire-and-forget, and MSG_FINISH, MSG_FINISH_ERROR and
         * MSG_USER_ON come from engine callbacks.
         */
        private const val MSG_FINISH = -1
        private const val MSG_MUTE_OTHER = -2
        private const val MSG_FINISH_ERROR = -3
        private const val MSG_JOIN_ROOM = 1
        private const val MSG_RELEASE = 2
        private const val MSG_SPEAK = 3
        private const val MSG_USER_ON = 4
        private const val MSG_MUTE_LOCALE = 5
        private const val MSG_MUTE_REMOTE = 6
        private const val MSG_PREVIEW = 7
        private const val MSG_EARPHONE = 8
        private const val MSG_MUTE_VIDEO = 9
    }

    /**
     * Post-incremented by nextSessionId, so the first id handed out is 0. Only joinRoom and the
     * preview handler call it, and both run on the worker.
     */
    private var sessionCounter = 0

    /**
     * Monitor held around every read and write of mutedUids and speakerUids.
     */
    private val lock = Any()

    /**
     * SYNCHRONIZED so callers on different threads, engine callbacks included, share one
     * HandlerThread and one handler. The thread is started before its looper is read.
     */
    private val workHandlerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // 所有引擎操作都在独立的工作线程上执行
        val thread = HandlerThread("VoiceEngine")
        thread.start()
        WorkHandler(this@VoiceEngineManagerImp, thread, thread.looper)
    }

    /**
     * Set on the worker only after joinChannel returns 0, and cleared by leaveChannel and reset.
     * Engine callbacks read it to decide whether a connection drop should finish the room.
     */
    private var roomInfo: EngineRoomInfo? = null
    /**
     * Session record: non-voice joins create it with openPreview true, preview opens create or
     * renumber it, and reset clears it.
     */
    private var status: EngineStatus? = null

    private var engine: RtcEngine? = null

    /**
     * Holds a null listener and is reused whenever setEngineListener gets null, so its speaker
     * timings carry over.
     */
    private val defaultListener = VoiceEngineListenerWrapper(null)
    private var listenerWrapper = defaultListener

    /**
     * Remote uids this class muted with a 0 result. A uid is added or removed only when the engine
     * call succeeds, so the set mirrors what the engine was told.
     */
    private val mutedUids = HashSet<Int>()
    /**
     * Latest uid list from muteUsers, minus 0 and the local user; in voice rooms, remote users who
     * join outside it are muted.
     */
    private val speakerUids = HashSet<Int>()

    /**
     * Engine callbacks. Anything that changes engine state is posted to the worker as a message,
     * while room and listener notifications are called directly from here.
     */
    private val engineHandler = object : IRtcEngineEventHandler() {
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
        }

        override fun onActiveSpeaker(uid: Int) {
            super.onActiveSpeaker(uid)
        }

        override fun onApiCallExecuted(error: Int, api: String?, result: String?) {
            super.onApiCallExecuted(error, api, result)
        }

        override fun onAudioRouteChanged(routing: Int) {
            super.onAudioRouteChanged(routing)
            LogUtil.d("VoiceEngine", "[routing]$routing")
        }

        override fun onAudioVolumeIndication(
            speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?,
            totalVolume: Int
        ) {
            super.onAudioVolumeIndication(speakers, totalVolume)
            // Drives speaking detection through VoiceEngineListenerWrapper.updateActiveSpeakers.
            listenerWrapper.updateActiveSpeakers(speakers)
        }

        override fun onChannelMediaRelayEvent(code: Int) {
            super.onChannelMediaRelayEvent(code)
            LogUtil.d("VoiceEngine", "[onChannelMediaRelayEvent]$code")
        }

        override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
            super.onClientRoleChanged(oldRole, newRole)
            LogUtil.d("VoiceEngine", "[onClientRoleChanged]$oldRole $newRole")
        }

        override fun onConnectionLost() {
            super.onConnectionLost()
            LogUtil.d("VoiceEngine", "[onConnectionLost]")
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            super.onConnectionStateChanged(state, reason)

            //断开(1)或失败(5)且不是主动离开(5)时，按错误退出房间
            if ((state == 1 || state == 5)
                && roomInfo?.roomId != null
            ) {
                if (reason != 5) {
                    // arg1 carries the reason into handleTokenError, where it decides whether the
                    // room's exit notification runs.
                    obtainWorkHandler().obtainMessage(MSG_FINISH).apply {
                        arg1 = reason
                    }.sendToTarget()
                }
            }

            LogUtil.d("VoiceEngine", "[onConnectionStateChanged]$state $reason")
        }

        override fun onError(err: Int) {
            super.onError(err)
            //姑且认为从这里可以收到不可恢复的错误(需要调用leave)

            LogUtil.d("VoiceEngine", "[onError]$err")

            // Finishes the room with the error code as arg1; handleTokenError treats it exactly
            // like MSG_FINISH.
            obtainWorkHandler().obtainMessage(MSG_FINISH_ERROR).apply {
                arg1 = err
            }.sendToTarget()
        }

        override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
            super.onFirstLocalVideoFrame(width, height, elapsed)
            // The first local video frame is reported under the local user's id; readUserId throws
            // VoiceException(1) if that id is 0.
            roomInfo?.onAudioFirstFrame(readUserId().toLong())
        }

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            LogUtil.d("VoiceEngine", "[onJoinChannelSuccess]$channel $uid $elapsed")
        }

        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
            super.onLeaveChannel(stats)

            LogUtil.d("VoiceEngine", "[onLeaveChannel]${stats?.totalDuration}$roomInfo")
        }

        override fun onLocalAudioStateChanged(state: Int, error: Int) {
            super.onLocalAudioStateChanged(state, error)
            LogUtil.d("VoiceEngine", "[onLocalAudioStateChanged]$state $error")
        }

        override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onRejoinChannelSuccess(channel, uid, elapsed)
            LogUtil.d("VoiceEngine", "[onRejoinChannelSuccess]$channel $uid $elapsed")
        }

        override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed)
            LogUtil.d("VoiceEngine", "[onRemoteAudioStateChanged] $uid $state $reason")
        }

        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
            LogUtil.d("VoiceEngine", "[onRemoteAudioStateChanged] $uid $state $reason")
            // Only state 1 reports a first frame for that uid.
            if (state == 1) {
                roomInfo?.onAudioFirstFrame(uid.toLong())
            }
        }

        override fun onRequestToken() {
            super.onRequestToken()
            LogUtil.d("VoiceEngine", "[onRequestToken]")

            // A token request finishes the room with code 0, which is not 5, so handleTokenError
            // runs the room exit path.
            obtainWorkHandler().obtainMessage(MSG_FINISH).apply {
                arg1 = 0
            }.sendToTarget()
        }

        override fun onTokenPrivilegeWillExpire(token: String?) {
            super.onTokenPrivilegeWillExpire(token)
            LogUtil.d("VoiceEngine", "[onTokenPrivilegeWillExpire]")
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)

            // Queued so the worker can mute or unmute this uid against speakerUids, while roomInfo
            // is told right away from this callback.
            obtainWorkHandler().obtainMessage(MSG_USER_ON).apply {
                arg1 = uid
            }.sendToTarget()

            roomInfo?.onUserOn(uid.toLong())

            LogUtil.d("VoiceEngine", "$uid $elapsed")
        }

        override fun onUserMuteAudio(uid: Int, muted: Boolean) {
            super.onUserMuteAudio(uid, muted)
            LogUtil.d("VoiceEngine", "[onUserMuteAudio] $uid $muted")
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            LogUtil.d("VoiceEngine", "$uid $reason")

            // The flag is true only when the reason is USER_OFFLINE_DROPPED.
            roomInfo?.onUserOff(uid.toLong(), reason == Constants.USER_OFFLINE_DROPPED)
        }
    }

    override fun startPreview(): Int {
        // Session ids start at 0 and only increase, so -1 matches none of them and the worker
        // assigns a fresh id for this preview.
        return setPreview(-1, true)
    }

    override fun switchCamera() {
        // Runs on the calling thread, not the worker; a nonzero result is thrown as
        // VoiceException.
        runOperation { obtainEngine().switchCamera() }
    }

    private fun nextSessionId() = sessionCounter++

    private fun obtainEngine(): RtcEngine {
        // Creates the engine lazily with engineHandler and returns the same instance until reset
        // sets engine to null. A null from createEngine becomes VoiceException(3).
        var rtcEngine = engine
        if (rtcEngine == null) {

            rtcEngine = createEngine(engineHandler)
                ?: throw VoiceException(3)

            rtcEngine.setLogFilter(Constants.LOG_FILTER_DEBUG)

            // One SDK log file per day under voiceLogPath, named with the yyyyMMdd pattern;
            // Locale.UK fixes the digit format whatever the device locale.
            val format = SimpleDateFormat("yyyyMMdd", Locale.UK).format(Date())
            rtcEngine.setLogFile(SavePathUtils.voiceLogPath + format + ".log")
            LogUtil.d("VoiceEngine", "${RtcEngine.getSdkVersion()}")

            engine = rtcEngine
        }

        return rtcEngine
    }

    /**
     * Current user id as an Int. A value of 0 is rejected with VoiceException(1), so joins and
     * local-frame reports fail instead of using uid 0.
     */
    private fun readUserId(): Int {
        val userId = UserManager.getInstance().userInfo.userId.toInt()
        if (userId == 0) {
            throw VoiceException(1)
        }
        return userId
    }

    /**
     * Clears every queued worker message that no caller waits on, so none runs after the room and
     * engine are dropped. The
     * next obtainEngine call goes through createEngine again. Only destroy = true calls
     * RtcEngine.destroy().
     */
    private fun reset(destroy: Boolean) {
        roomInfo = null
        listOf(
            MSG_FINISH, MSG_MUTE_OTHER, MSG_FINISH_ERROR, MSG_USER_ON,
            MSG_MUTE_LOCALE, MSG_MUTE_REMOTE, MSG_EARPHONE, MSG_MUTE_VIDEO
        ).forEach { obtainWorkHandler().removeMessages(it) }
        engine = null
        status = null

        if (destroy) {
            RtcEngine.destroy()
        }
    }


    override fun leaveRoom() {
        // Tears down on the calling thread rather than the worker, and destroys the engine without
        // calling leaveChannel first.
        reset(true)
    }

    /**
     * Runs on the worker for MSG_FINISH and MSG_FINISH_ERROR. Leaving with ignore = true ends in
     * reset(true), so the trailing reset(false) only matters when no room was joined but an engine
     * exists, for example after a preview.
     */
    private fun handleTokenError(code: Int) {
        LogUtil.d("VoiceEngine", "[pTokenError]" + code + " " + roomInfo?.roomId)
        // Captured before leaveChannel clears the field, so the exit branch below still has the
        // room.
        val roomInfo = this@VoiceEngineManagerImp.roomInfo
        if (roomInfo != null) {
            leaveChannel(true)

            // Code 5 skips the exit notification. Any other code closes a voice room through
            // RoomManager or hands the code to a non-voice room's onExit.
            if (code != 5) {
                if (roomInfo.isVoice) {
                    RoomManager.getInstance().closeRoomOnOvertime()
                } else {
                    roomInfo.onExit(code)
                }
            }

        }
        if (engine != null) {
            reset(false)
        }
    }

    /**
     * Blocks until the worker applies the broadcaster role (true) or the audience role (false).
     */
    override fun setLocalAudioEnabled(enabled: Boolean) {
        LogUtil.d("VoiceEngine", "[speak]$enabled")
        ThreadChecker.check()

        var error: VoiceException? = null
        val wait = Object()
        // The message is sent while holding wait, and wait() releases the monitor, so the worker's
        // notifyAll cannot fire before this thread is waiting. The same handshake is used by
        // setPreview, release and joinRoomWithFlag.
        synchronized(wait) {
            obtainWorkHandler().obtainMessage(MSG_SPEAK).apply {
                obj = SpeakOper(
                    enabled,
                    object : OperListener {
                        override fun onResult(o: Any?) {
                            synchronized(wait) {
                                wait.notifyAll()
                            }
                        }

                        override fun onError2(e: VoiceException) {
                            synchronized(wait) {
                                // error is written under the same monitor, so it is visible here
                                // once wait returns.
                                error = e
                                wait.notifyAll()
                            }
                        }
                    }
                )
            }.sendToTarget()
            wait.wait()
        }
        LogUtil.d("VoiceEngine", error.toString())
        error?.let {
            throw it
        }
    }


    /**
     * With ignore = false, it leaves but keeps the engine for an immediate rejoin and rethrows a
     * failed leave. With ignore = true, it finishes with reset(true) even when leaving fails;
     * failures of the leave call are logged and swallowed.
     */
    private fun leaveChannel(ignore: Boolean) {
        // With no joined room there is nothing to leave, so the engine is kept even when ignore =
        // true.
        if (roomInfo == null) {
            return
        }

        try {
            try {
                runOperation { obtainEngine().leaveChannel() }
                // Cleared only after leaveChannel returned 0, because runOperation throws on a
                // nonzero code before this line.
                roomInfo = null
                if (!ignore) {
                    return
                }
            } catch (ex: VoiceException) {
                LogUtil.e("VoiceEngine", "",ex)
                if (!ignore) {
                    throw ex
                }
                // After a failed leave, audio and video are disabled before destroy; their results
                // are only logged.
                LogUtil.d("VoiceEngine",
                    obtainEngine().disableAudio().toString() + " " + obtainEngine().disableVideo()
                )
            }

            reset(true)
        } catch (e: Throwable) {
            if (ignore) {
                reset(true)
            }
            throw e
        }
    }

    /**
     * The same listener keeps the current wrapper and its speaker timings. A different one gets a
     * fresh wrapper, so currently active speakers are reported as joined again. Null falls back to
     * defaultListener.
     */
    override fun setEngineListener(listener: VoiceEngineListener?) {
        if (listener != listenerWrapper.listener) {
            listenerWrapper = if (listener != null) VoiceEngineListenerWrapper(listener) else defaultListener
        }
    }

    override fun muteRemoteAudio(muted: Boolean) {
        ThreadChecker.check()
        LogUtil.d("VoiceEngine", "[muteRemote]$muted")
        // Fire-and-forget; the worker only logs the engine result.
        obtainWorkHandler().obtainMessage(MSG_MUTE_REMOTE).apply {
            obj = muted
        }.sendToTarget()
    }

    override fun muteLocalAudio(muted: Boolean) {
        LogUtil.d("VoiceEngine", "[muteVoiceLocale]$muted")
        obtainWorkHandler().obtainMessage(MSG_MUTE_LOCALE).apply {
            obj = muted
        }.sendToTarget()
    }

    override fun setCameraEnabled(enabled: Boolean) {
        LogUtil.d("VoiceEngine", "[muteVideo]${!enabled}")
        obtainWorkHandler().obtainMessage(MSG_MUTE_VIDEO).apply {
            // Turning the camera off means muting the local video stream, so the flag is inverted
            // here.
            obj = !enabled
        }.sendToTarget()
    }

    /**
     * Runs on the calling thread and may create the engine. The user's own id binds the view as
     * the local preview, and any other uid binds it to that remote user's video; uid is narrowed
     * with toInt.
     */
    override fun getRemoteView(uid: Long): View {
        val engine = obtainEngine()
        val view = RtcEngine.CreateRendererView(KlCore.getContext())
        if (uid == UserManager.getInstance().userInfo.userId) {
            engine.setupLocalVideo(VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid.toInt()))
        } else {
            engine.setupRemoteVideo(
                VideoCanvas(
                    view,
                    VideoCanvas.RENDER_MODE_HIDDEN,
                    uid.toInt()
                )
            )
        }
        return view
    }

    override fun stopPreview(sessionId: Int) {
        setPreview(sessionId, false)
    }

    /**
     * status is the session id to act on (-1 from startPreview). Opening must come back with an
     * id, while a skipped close, or a close with no session, yields -1.
     */
    private fun setPreview(status: Int, open: Boolean): Int {
        LogUtil.d("VoiceEngine", "[preview]$open")
        ThreadChecker.check()
        var result: Int? = null
        var error: VoiceException? = null
        val wait = Object()
        synchronized(wait) {
            obtainWorkHandler().obtainMessage(MSG_PREVIEW).apply {
                // arg1 is 0 to open and 1 to close.
                arg1 = if (open) 0 else 1
                arg2 = status
                obj = Oper(object : OperListener {
                    override fun onResult(o: Any?) {
                        LogUtil.d("VoiceEngine", "")
                        synchronized(wait) {
                            if (o is Int) {
                                result = o
                            }
                            wait.notifyAll()
                        }
                    }

                    override fun onError2(e: VoiceException) {
                        LogUtil.d("VoiceEngine", e.toString())

                        synchronized(wait) {
                            error = e
                            wait.notifyAll()
                        }
                    }
                })
            }.sendToTarget()
            wait.wait()
        }
        LogUtil.d("VoiceEngine", error.toString())
        error?.let { throw it }
        if (open) {
            return result ?: throw RuntimeException("bug")
        } else {
            //如果没有打开预览，不保证有一个id
            return result ?: -1
        }
    }

    /**
     * Overridable engine factory; a null return makes obtainEngine throw VoiceException(3).
     */
    protected open fun createEngine(handler: IRtcEngineEventHandler): RtcEngine? {
        return RtcEngine.create(KlCore.getContext(), KEY, handler)
    }


    /**
     * Sets broadcaster while speaking and audience otherwise; the listener receives the
     * setClientRole result.
     */
    private fun applySpeakRole(oper: SpeakOper) {
        runOperation(oper.listener) {
            obtainEngine().setClientRole(if (oper.isSpeaking) Constants.CLIENT_ROLE_BROADCASTER else Constants.CLIENT_ROLE_AUDIENCE)
        }
    }

    /**
     * Maps an engine return code to one of two reporting styles. With no listener, a nonzero code
     * n is thrown as VoiceException(n) and VoiceExceptions are rethrown. With a listener, 0 goes
     * to onResult(null) and any failure goes to onError2. Other exception types are not caught.
     */
    private inline fun runOperation(listener: OperListener?, function: () -> Int) {
        try {
            val intValue = function()
            if (listener == null) {
                if (intValue != 0) {
                    throw VoiceException(intValue)
                }
            } else {
                if (intValue != 0) {
                    listener.onError2(VoiceException(intValue))
                } else {
                    listener.onResult(null)
                }
            }
        } catch (error: VoiceException) {
            if (listener == null) {
                throw error
            }

            listener.onError2(error)
        }
    }

    private fun runOperation(function: () -> Int) {
        runOperation(null, function)
    }

    /**
     * Blocks until the worker has left the channel with ignore = true; if no room is joined, the
     * engine stays alive.
     */
    override fun release() {
        LogUtil.d("VoiceEngine", "[leave]")
        ThreadChecker.check()

        var error: VoiceException? = null
        val wait = Object()
        synchronized(wait) {
            obtainWorkHandler().obtainMessage(MSG_RELEASE).apply {
                obj = Oper(object : OperListener {
                    override fun onResult(o: Any?) {
                        synchronized(wait) {
                            wait.notifyAll()
                        }
                    }

                    override fun onError2(e: VoiceException) {
                        synchronized(wait) {
                            error = e
                            wait.notifyAll()
                        }
                    }
                })
            }.sendToTarget()
            wait.wait()
        }
        LogUtil.d("VoiceEngine", error.toString())
        error?.let {
            throw it
        }
    }

    /**
     * Blocks until the worker joins or fails, then returns the roomInfo the worker stored. A join
     * that equals the current room by roomId, token and isVoice returns the existing room without
     * rejoining.
     */
    override fun joinRoomWithFlag(token: String, roomId: String, voice: Boolean): AbsEngineRoomInfo {
        LogUtil.d("VoiceEngine", "[join] $roomId")

        ThreadChecker.check()

        var error: VoiceException? = null
        val wait = Object()
        synchronized(wait) {
            obtainWorkHandler().obtainMessage(MSG_JOIN_ROOM).apply {
                obj = RoomOper(
                    EngineRoomInfo(roomId, token, voice),
                    object : OperListener {
                        override fun onResult(o: Any?) {
                            LogUtil.d("VoiceEngine", "")
                            synchronized(wait) {
                                wait.notifyAll()
                            }
                        }

                        override fun onError2(e: VoiceException) {
                            LogUtil.d("VoiceEngine", e.toString())
                            synchronized(wait) {
                                error = e
                                wait.notifyAll()
                            }
                        }
                    })
            }.sendToTarget()
            wait.wait()
        }
        LogUtil.d("VoiceEngine", error.toString())
        error?.let {
            throw it
        }
        return roomInfo ?: throw RuntimeException("unknown")
    }

    override fun joinRoom(token: String, roomId: String): AbsEngineRoomInfo {
        // Joins as a voice room.
        return joinRoomWithFlag(token, roomId, true)
    }

    override fun setEarphone(earphone: Boolean) {
        ThreadChecker.check()
        LogUtil.d("VoiceEngine", "[earphone]$earphone")

        obtainWorkHandler().obtainMessage(MSG_EARPHONE).apply {
            obj = earphone
        }.sendToTarget()
    }

    /**
     * Ignored unless a voice room is joined; on the worker, the array replaces speakerUids.
     */
    override fun muteUsers(vararg uids: Long) {
        val roomInfo = this.roomInfo
        if (roomInfo == null || !roomInfo.isVoice) {
            return
        }
        LogUtil.d("VoiceEngine", uids.joinToString {
            it.toString()
        })

        obtainWorkHandler().obtainMessage(MSG_MUTE_OTHER).apply {
            obj = uids
        }.sendToTarget()
    }

    /**
     * Sets the engine up as a video broadcaster. Returns the first nonzero code among role,
     * speakerphone, encoder config and enableVideo, in that order; the channel profile and
     * enableLocalVideo results are only logged. For example, role 0, speakerphone -2 and config -1
     * returns -2.
     */
    private fun configureEngine(e: RtcEngine): Int {
        val setChannelProfile = e.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)

        val res = e.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        val setSsr = e.setDefaultAudioRoutetoSpeakerphone(true)
        // Encodes 640x360 at 24 fps in fixed portrait, with 0 as the bitrate argument.
        val audioConfig = e.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )
        e.enableLocalVideo(true)
        val video = e.enableVideo()

        LogUtil.d(
            "VoiceEngine",
            "role[$res] speaker[$setSsr] config[$audioConfig] profile[$setChannelProfile] video[$video]"
        )

        if (res != 0) {
            return res
        }
        if (setSsr != 0) {
            return setSsr
        }
        if (audioConfig != 0) {
            return audioConfig
        }
        if (video != 0) {
            return video
        }
        return 0
    }


    /**
     * Worker side of joinRoomWithFlag. A different current room is left first with ignore = false,
     * which keeps the engine; if that leave fails, the error is reported and the join stops.
     */
    private fun joinRoom(oper: RoomOper) {
        if (oper.roomInfo == roomInfo) {
            oper.listener.onResult(null)
            return
        }
        if (roomInfo != null) {
            try {
                leaveChannel(false)
            } catch (ex: VoiceException) {
                oper.listener.onError2(ex)
                return
            }
        }
        runOperation(oper.listener) {
            val engine = obtainEngine()
            val setChannelProfile = engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)

            // Voice rooms start as audience, with volume reports every 500 ms, smoothing 3 and no
            // voice activity flag, and with local and all remote audio unmuted.
            if (oper.roomInfo.isVoice) {
                val res = engine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
                val indication = engine.enableAudioVolumeIndication(500, 3, false)
                val audio = engine.enableAudio()
                val mute = engine.muteLocalAudioStream(false)
                val muteAll = engine.muteAllRemoteAudioStreams(false)

                // Unmutes every uid muted in a previous room. Uids whose unmute fails stay in
                // mutedUids, so they remain tracked as muted.
                synchronized(lock) {
                    val sucsuids = HashSet<Int>()
                    mutedUids.forEach {
                        val res = engine.muteRemoteAudioStream(it, false)
                        LogUtil.d("VoiceEngine", "unmute  $it$res")
                        if (res == 0) {
                            sucsuids.add(it)
                        }
                    }

                    mutedUids.removeAll(sucsuids)
                }

                LogUtil.d(
                    "VoiceEngine",
                    "role[$res] audio[$audio] indication[$indication] profile[$setChannelProfile] locale[$mute] remote[$muteAll]"
                )
            } else {
                // Video rooms get the broadcaster setup and a new session with openPreview true.
                configureEngine(engine)
                status = EngineStatus(nextSessionId(), true)
            }
            // Throws VoiceException(1) for user id 0, which runOperation sends to onError2 after
            // the engine was already configured.
            val userId = readUserId()
            val res = engine.joinChannel(oper.roomInfo.token, oper.roomInfo.roomId, "", userId)

            LogUtil.d("VoiceEngine", "res[$res]")
            // roomInfo is set only on success; runOperation then reports res to the waiting
            // caller.
            if (res == 0) {
                roomInfo = oper.roomInfo
            }
            res
        }
    }

    private fun obtainWorkHandler(): WorkHandler {
        return workHandlerLazy.value
    }

    /**
     * Handles engine messages one at a time on the HandlerThread, in the order they were posted.
     */
    private class WorkHandler(
        private val mImp: VoiceEngineManagerImp,
        thread: HandlerThread,
        looper: Looper
    ) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_JOIN_ROOM -> mImp.joinRoom(msg.obj as RoomOper)

                // Release leaves with ignore = true, so a failed leave still destroys the engine.
                MSG_RELEASE -> {
                    val oper = msg.obj as Oper
                    try {
                        mImp.leaveChannel(true)
                        oper.listener.onResult(null)
                    } catch (ex: VoiceException) {
                        oper.listener.onError2(ex)
                    }
                }

                MSG_SPEAK -> {
                    mImp.applySpeakRole(msg.obj as SpeakOper)
                }

                MSG_FINISH, MSG_FINISH_ERROR -> {
                    mImp.handleTokenError(msg.arg1)
                }

                MSG_MUTE_OTHER -> {
                    // Rebuilds speakerUids from scratch. Users dropped from the list are not muted
                    // here; only new joiners are muted, in MSG_USER_ON. Listed users muted earlier
                    // are unmuted: mutedUids {9} with the list [9, 0] unmutes 9 and leaves
                    // speakerUids {9}.
                    val ls = msg.obj as LongArray
                    synchronized(mImp.lock) {
                        mImp.speakerUids.clear()
                        ls.forEach {
                            if (it != 0L && UserManager.getInstance().userInfo.userId != it) {
                                val uid = it.toInt()
                                mImp.speakerUids.add(uid)
                                if (mImp.mutedUids.contains(uid)) {
                                    val res = mImp.obtainEngine().muteRemoteAudioStream(uid, false)
                                    LogUtil.d("VoiceEngine", "unmute  $uid$res")
                                    if (res == 0) {
                                        mImp.mutedUids.remove(uid)
                                    }
                                }
                            }
                        }
                    }
                }

                // Voice rooms only. A remote joiner in speakerUids is unmuted if it was muted, and
                // anyone else is muted once; the local user is skipped. For example, with
                // speakerUids {7}, uid 9 joining is muted and added to mutedUids, and a later
                // muteUsers(9) unmutes it.
                MSG_USER_ON -> {
                    val roomInfo = mImp.roomInfo
                    if (roomInfo != null && roomInfo.isVoice) {
                        val uid = msg.arg1
                        if (uid != UserManager.getInstance().userInfo.userId.toInt())
                            synchronized(mImp.lock) {
                                if (mImp.speakerUids.contains(uid)) {
                                    if (mImp.mutedUids.contains(uid)) {
                                        val res =
                                            mImp.obtainEngine().muteRemoteAudioStream(uid, false)
                                        LogUtil.d("VoiceEngine", "unmute  $res $uid")
                                        if (res == 0) {
                                            mImp.mutedUids.remove(uid)
                                        }
                                    }
                                } else {
                                    if (!mImp.mutedUids.contains(uid)) {
                                        val mute =
                                            mImp.obtainEngine().muteRemoteAudioStream(uid, true)
                                        LogUtil.d("VoiceEngine", "mute  $mute $uid")
                                        if (mute == 0) {
                                            mImp.mutedUids.add(uid)
                                        }
                                    }
                                }
                            }
                    }
                }

                MSG_MUTE_LOCALE -> {
                    val engine = mImp.obtainEngine()
                    val res = engine.muteLocalAudioStream(msg.obj as Boolean)
                    LogUtil.d("VoiceEngine", res.toString())
                }

                MSG_MUTE_VIDEO -> {
                    val engine = mImp.obtainEngine()
                    val res = engine.muteLocalVideoStream((msg.obj as Boolean))
                    LogUtil.d("VoiceEngine", res.toString())
                }

                MSG_MUTE_REMOTE -> {
                    val engine = mImp.obtainEngine()
                    val res = engine.muteAllRemoteAudioStreams(msg.obj as Boolean)
                    LogUtil.d("VoiceEngine", res.toString())
                }

                MSG_PREVIEW -> {
                    val open = msg.arg1 == 0
                    val status = msg.arg2

                    val oper = msg.obj as Oper

                    // A close whose id does not match the current session does nothing and reports
                    // the current id, or -1, so a stale stopPreview cannot stop a newer preview.
                    if (!open && (mImp.status == null || mImp.status?.sessionId != status)) {
                        oper.listener.onResult(mImp.status?.sessionId ?: -1)
                        return
                    }

                    try {
                        mImp.runOperation {
                            val engine = mImp.obtainEngine()
                            if (open) {
                                // Opening reconfigures the engine, but only startPreview's code
                                // decides success.
                                mImp.configureEngine(engine)
                                engine.startPreview()
                            } else {
                                engine.stopPreview()
                            }
                        }
                        if (open) {
                            // A mismatched id starts a new session and keeps openPreview from any
                            // existing status. For example, status null and startPreview(-1) with
                            // the counter at 0 gives EngineStatus(0, false) and returns 0; a later
                            // stopPreview(0) matches and stops the preview.
                            if (mImp.status == null || mImp.status?.sessionId != status) {
                                mImp.status = mImp.status?.copy(sessionId = mImp.nextSessionId())
                                    ?: EngineStatus(mImp.nextSessionId(), false)
                            }
                        }
                        LogUtil.d("VoiceEngine", mImp.status?.sessionId.toString())
                        oper.listener.onResult(mImp.status?.sessionId ?: -1)
                    } catch (e: VoiceException) {
                        oper.listener.onError2(e)
                    }
                }
                MSG_EARPHONE -> {
                    val earphone = msg.obj as Boolean
                    val engine = mImp.obtainEngine()
                    // Earphone on turns the speakerphone off.
                    LogUtil.d("VoiceEngine", engine.setEnableSpeakerphone(!earphone).toString())
                }
            }
        }
    }


    /**
     * Turns volume reports into joined and left speaking events and posts them through AppHandler
     * to a weakly held listener; if that listener has been collected, nothing is delivered.
     * localUid is read once, at construction.
     */
    private class VoiceEngineListenerWrapper(listener: VoiceEngineListener?) : VoiceEngineListener {
        private val listenerRef = WeakReference(listener)
        private val localUid = UserManager.getInstance().userInfo.userId.toInt()
        private val activeUids = HashSet<Int>(8)
        private val lastActiveTimes = HashMap<Int, Long>(8)

        val listener: VoiceEngineListener?
            get() = listenerRef.get()

        override fun onRemoteUserJoined(uid: Long) {
            LogUtil.d("VoiceEngine", "$uid")
            AppHandler.post(Runnable {
                listener?.onRemoteUserJoined(uid)
            })
        }

        override fun onRemoteUserLeft(uid: Long) {
            LogUtil.d("VoiceEngine", "$uid")
            AppHandler.post(Runnable {
                listener?.onRemoteUserLeft(uid)
            })
        }

        fun updateActiveSpeakers(infos: Array<IRtcEngineEventHandler.AudioVolumeInfo>?) {
            activeUids.clear()

            infos?.forEach {
                // A volume above commonConfig.min_voice counts as speaking; uid 0 in a report is
                // the local user and is stored as localUid.
                if (it.volume > ConfigManager.getInstance().getConfigInfo().commonConfig.min_voice) {
                    if (it.uid == 0) {
                        activeUids.add(localUid)
                    } else {
                        activeUids.add(it.uid)
                    }
                }
            }

            // The first active report for a uid fires onRemoteUserJoined, and every active report
            // refreshes its timestamp.
            activeUids.forEach {
                if (!lastActiveTimes.containsKey(it)) {
                    onRemoteUserJoined(it.toLong())
                }
                lastActiveTimes[it] = SystemClock.elapsedRealtime()
            }
            // The copied key list lets entries be removed while iterating. A uid silent for more
            // than voice_timeout ms of elapsedRealtime fires onRemoteUserLeft and is forgotten.
            // For example, last active at 10000 with voice_timeout 3000: the first report after
            // 13000 that lacks it reports it as left.
            lastActiveTimes.keys.toList().forEach { uid ->
                lastActiveTimes[uid]?.let {
                    if (!activeUids.contains(uid) && Math.abs(SystemClock.elapsedRealtime() - it) > ConfigManager.getInstance().getConfigInfo().commonConfig.voice_timeout) {
                        onRemoteUserLeft(uid.toLong())
                        lastActiveTimes.remove(uid)
                    }
                }
            }
        }
    }

    /**
     * Carries the listener the worker uses to answer a blocked caller; onResult gets a session id
     * for preview and null otherwise.
     */
    open class Oper(val listener: OperListener)

    interface OperListener {
        fun onResult(o: Any?)
        fun onError2(e: VoiceException)
    }

    class SpeakOper(val isSpeaking: Boolean, listener: OperListener) : Oper(listener)
    class RoomOper(val roomInfo: EngineRoomInfo, listener: OperListener) : Oper(listener)

    /**
     * copy() renumbers a session while keeping openPreview.
     */
    data class EngineStatus(
        val sessionId: Int,
        var openPreview: Boolean = false
    )

    /**
     * Value equality over roomId, token and isVoice lets joinRoom treat a repeat join as already
     * done; hashCode combines the same three fields.
     */
    open class EngineRoomInfo(
        val roomId: String,
        val token: String,
        val isVoice: Boolean
    ) : AbsEngineRoomInfo() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as EngineRoomInfo

            if (roomId != other.roomId) return false
            if (token != other.token) return false
            if (isVoice != other.isVoice) return false

            return true
        }

        override fun hashCode(): Int {
            var result = roomId.hashCode()
            result = 31 * result + token.hashCode()
            result = 31 * result + isVoice.hashCode()
            return result
        }
    }
}
