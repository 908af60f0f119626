package vchat.video.date

import kotlinx.coroutines.CoroutineScope
import vchat.common.agora.VoiceEngineManager
import vchat.common.mvp.StorageContext

/**
 * This only calls the shared engine; the presenter's own state is not changed.
 */
suspend fun VideoDatePresenter.switchCameraAction(scope: CoroutineScope, storage: StorageContext) {
    VoiceEngineManager.getInstance().switchCamera()
}
