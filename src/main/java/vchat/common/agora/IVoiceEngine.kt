package vchat.common.agora

import android.view.View

/**
 * Callers get the shared instance from VoiceEngineManager.getInstance().
 */
interface IVoiceEngine {

    fun joinRoom(channel: String, token: String): AbsEngineRoomInfo

    fun joinRoomWithFlag(channel: String, token: String, useIpv6: Boolean): AbsEngineRoomInfo

    fun release()

    fun setClientRole2(role: Int)

    fun setEngineListener(listener: VoiceEngineListener?)

    fun setMicrophoneMuted(mute: Boolean)

    fun setSpeakerphoneEnabled(enabled: Boolean)

    fun setLocalAudioEnabled(enabled: Boolean)

    fun leaveRoom()

    fun setLocalVideoEnabled(enabled: Boolean)

    fun setCameraEnabled(enabled: Boolean)

    fun startPreview(): Int

    fun getRemoteView(uid: Long): View

    fun switchCamera()

    /**
     * Vararg, so any number of uids can be passed, including none.
     */
    fun muteUsers(vararg uids: Long)

}
