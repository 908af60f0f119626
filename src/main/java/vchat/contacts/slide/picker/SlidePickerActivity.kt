/*
 * Lets the user pick images into a slide's fixed number of slots, then prepares the slide and
 * opens the maker screen. onCreate reads the Slide from the intent, seeds the shared pathsLiveData
 * and countLiveData, and observes both so the gallery follows values posted elsewhere. The send
 * button checks storage permission, clears the selection and asks the presenter to loadSlide,
 * which calls back openMaker when done. Camera captures are written into the slide's cacheDir,
 * which the presenter empties on create.
 */
package vchat.contacts.slide.picker

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.kevin.core.utils.LogUtil
import java.io.File
import vchat.common.picker.AbsGalleryPickerActivity
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog
import vchat.contacts.slide.Slide
import vchat.contacts.slide.countLiveData
import vchat.contacts.slide.maker.PicAlbumMakerActivity
import vchat.contacts.slide.pathsLiveData

@Route(path = "/contacts/slide/picker")
class SlidePickerActivity : AbsGalleryPickerActivity<SlidePickerContract.Presenter>(),
    SlidePickerContract.View {

    private lateinit var slide: Slide

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // slide is non-null, so an intent without a "data" extra fails here.
        slide = intent.getParcelableExtra("data")
        // One empty slot per image; for example, imageCount 3 gives [null, null, null].
        val array = Array<String?>(slide.imageCount) { null }
        setPaths(array)
        // postValue is delivered later on the main thread, so the observers registered below still
        // receive these seed values.
        pathsLiveData.postValue(array)
        countLiveData.postValue(0)

        setSendClickListener(View.OnClickListener {
            checkPermissionThen("android.permission.WRITE_EXTERNAL_STORAGE") {
                clearSelectedItems()
                presenter.loadSlide(slide)
            }
        })

        pathsLiveData.observe(this, Observer {
            if (it != null) {
                setPaths(it)
            } else setPaths(array)
        })
        countLiveData.observe(this, Observer {
            // The posted count becomes the choose index, starting at 0 from the seed above.
            setChooseIndex(it!!.toInt())
        })
        // Empties the directory that createCaptureFile writes into, so captures from earlier
        // visits are not reused.
        presenter.clearCache(slide)
    }

    override fun openMaker() {
        PicAlbumMakerActivity.start(this, slide)
    }

    override fun handlePath(path: String) {
        LogUtil.log("devlog", "" + path)
        selectPath(path, true)
    }

    override fun loadAllMedia() {
        getLoader().loadMediaFolder(19)
    }

    override fun createCaptureFile(): File {
        // A millisecond timestamp gives each capture its own file name.
        return File(slide.cacheDir, "${System.currentTimeMillis()}.png")
    }

    override fun closeActivity() {
        // Closing goes through a confirmation dialog instead of finishing at once.
        showLeaveDialog()
    }

    private fun showLeaveDialog() {
        val builder = TipsDialog.newBuilder()
        builder.setTitle("Leave this page?")
        builder.setCancelable(true)
        builder.setOkText("Keep Editing")
        builder.setCancelText("Leave")
        builder.setCancelListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                // Only the Leave button finishes the activity; Keep Editing just closes the
                // dialog.
                super@SlidePickerActivity.finish()
                return false
            }
        })
        builder.create(this).show()
    }

    override fun onPreparePresenters() {
        super.onPreparePresenters()
        addPresenter(SlidePickerPresenter())
    }

    override fun createPresenter(): SlidePickerContract.Presenter? {
        return SlidePickerPresenter()
    }
}
