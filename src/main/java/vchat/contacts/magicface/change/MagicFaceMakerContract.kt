/*
 * Defines the MVP contract for the magic face screen. The presenter gets the magic id, the
 * captured picture bytes, save requests and a photo URI. The view shows the resulting bitmap and
 * can be asked to open the camera again. IProcessDialog describes a progress dialog driven by a
 * float value.
 */
package vchat.contacts.magicface.change

import android.graphics.Bitmap

import com.google.android.cameraview.CameraView

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface MagicFaceMakerContract {

    interface IProcessDialog {
        fun setProgress(progress: Float)
        fun show()
        fun hide()
    }

    abstract class Presenter : ForegroundPresenter<View>() {

        abstract fun setMagicId(id: Long)

        abstract fun onFrame(cameraView: CameraView, data: ByteArray)
        abstract fun save()

        abstract fun setPhotoUri(uri: String)
    }

    interface View : ForegroundView {
        /**
         * show the image selected by camera
         */
        fun showPreview(bitmap: Bitmap)

        fun requestCamera()
    }
}
