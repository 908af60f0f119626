/*
 * Base screen for picking local images and videos. It shows a three-column media grid, a folder
 * list inside a sliding panel, and a selection strip (choose_view) that subclasses fill and
 * submit. Media and folder data come from a GalleryPickerPresenter, which is registered in
 * onPreparePresenters and reached lazily through getLoader; the presenter calls back into
 * showFolders, onFolderSelected and showEmpty. Storage read permission gates the first load. The
 * camera path requests its own permissions, writes the capture to a temp file, and on success
 * sends that file through previewPath into the selection.
 */
package vchat.common.picker

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.permission.PermissionManager
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.io.File

import kotlinx.android.synthetic.main.gallery_picker_activity.*

import vchat.common.R
import vchat.common.helper.PermissionHelper
import vchat.common.mvp.ForegroundActivity
import vchat.common.mvp.ForegroundPresenter
import vchat.common.util.SavePathUtils
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.PermissionDialogBuilder
import vchat.common.widget.dialog.TipsDialog

abstract class AbsGalleryPickerActivity<P : ForegroundPresenter<*>> : ForegroundActivity<P>(), GalleryPickerContract.View {


    /**
     * The toolbar arrow appears only while the presenter holds at least one folder, which matches
     * the toggle block in onCreate refusing to expand an empty folder panel.
     */
    override fun showEmpty() {
        val arrow = findViewById<ImageView>(R.id.toolbar_arrow)
        if (!getLoader().isFolderMapEmpty()){
            arrow.visibility = View.VISIBLE
        }else{
            arrow.visibility = View.GONE
        }
    }

    /**
     * getLoader finds this presenter by class through loaderLazy, so the registration must happen
     * before the first getLoader call.
     */
    override fun onPreparePresenters() {
        super.onPreparePresenters()
        addPresenter(GalleryPickerPresenter())
    }

    /**
     * A new file is made for each capture, named by the current millisecond time, and the temp
     * directory is created on demand; subclasses may override this to store captures elsewhere.
     */
    protected open fun createCaptureFile(): File {
        val tempDir = File(SavePathUtils.getTempDir())
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        return File(tempDir, "${System.currentTimeMillis()}.png")
    }

    protected fun clearSelectedItems() {
        choose_view.compact()
    }

    protected open fun closeActivity() {
        finish()
    }


    /**
     * onCreate runs this only once storage read permission is held; subclasses override it to
     * change what the presenter loads.
     */
    protected open fun loadAllMedia() {
        getLoader().loadMediaFolder(63)
    }

    protected fun setChooseIndex(index: Int) {
        choose_view.setIndex(index)
    }



    /**
     * Binds one folder row: the preview image comes from item.preview.path, the title from
     * item.name, and the description from the item count shown as text.
     */
    class Adapter : BaseQuickAdapter<GalleryPickerContract.LocalMediaFolder, BaseViewHolder>(R.layout.list_folder_item) {

        override fun convert(holder: BaseViewHolder, item: GalleryPickerContract.LocalMediaFolder) {

            holder.getView<FaceImageView>(R.id.face_image_view).loadImage(item.preview.path);
            holder.setText(R.id.title, item.name);
            holder.setText(R.id.des, item.count.toString());
        }

    }

    private val folderAdapter = Adapter()
    private val pickerAdapter = GalleryPickerAdapter()
    /**
     * Lazy, so the presenter lookup is deferred to first use, after onPreparePresenters has added
     * it.
     */
    private val loaderLazy = lazy { getPresenter(GalleryPickerPresenter::class.java) }
    private val permissionHelperLazy = lazy { PermissionHelper(this) }
    /**
     * Both dialogs are built once and kept here, so repeated failures reuse one dialog instead of
     * stacking new ones.
     */
    private var permissionDialog: TipsDialog? = null
    private var cameraErrorDialog: TipsDialog? = null
    override fun showFolders(folders: List<GalleryPickerContract.LocalMediaFolder>) {
        folderAdapter.setNewData(folders)
        LogUtil.debug("GalleryPicker", java.lang.String.valueOf(folders.size));
    }

    /**
     * Absolute path of the file last handed to the camera, empty until launchCamera sets it; it is
     * saved and restored because the activity may be recreated while the camera app is in front.
     */
    private var currentPhotoPath = ""
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentPhotoPath", currentPhotoPath)
    }

    /**
     * Request code 200 is the one launchCamera uses; only RESULT_OK passes the captured file to
     * previewPath, so a cancelled capture leaves the selection unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            200 -> {
                if (resultCode == RESULT_OK) {
                    previewPath(currentPhotoPath)
                }
            }

        }
    }

    /**
     * Back and the close button both go through closeActivity, so a subclass can intercept both in
     * one override.
     */
    override fun onBackPressed() {
        closeActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no bundle or no saved key, the field keeps its current value, which is empty on a
        // fresh start.
        currentPhotoPath = savedInstanceState?.getString("currentPhotoPath") ?: currentPhotoPath
        setContentView(R.layout.gallery_picker_activity)

        // On denial checkPermissionThen shows the settings dialog instead, and the grid stays
        // empty.
        checkPermissionThen(Manifest.permission.READ_EXTERNAL_STORAGE) {
            loadAllMedia()
        }


        recycler_view.layoutManager = GridLayoutManager(this, 3)

        val spacing = DensityUtil.dpToPx(this, 1.5F)

        // Spacing for the three-column grid
        recycler_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

                super.getItemOffsets(outRect, view, parent, state)
                // Column is taken from position modulo 3, for example position 3 is the left
                // column (left 0, right spacing), position 5 is the right column (left spacing,
                // right 0), and position 4 is the middle column with spacing on both sides; every
                // cell also gets spacing top and bottom.
                val position = parent.getChildLayoutPosition(view)
                when (position % 3) {
                    0 -> {
                        outRect.right = spacing
                        outRect.left = 0
                    }

                    2 -> {
                        outRect.right = 0
                        outRect.left = spacing
                    }
                    else -> {
                        outRect.right = spacing
                        outRect.left = spacing
                    }
                }
                outRect.top = spacing
                outRect.bottom = spacing
            }
        })

        pickerAdapter.setOnItemClickListener(object : GalleryPickerAdapter.OnRecyclerViewItemClickListener {
            override fun onItemClick(item: GalleryPickerContract.IGalleryEntry, position: Int) {
                // Both camera entries go to tryOpenCamera, which always fires
                // ACTION_IMAGE_CAPTURE, while media entries go to overridable hooks.
                when (item) {
                    is GalleryPickerContract.GalleryEntryCameraImage -> tryOpenCamera()
                    is GalleryPickerContract.GalleryEntryCameraVideo -> tryOpenCamera()
                    is GalleryPickerContract.GalleryEntryImage -> onImageClicked(item)
                    is GalleryPickerContract.GalleryEntryVideo -> onVideoClicked(item)
                }
            }

        })
        recycler_view.adapter = pickerAdapter

        close.setOnClickListener {
            closeActivity()
        }

        recycler_view_folder.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_view_folder.adapter = folderAdapter

        // Toggles the folder panel: EXPANDED collapses it, COLLAPSED expands it only when folders
        // exist and asks the presenter to load them, and every other panel state is left alone.
        val block: () -> Unit = {
            LogUtil.debug("GalleryPicker", java.lang.String.valueOf(sliding_layout.panelState))
            when (sliding_layout.panelState) {
                SlidingUpPanelLayout.PanelState.EXPANDED -> {
                    sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                }
                SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                    if (!getLoader().isFolderMapEmpty()) {
                        sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                        getLoader().loadFolders()
                    }

                }
                else -> {
                }
            }
        }
        group.setOnClickListener { block() }




        folderAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // getOrNull skips a position that no longer exists in the adapter data; the panel
                // collapses either way.
                val folder = folderAdapter.data.getOrNull(position)
                if (null != folder) {
                    getLoader().loadFolderByPath(folder.path)
                }
                sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }


        })
        // The toolbar group stays hidden until onFolderSelected shows it, so the panel toggle
        // cannot be used before a folder has loaded.
        group.visibility = View.GONE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Camera permission request started in tryOpenCamera
        if (requestCode == 16843) {
            // Checks the current permission state rather than grantResults, so the camera launches
            // only if both permissions are held; if either is still missing, the error dialog is
            // shown.
            if (PermissionManager.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                launchCamera { showCameraError() }
            } else {
                showCameraError()
            }
        }
    }

    /**
     * Empty paths are dropped; any other path is added to the selection as removable.
     */
    protected open fun handlePath(path: String) {
        if (path.length <= 0) {
            return
        }
        selectPath(path, true)
    }

    protected fun setPaths(paths: Array<String?>) {
        choose_view.setPaths(paths)
    }

    protected open fun onImageClicked(image: GalleryPickerContract.GalleryEntryImage) {
        handlePath(image.path)
    }

    /**
     * Reached from the presenter once a folder is chosen; it reveals the toolbar group, shows the
     * folder name and replaces the grid data with that folder's list.
     */
    override fun onFolderSelected(folder: GalleryPickerContract.LocalMediaFolder) {
        group.visibility = View.VISIBLE
        toolbar_title.text = folder.name
        pickerAdapter.submitData(folder.list)
    }

    protected open fun previewPath(path: String) {

        selectPath(path, true)


    }

    /**
     * The send button is enabled exactly when a listener is given; passing null disables it and
     * clears the listener.
     */
    protected fun setSendClickListener(listener: View.OnClickListener?) {
        choose_view.getSendBtn().isEnabled = listener != null
        choose_view.getSendBtn().setOnClickListener(listener)
    }

    protected fun selectPath(path: String, removable: Boolean) {
        choose_view.addPath(path, removable)
    }

    /**
     * Runs block at once when the permission is held; otherwise it requests the permission, runs
     * block on grant and shows the settings dialog on denial.
     */
    protected fun checkPermissionThen(permission: String, block: () -> Unit) {
        if (!PermissionManager.hasPermissions(this, permission)) {
            LogUtil.debug("GalleryPicker", "")
            PermissionManager.requestPermissions(this, { block() }, {
                showPermissionDialog()
            }, permission)
        } else {
            block()
        }
    }

    /**
     * currentPhotoPath is set before the launch so onActivityResult can find the file; block runs
     * only if starting the capture activity throws, for example when no app handles the intent.
     */
    private fun launchCamera(block: () -> Unit) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        createCaptureFile().also {
            currentPhotoPath = it.absolutePath
            LogUtil.debug("GalleryPicker", currentPhotoPath)
            // From API 24 a file Uri passed to another app raises FileUriExposedException, so a
            // FileProvider content Uri with authority packageName plus ".fileprovider" is used
            // instead.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this@AbsGalleryPickerActivity, "$packageName.fileprovider", it)
            } else {
                Uri.fromFile(it)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }
        try {
            startActivityForResult(intent, 200)
        } catch (e: Exception) {
            LogUtil.error("GalleryPicker", "[cache]", e)
            block.invoke()
        }
    }

    /**
     * Capture needs both CAMERA and WRITE_EXTERNAL_STORAGE; if either is missing, both are
     * requested under code 16843, which onRequestPermissionsResult matches.
     */
    private fun tryOpenCamera() {
        if (PermissionManager.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchCamera { showCameraError() }
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), 16843)
        }
    }

    protected open fun onVideoClicked(video: GalleryPickerContract.GalleryEntryVideo) {
        handlePath(video.path)
    }

    private fun obtainPermissionHelper(): PermissionHelper {
        return permissionHelperLazy.value
    }

    protected fun getLoader(): GalleryPickerPresenter {
        return loaderLazy.value
    }

    private fun showCameraError() {
        // Non-cancelable, so the user must press its button; show is skipped while the dialog is
        // already visible.
        if (cameraErrorDialog == null) {
            val builder = TipsDialog.newBuilder()
            builder.setTitle("Camera Error")
            builder.setContent("Can't connect to camera, please retry!")
            builder.setCancelable(false)
            cameraErrorDialog = builder.create(this)
        }
        cameraErrorDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    private fun showPermissionDialog() {
        // Confirming opens the app's permission settings and finishes, and cancelling also
        // finishes, so the picker does not stay open without storage access; the cancel listener
        // is set again on each call while the dialog itself is cached.
        var dialog = permissionDialog
        if (dialog == null) {
            val builder = PermissionDialogBuilder.createStoragePermissionDialog()
            builder.setOkListener(object : DialogBtnListener<TipsDialog> {
                override fun onClick(t: TipsDialog, v: View?): Boolean {
                    obtainPermissionHelper().openPermissionSettings(this@AbsGalleryPickerActivity)
                    finish()
                    return false
                }
            })
            dialog = builder.create(this)
        }


        dialog.setOnCancelListener { finish() }
        if (!dialog.isShowing) {
            dialog.show()
        }
        permissionDialog = dialog
    }
}
