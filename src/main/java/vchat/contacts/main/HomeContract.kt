package vchat.contacts.main

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface HomeContract {
    interface View : ForegroundView {
        /**
         * Loading state is a single flag; errors carry no details.
         */
        fun setLoading(loading: Boolean)
        fun onError()
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun setMasterOnline()
        abstract fun setMasterOffline()
    }
}
