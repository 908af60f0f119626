package vchat.video.v2

import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import vchat.common.call.CallManager
import vchat.common.mvp.StorageContext

/**
 * Accepts the pending call through CallManager; the scope and storage arguments are not used.
 */
class FaceVideo2PresenterAnswer2 {
    suspend operator fun invoke(
        it: CoroutineScope,
        storageContext: StorageContext
    ) {
        // An exception from acceptCall ends here, so the caller resumes normally either way.
        try {
            CallManager.getInstance().acceptCall()

        } catch (e: Exception) {
            LogUtil.e("FaceVideo2PresenterAnswer2", "acceptCall failed", e)
        }
    }
}
