/*
 * Pairs a camera view, which receives the preview bitmap, the saved file path or a save error,
 * with a presenter that turns raw frames into bitmaps and saves the latest one.
 */
package vchat.faceme.camera

import android.graphics.Bitmap
import com.google.android.cameraview.CameraView
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface CameraContract {
    interface View : ForegroundView {
        fun showPreview(last: Bitmap)

        fun showSaveError()
        fun showSavedPhoto(fileName: String)

    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun processFrame(cameraView: CameraView, data: ByteArray)
        abstract fun savePhoto()
    }
}
