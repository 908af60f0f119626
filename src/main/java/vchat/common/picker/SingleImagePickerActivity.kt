/*
 * Lets the user pick one still image and returns its file path to the caller. start launches the
 * picker for a result, handlePath sets the result and closes the activity, and getPathFromResult
 * reads the result back.
 */
package vchat.common.picker

import android.app.Activity
import android.content.Intent
import vchat.common.mvp.ForegroundPresenter

class SingleImagePickerActivity : AbsGalleryPickerActivity<ForegroundPresenter<*>>() {
    override fun loadAllMedia() {
        // Flag 3 sets the png bit (1) and the jpg/jpeg bit (2) in GalleryPickerPresenter's scheme,
        // so there are no gif, video or camera tiles.
        getLoader().loadMediaFolder(3)
    }

    /**
     * Runs the base handling first, then returns the path as the PATH extra with RESULT_OK and
     * finishes.
     */
    override fun handlePath(path: String) {
        super.handlePath(path)
        val intent = Intent()
        intent.putExtra("PATH", path)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SingleImagePickerActivity::class.java), requestCode)
        }

        fun getPathFromResult(intent: Intent): String {
            // checkNotNull throws IllegalStateException when the PATH extra is missing.
            return checkNotNull(intent.getStringExtra("PATH"))
        }
    }
}
