/*
 * Declares the check-in dialog's view and presenter contract: the presenter claims today's task
 * and the view gets a showReward callback to display the result.
 */
package vchat.common.task

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface TaskContract {
    interface View : ForegroundView {
        fun showReward(index: Int, iconTitle: String, icon: String, value: String?)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        /**
         * Checks in today's task and shows its reward.
         */
        abstract fun fetchTaskReward()
    }
}
