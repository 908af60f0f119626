/*
 * Callback pair for remote users joining or leaving, keyed by uid.
 */
package vchat.common.agora

interface VoiceEngineListener {
    fun onRemoteUserJoined(uid: Long)
    fun onRemoteUserLeft(uid: Long)
}
