/*
 * Pairs the picker's view and presenter: the presenter prepares or clears slide files, and the
 * view only needs openMaker to continue.
 */
package vchat.contacts.slide.picker

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.contacts.slide.Slide

class SlidePickerContract {

    interface View : ForegroundView {
        fun openMaker()
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun clearCache(slide: Slide)
        abstract fun loadSlide(slide: Slide)
    }
}
