/*
 * Runs a camera screen that opens on the camera view, takes a picture, passes the picture bytes to
 * the presenter and shows the bitmap it returns with done and retake buttons. Each start of the
 * camera goes through showCamera. If the start throws, the camera permission is requested once and
 * the start is retried without asking again. A second failure shows a dialog that leads to the
 * system settings. The flags cameraPending, cameraStarted and permissionPending carry camera state
 * across pause and resume, and a hidden preview image marks that the screen is in camera mode.
 */
package vchat.contacts.magicface.change

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import com.google.android.cameraview.CameraView
import com.kevin.core.permission.IPermissionFailed
import com.kevin.core.permission.IPermissionSuccess
import com.kevin.core.permission.PermissionManager
import com.kevin.core.utils.LogUtil

import kotlinx.android.synthetic.main.magic_face_maker_activity.*

import vchat.common.helper.PermissionHelper
import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog
import vchat.contacts.R

class MagicFaceMakerActivity : ForegroundActivity<MagicFaceMakerContract.Presenter>(), MagicFaceMakerContract.View {

    companion object {
        /**
         * Puts the id under the "id" extra. onCreate reads it back with a default of 0 if the
         * extra is missing.
         */
        fun start(context: Context, id: Long) {
            val intent = Intent(context, MagicFaceMakerActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private var tipsDialog: TipsDialog? = null

    override fun finish() {
        super.finish()
        // Runs on every finish, including the ones the tips dialog triggers, and pairs with the
        // enter animation set in onCreate.
        overridePendingTransition(0, R.anim.common_bottom_dialog_slide_hide)
    }

    override fun requestCamera() {
        // Passing true lets a failed start fall back to a permission request.
        showCamera(true)
    }

    fun isSlideEnabled(): Boolean = true

    private val permissionHelper by lazy { PermissionHelper(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.common_bottom_dialog_slide_show, 0)
        setContentView(R.layout.magic_face_maker_activity)
        window.setBackgroundDrawable(ColorDrawable(0xff000000.toInt()))
        camera_view.addCallback(mCallback)
        camera_view.setFacing(1)
        // A tap takes a picture only while the camera is open, and the result arrives later
        // through mCallback.onPictureTaken. Any throwable from takePicture is dropped, so the tap
        // does nothing. If the camera is closed, the tap restarts it instead.
        start.setOnClickListener {
            if (camera_view.isCameraOpened()) {
                try {
                    camera_view.takePicture()
                } catch (e: Throwable) {
                }
            } else {
                showCamera(true)
            }
        }
        camera_dissmis.setOnClickListener {
            finish()
        }
        preview_btn_done.setOnClickListener {
            presenter.save()
        }
        preview_btn_retake.setOnClickListener {
            showCamera(true)
        }

        // Passes the id to the presenter before any picture can reach it through onFrame.
        presenter.setMagicId(intent.getLongExtra("id", 0))

        showCamera(true)
        LogUtil.debug("yaocheng", "")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        LogUtil.debug("yaocheng", "")
        // The camera is released on every pause and restarted in onResume only when the screen is
        // in camera mode.
        camera_view.stop()
    }

    // set when the camera reports an error; the camera is restarted on the next resume
    private var cameraPending = false

    /**
     * Becomes true after a successful start. onResume uses it to show the dialog only when a start
     * that had worked begins to fail, not again on each later resume.
     */
    private var cameraStarted = false

    // true while the camera permission request is in progress
    var permissionPending = false
    /**
     * The camera restarts only in camera mode, that is while the preview is GONE. The second block
     * is skipped while a permission request is running, so the camera is not started behind the
     * system prompt. When cameraPending is set and no request is pending, start is called twice.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.debug("yaocheng", "")
        if (cameraPending && preview.visibility == View.GONE) {
            cameraPending = false
            try {
                camera_view.start()
            } catch (e: Exception) {
            }
        }
        if (!permissionPending && preview.visibility == View.GONE) {
            try {
                camera_view.start()
                cameraStarted = true
            } catch (e: Exception) {
                if (cameraStarted) {
                    cameraStarted = false
                    showTipsDialog()
                }
                // Returning here keeps the tips dialog open.
                return
            }
            try {
                // A successful start makes the settings dialog out of date, so it is closed.
                tipsDialog?.dismiss()
            } catch (e: Exception) {
            }
        }
    }


    override fun onStop() {
        super.onStop()
        LogUtil.debug("yaocheng", "")
    }

    override fun createPresenter(): MagicFaceMakerContract.Presenter? {
        return MagicFaceMakerPresenter()
    }

    /**
     * Builds the dialog once and reuses it. OK opens the app's permission settings and closes the
     * screen. Cancelling also closes the screen, so the user can never stay on a screen with no
     * camera.
     */
    private fun showTipsDialog() {
        var dialog = tipsDialog
        if (dialog == null) {
            val builder = TipsDialog.newBuilder()
            builder.setTitleRes(R.string.common_camera_dialog_title)
            builder.setContentRes(R.string.common_camera_dialog_message)
            builder.setCancelable(true)
            builder.setOkTextRes(R.string.common_permission_dialog_go_settings)
            builder.setCancelText(null)
            builder.setOkListener(object : DialogBtnListener<TipsDialog> {
                override fun onClick(tips: TipsDialog, view: View?): Boolean {
                    permissionHelper.openPermissionSettings(this@MagicFaceMakerActivity)
                    finish()
                    return false
                }
            })
            dialog = builder.create(this)
        }
        dialog.setOnCancelListener {
            finish()
        }
        if (!dialog.isShowing) dialog.show()
        tipsDialog = dialog
    }

    /**
     * Calls onGranted at once if the permission is already held. Otherwise it raises
     * permissionPending until the request ends with either result. A denial goes straight to the
     * tips dialog.
     */
    private fun checkCameraPermission(onGranted: () -> Unit) {
        if (PermissionManager.hasPermissions(this, Manifest.permission.CAMERA)) {
            onGranted()
        } else {
            LogUtil.debug("yaocheng", "")
            permissionPending = true
            PermissionManager.requestPermissions(this, object : IPermissionSuccess {
                override fun onSuccess() {
                    permissionPending = false
                    onGranted()
                }
            }, object : IPermissionFailed {
                override fun onFailed(permissionList: MutableList<String>?) {
                    permissionPending = false
                    showTipsDialog()
                }
            }, Manifest.permission.CAMERA)

        }
    }

    /**
     * Switches the UI to camera mode before starting. The recursive call passes false, so a camera
     * that still fails after permission is granted shows the dialog instead of asking again in a
     * loop.
     */
    private fun showCamera(requestPermission: Boolean) {
        preview.visibility = View.GONE
        preview_btn_layout.visibility = View.GONE
        camera_btn_layout.visibility = View.VISIBLE
        camera_dissmis.visibility = View.VISIBLE
        try {
            camera_view.start()
            cameraStarted = true
        } catch (e: Exception) {
            LogUtil.error("yaocheng", "requestPermission = $requestPermission", e)
            if (requestPermission) {
                checkCameraPermission {
                    showCamera(false)
                }
            } else {
                showTipsDialog()
            }
        }
    }


    /**
     * Does the reverse of showCamera. The close button is made INVISIBLE so it keeps its layout
     * space, and stopping the camera here pairs with the preview check in onResume.
     */
    private fun displayPreview(bitmap: Bitmap) {
        preview.setImageBitmap(bitmap)
        preview.visibility = View.VISIBLE
        camera_btn_layout.visibility = View.GONE
        camera_dissmis.visibility = View.INVISIBLE
        preview_btn_layout.visibility = View.VISIBLE
        camera_view.stop()
    }

    override fun showPreview(bitmap: Bitmap) {
        displayPreview(bitmap)
    }

    private val mCallback = object : CameraView.Callback() {
        override fun onPictureTaken(cameraView: CameraView, data: ByteArray) {
            presenter.onFrame(cameraView, data)
        }

        override fun onCameraError(cameraView: CameraView?, errorCode: Int) {
            super.onCameraError(cameraView, errorCode)
            // Sets cameraPending so that the next onResume tries the camera again.
            cameraPending = true
        }
    }
}
