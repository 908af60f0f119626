/*
 * Does the picker's file work through exec, with compute running the disk work and onResult
 * reporting back. loadSlide makes sure the slide's source archive is on disk, extracts it into a
 * fresh sourceDir, then calls openMaker. clearCache removes the slide's cacheDir.
 */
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
                // An archive already on disk is reused, so the download only happens on first use.
                if (!slide.sourceFile.exists()) {
                    DownloadHelper().downloadSync(slide.source, slide.sourceFile)
                }
                val file = slide.sourceDir
                // Deleting the old extraction first keeps leftover files from an earlier unzip out
                // of the new one.
                if (file.exists()) file.deleteRecursively()
                ZipUtil.unzip(slide.sourceFile, slide.sourceDir)
                return null
            }

            override fun onResult(v: Void?) {
                // view is null-checked, so a detached view just skips opening the maker.
                view?.openMaker()
            }
        })
    }

    override fun clearCache(slide: Slide) {
        exec(object: ExecPresenter.Exec<Void?>(false) {
            override fun compute(): Void? {
                slide.cacheDir.deleteRecursively()
                return null
            }

            override fun onResult(v: Void?) {
            }

            // Errors while clearing are ignored and nothing reaches the view.
            override fun onError(error: LocaleException) {
            }

        })
    }

}
