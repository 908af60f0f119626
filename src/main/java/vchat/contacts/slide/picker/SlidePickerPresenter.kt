package vchat.contacts.slide.picker

import com.kevin.core.utils.ZipUtil
import vchat.common.manager.DownloadHelper
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.contacts.slide.Slide

class SlidePickerPresenter : SlidePickerContract.Presenter() {

    // Downloads the slide source if missing, unpacks it and then opens the maker
    override fun loadSlide(slide: Slide) {
        exec(object: ExecPresenter.Exec<Void?>(true) {
            override fun compute(): Void? {
                // Reuses an already downloaded source.
                if (!slide.getSource().exists()) {
                    DownloadHelper().downloadSync(slide.getDownloadUrl(), slide.getSource())
                }
                val file = slide.getExtractDir()
                // Old extraction is removed so unzipping starts fresh.
                if (file.exists()) file.delete()
                ZipUtil.unzip(slide.getSource(), slide.getExtractDir())
                return null
            }

            override fun onResult(v: Void?) {
                mvpView.openMaker()
            }
        })
    }

    override fun clearCache(slide: Slide) {
        exec(object: ExecPresenter.Exec<Void?>(false) {
            override fun compute(): Void? {
                // Runs every time the picker opens, so stale capture files don't pile up.
                slide.getCacheDir().delete()
                return null
            }

            override fun onResult(v: Void?) {
            }

            // Failures are ignored on purpose; clearing the cache is best effort.
            override fun onError(error: LocaleException) {
            }

        })
    }

}
