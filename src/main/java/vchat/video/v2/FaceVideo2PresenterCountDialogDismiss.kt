package vchat.video.v2

import kotlinx.coroutines.CoroutineScope

class FaceVideo2PresenterCountDialogDismiss(private val dialog: FaceVideo2CountDialog) {
    suspend operator fun invoke(
        it: CoroutineScope,
    ) {
        dialog.dismiss()
    }
}
