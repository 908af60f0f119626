/*
 * EventBus event; VoiceTimeManager.onServerNotifyClose posts it with type 0.
 */
package vchat.common.agora

class VoiceTimeEvent(val type: Int)
