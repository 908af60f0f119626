/*
 * Decodes each camera frame off the main thread into a downscaled bitmap, rotated to portrait and
 * mirrored for the front camera. Each result is shown as the preview and kept in lastBitmap, and
 * the previous bitmap is recycled. savePhoto copies the kept bitmap on the caller's thread, then
 * writes the copy in the background as a timestamped JPEG in the camera directory. detachView
 * recycles the kept bitmap.
 */
package vchat.faceme.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.android.cameraview.CameraView
import com.kevin.core.utils.LogUtil
import java.io.File
import java.text.SimpleDateFormat
import vchat.common.mvp.ExecPresenter
import vchat.common.util.SavePathUtils

class CameraPresenter : CameraContract.Presenter() {
    /**
     * Owned by the presenter and recycled when replaced or on detach. Saves never use it directly.
     */
    private var lastBitmap: Bitmap? = null

    private fun recycleBitmap() {
        // The new exception is logged only to record the calling stack.
        LogUtil.debug("ui_trace", "", RuntimeException())
        lastBitmap?.also {
            lastBitmap!!.recycle()
        }
        lastBitmap=null
    }

    override fun savePhoto() {
        // The copy is taken before the background task, so a newer frame that replaces and
        // recycles lastBitmap cannot touch the bitmap being saved. With no frame yet, snapshot is
        // null, compute returns null, and the view gets showSaveError.
        val snapshot = lastBitmap?.let { it.copy(it.config, false) }
        exec(object : ExecPresenter.Exec<String?>(true) {
            override fun compute(): String? {
                snapshot?.also {
                    val file =
                        File(
                            SavePathUtils.getCameraDir(),
                            TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss"))
                                .toString() + ".jpg"
                        )
                    ImageUtils.save(it, file, Bitmap.CompressFormat.JPEG)
                    // The copy belongs to this task alone, so it is recycled once written.
                    it.recycle()

                    return file.absolutePath
                }
                return null
            }

            override fun onResult(result: String?) {
                when {
                    result == null -> view?.showSaveError()
                    else -> view?.showSavedPhoto(result)
                }

            }
        })
    }

    override fun detachView() {
        super.detachView()
        recycleBitmap()
    }

    override fun processFrame(cameraView: CameraView, data: ByteArray) {
        exec(object : ExecPresenter.Exec<Bitmap>() {
            override fun compute(): Bitmap {
                //这里需要做一次 采样压缩
                //我们用低分辨率的
                val options = BitmapFactory.Options()
                //不加载进内存
                options.inJustDecodeBounds = true
                options.inPreferredConfig = Bitmap.Config.RGB_565
                // With inJustDecodeBounds set, this call only fills outWidth and outHeight for
                // computeInSampleSize.
                var bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
                options.inSampleSize = computeInSampleSize(options, 600, 600)
                //图片是否加载到内存
                options.inJustDecodeBounds = false
                // The second decode builds the pixels at the reduced sample size.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
                val rotated = rotateAndMirror(cameraView, bitmap)
                // Bitmap.createBitmap can return its source unchanged when the matrix does
                // nothing, for example with a portrait frame from the back camera. The decoded
                // bitmap is recycled only when a new one was made.
                if (rotated !== bitmap)
                    bitmap.recycle()
                return rotated
            }

            override fun onResult(bitmap: Bitmap) {
                view.showPreview(bitmap)
                // The same frame object must not be recycled while it becomes the kept bitmap.
                if (bitmap !== lastBitmap) {
                    recycleBitmap()
                    lastBitmap = bitmap
                }

            }
        })

    }

    /**
     * Treats the longer side as the width and doubles the factor while both halved sides, divided
     * by it, still exceed the target. For example, a 4000x3000 frame gives halves of 2000 and
     * 1500, and the factor goes 1, 2, 4, then stops because 1500/4 is 375. The result is 1000x750.
     * A 1920x1080 frame stays at 1.
     */
    private fun computeInSampleSize(
        options: BitmapFactory.Options,
        reqHeight: Int,
        reqWidth: Int
    ): Int {
        //原始图片的宽高
        var width = options.outWidth
        var height = options.outHeight
        val tmp = width
        if (width <= height) {
            width = height
            height = tmp
        }
        //初始化压缩比例为1
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {

            val halfWidth = width / 2
            val halfHeight = height / 2

            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Landscape frames are turned upright by 270 degrees for the front camera and 90 degrees for
     * the back camera. Front frames are then flipped horizontally so they read like a mirror.
     */
    private fun rotateAndMirror(cameraView: CameraView, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        var src: Bitmap
        if (width > height) {
            val matrix = Matrix()
            if (cameraView.facing == CameraView.FACING_FRONT) {
                matrix.setRotate(270f, (width / 2).toFloat(), (height / 2).toFloat())
            } else {
                matrix.setRotate(90f, (width / 2).toFloat(), (height / 2).toFloat())
            }
            src = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        } else {
            src = bitmap
        }

        val matrix = Matrix()
        if (cameraView.facing == CameraView.FACING_FRONT) {
            matrix.setScale(-1f, 1f)
        }
        val dst =
            Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
        // Only the intermediate rotated bitmap is recycled here. The caller's input is left to
        // processFrame.
        if (src !== bitmap) {
            src.recycle()
        }
        return dst
    }
}
