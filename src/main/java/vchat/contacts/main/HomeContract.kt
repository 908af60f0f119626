package vchat.contacts.main

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface HomeContract {
    interface View : ForegroundView {
        /**
         * The new online state is a single flag; errors carry no details.
         */
        fun showOnlineState(online: Boolean)
        fun onError()
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun setMasterOnline()
        abstract fun setMasterOffline()
    }
}
