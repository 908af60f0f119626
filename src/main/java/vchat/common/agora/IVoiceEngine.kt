/*
 * Declares the voice/video engine contract. Joining a room returns an AbsEngineRoomInfo whose
 * listeners receive in-room events, while the other methods control audio, camera, preview and
 * leaving.
 */
package vchat.common.agora

import android.view.View

interface IVoiceEngine {

    fun joinRoom(token: String, roomId: String): AbsEngineRoomInfo

    fun joinRoomWithFlag(token: String, roomId: String, voice: Boolean): AbsEngineRoomInfo

    fun release()

    fun stopPreview(sessionId: Int)

    fun setEngineListener(listener: VoiceEngineListener?)

    fun setEarphone(earphone: Boolean)

    fun muteRemoteAudio(muted: Boolean)

    fun setLocalAudioEnabled(enabled: Boolean)

    fun leaveRoom()

    fun muteLocalAudio(muted: Boolean)

    fun setCameraEnabled(enabled: Boolean)

    fun startPreview(): Int

    fun getRemoteView(uid: Long): View

    fun switchCamera()

    fun muteUsers(vararg uids: Long)

}
