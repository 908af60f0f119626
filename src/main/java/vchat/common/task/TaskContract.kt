package vchat.common.task

import vchat.common.mvp.ForegroundView

interface TaskContract {
    interface View : ForegroundView {
        /**
         * index is the day's list position. value may be null.
         */
        fun showReward(index: Int, iconTitle: String, icon: String, value: String?)
    }
}
