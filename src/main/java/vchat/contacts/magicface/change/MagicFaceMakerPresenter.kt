/*
 * Drives the magic-face maker screen by turning camera frames into a square preview bitmap and
 * uploading either that bitmap or a photo URI. onFrame decodes each frame through
 * computeInSampleSize and rotateAndCrop, and keeps the result in lastBitmap after the view shows
 * it. save uploads lastBitmap as a JPEG, or else photoUri, on an exec task and relays progress to
 * a dialog through a main-looper Handler. Failures open a tips dialog whose button can start save
 * again or ask the view for the camera.
 */
package vchat.contacts.magicface.change

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View

import com.google.android.cameraview.CameraView
import com.kevin.core.utils.LogUtil

import java.io.ByteArrayOutputStream

import vchat.common.manager.UploadManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.ProgressDialog
import vchat.common.widget.dialog.TipsDialog
import vchat.contacts.magicface.data

class MagicFaceMakerPresenter : MagicFaceMakerContract.Presenter() {
    /**
     * Passed with every upload; it stays 0 until setMagicId is called.
     */
    private var magicId = 0L
    private var photoUri = ""
    /**
     * Latest square frame from onFrame, owned here and recycled when it is replaced or the view
     * detaches; save prefers it over photoUri when both are set.
     */
    private var lastBitmap: Bitmap? = null


    override fun save() {
        // With no photo and no frame there is nothing to upload, so the camera is requested and no
        // dialog is shown.
        if (TextUtils.isEmpty(photoUri) && lastBitmap == null) {
            view?.requestCamera()
            return
        }
        val progressDialog = onCreateProcessDialog()
        // Forwards upload progress to the dialog on the main thread
        val handler = Handler(Looper.getMainLooper(), object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                progressDialog.setProgress(msg.obj as Float)
                return true
            }
        })
        progressDialog.show()
        exec(object : ExecPresenter.Exec<String>(false) {
            override fun onResult(e: String) {
                progressDialog.hide()
                handleUploadUrl(e)
                LogUtil.log("devuser", e)
            }

            // Reads both sources again from fields and repeats the empty check, so compute sees
            // the values as they are when it runs, not when save was called.
            override fun compute(): String {
                val uri = photoUri
                val bitmap = lastBitmap
                if (TextUtils.isEmpty(uri) && bitmap == null) {
                    throw RuntimeException("还没拍摄")
                }
                val progressCallback = object : UploadManager.IProgress {
                    override fun onProgress(progress: Float) {
                        // Drops any progress message still queued, so the dialog gets only the
                        // newest value and does not replay stale ones.
                        handler.removeMessages(0)
                        val msg = handler.obtainMessage(0)
                        msg.obj = progress
                        handler.sendMessage(msg)
                    }
                }

                val pair: Pair<String, String>
                // A captured frame is compressed to JPEG at quality 100 and uploaded as bytes;
                // otherwise the URI is uploaded. The first value of the returned pair is given to
                // onResult.
                if (bitmap != null) {
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    val bytes = baos.toByteArray()
                    pair = UploadManager.makeMagicFace(magicId, bytes, progressCallback)
                } else {
                    pair = UploadManager.makeMagicFaceByUrl(magicId, uri, progressCallback)
                }
                data = pair.second
                return pair.first
            }

            override fun onError(error: LocaleException) {
                error.isCancelled = true
                super.onError(error)
                // The dialog is only touched when a view is still attached; hide is wrapped so a
                // failure to dismiss cannot stop the error dialog from showing.
                if (view != null) {
                    try {
                        progressDialog.hide()
                    } catch (e: Exception) {
                    }
                    showErrorDialog(error)
                }
            }
        })
    }

    override fun setMagicId(id: Long) {
        this.magicId = id
    }

    override fun setPhotoUri(uri: String) {
        this.photoUri = uri
    }

    /**
     * Wraps a ProgressDialog built on context2 in the contract's IProcessDialog, so save only
     * deals with show, setProgress and hide.
     */
    private fun onCreateProcessDialog(): MagicFaceMakerContract.IProcessDialog {
        val builder = ProgressDialog.newBuilder()
        builder.setTitle("Uploading, please wait...")
        val dialog = builder.build(context2)
        return object : MagicFaceMakerContract.IProcessDialog {
            override fun setProgress(progress: Float) {
                dialog.onProgress(progress)
            }

            override fun hide() {
                dialog.dismiss()
            }

            override fun show() {
                dialog.show()
            }
        }
    }

    private fun recycleBitmap() {
        this.lastBitmap?.recycle()
        this.lastBitmap = null
    }

    private fun handleUploadUrl(url: String) {
    }

    private fun showErrorDialog(error: LocaleException) {
        // cancel becomes the OK button text; when it stays null the dialog keeps its default
        // button and is not cancelable.
        val cancel:String?
        val ok:String
        val title:String
        when (error.code) {
            -5 -> {
                title = "Oops! Timeout"
                ok = "Please check your network and try again."
                cancel = "Reupload"
            }
            -7 -> {
                title = "Upload failed"
                ok = "Please check your network and try again."
                cancel = "Reupload"
            }
            -6 -> {
                title = "Unqualified Photo"
                ok = error.message!!
                cancel = "Retake"
            }
            else -> {
                title = "Tips"
                ok = error.message!!
                cancel = null
            }
        }
        val builder = TipsDialog.newBuilder()
        builder.setTitle(title)
        builder.setContent(ok)
        builder.setCancelable(false)
        if (cancel != null) {
            builder.setOkText(cancel)
            builder.setCancelable(true)
        }
        builder.setOkListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(dialog: TipsDialog, button: View): Boolean {
                // Codes -5 and -7 (timeout and failed upload) run save again with the same source,
                // and -6 (unqualified photo) asks the view to retake. Other codes only close the
                // dialog.
                if (error.code == -7 || error.code == -5) {
                    save()
                    return false
                } else if (error.code == -6) {
                    view?.requestCamera()
                }
                return false
            }
        })
        builder.create(context2).show()
    }

    override fun onFrame(cameraView: CameraView, frame: ByteArray) {
        exec(object : ExecPresenter.Exec<Bitmap>() {
            override fun onResult(result: Bitmap) {
                view.showPreview(result)
                // A new bitmap replaces the old one, which is recycled. The check avoids recycling
                // the bitmap that has just been shown when the same object comes back.
                if (result != lastBitmap) {
                    recycleBitmap()
                    lastBitmap = result
                }
            }

            override fun compute(): Bitmap {
                // Read the frame size first to pick a sample size, then decode
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                options.inPreferredConfig = Bitmap.Config.RGB_565
                // With inJustDecodeBounds set, this call fills only outWidth and outHeight, which
                // computeInSampleSize needs before the real decode.
                BitmapFactory.decodeByteArray(frame, 0, frame.size, options)
                options.inSampleSize = computeInSampleSize(options, 600, 600)
                options.inJustDecodeBounds = false
                val decoded = BitmapFactory.decodeByteArray(frame, 0, frame.size, options)
                val squared = rotateAndCrop(cameraView, decoded)
                // rotateAndCrop returns a new bitmap, so the full decode is freed unless it came
                // back unchanged.
                if (decoded != squared) {
                    decoded.recycle()
                }
                return squared
            }
        })
    }

    // Turns landscape frames upright, mirrors front camera frames and crops to a square
    private fun rotateAndCrop(cameraView: CameraView, bitmap: Bitmap): Bitmap {
        // Example: a front-camera frame of 800x600 is wider than tall, so it is rotated 270
        // degrees to 600x800, mirrored, and cropped from the top-left to 600x600.
        val width = bitmap.width
        val height = bitmap.height
        val upright: Bitmap
        if (width > height) {
            val matrix = Matrix()
            if (cameraView.facing == CameraView.FACING_FRONT) {
                matrix.setRotate(270f, (width / 2).toFloat(), (height / 2).toFloat())
            } else {
                matrix.setRotate(90f, (width / 2).toFloat(), (height / 2).toFloat())
            }
            upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        } else {
            upright = bitmap
        }
        val matrix = Matrix()
        if (cameraView.facing == CameraView.FACING_FRONT) {
            matrix.setScale(-1f, 1f)
        }
        // Rotation swaps width and height, so the smaller side of the original is also the smaller
        // side of the upright bitmap and the square always fits.
        val side = width.coerceAtMost(height)
        val squared = Bitmap.createBitmap(upright, 0, 0, side, side, matrix, true)
        // The intermediate rotated copy is freed. The caller's bitmap is left for the caller to
        // recycle.
        if (upright != bitmap) {
            upright.recycle()
        }
        return squared
    }

    override fun detachView() {
        super.detachView()
        // Frees the held frame so the bitmap does not outlive the screen.
        recycleBitmap()
    }

    /**
     * Returns a power of two that keeps the decoded image just above the requested size. Example:
     * a 4000x3000 frame has halves of 2000 and 1500. The sample grows to 2 and then to 4, where
     * 1500/4 = 375 is no longer above 600, so it stops at 4 and decodes to 1000x750.
     */
    private fun computeInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val width = options.outWidth
        val height = options.outHeight
        val reqW: Int
        val reqH: Int
        // For landscape frames the requested width and height are swapped to match the frame's
        // orientation; with 600x600 the swap has no effect.
        if (width > height) {
            reqW = reqHeight
            reqH = reqWidth
        } else {
            reqW = reqWidth
            reqH = reqHeight
        }
        var inSampleSize = 1
        if (height > reqH || width > reqW) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize > reqH && halfWidth / inSampleSize > reqW) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
