/*
 * Exposes one lazily created, process-wide VoiceEngineManagerImp as an IVoiceEngine; the
 * SYNCHRONIZED lazy builds only one instance even when first calls race.
 */
package vchat.common.agora

import kotlin.jvm.JvmStatic

abstract class VoiceEngineManager {
    companion object {
        private val instanceHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VoiceEngineManagerImp() }

        @JvmStatic
        fun getInstance(): IVoiceEngine {
            return implementation
        }

        private val implementation: VoiceEngineManagerImp
            get() = VoiceEngineManager.instanceHolder.value
    }
}
