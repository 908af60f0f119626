/*
 * Exception built from a voice code; it logs the code beside a narrower errorCode.
 */
package vchat.common.agora

import com.kevin.core.utils.LogUtil

class VoiceException(voiceCode: Int): Exception("voiceCode=$voiceCode") {

    /**
     * Maps 1 and 3 to themselves, -9 to 2, and everything else to 0.
     */
    private val errorCode: Int = when (voiceCode) {
        1 -> 1
        3 -> 3
        -9 -> 2
        else -> 0
    }

    init {
        LogUtil.d("yaocheng", "errorCode[$errorCode],voiceCode[$voiceCode]")
    }
}
