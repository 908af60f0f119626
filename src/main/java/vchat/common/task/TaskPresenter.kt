/*
 * Runs a check-in through TaskCheckContract inside exec and logs an analytics event with the
 * result's key. It then switches to the main dispatcher and shows the reward on the view, using
 * either the returned title or fixed check-in strings.
 */
package vchat.common.task

import com.kevin.core.app.KlCore
import kotlinx.coroutines.withContext
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.mvp.ExecPresenter

class TaskPresenter : TaskContract.Presenter() {

    override fun fetchTaskReward() {
        exec {
            val data = TaskCheckContract.checkIn()
            Analytics.instance.trackEventWithParams("501", hashMapOf("key" to data.key))
            // A positive value shows the returned title with no description. Zero or a negative
            // value swaps in the app's check-in title and description resources.
            if (data.value > 0) {
                withContext(ExecPresenter.getMainDispatcher()) {
                    view
                        ?.showReward(data.index, data.resTitle, data.resIcon, null)
                }
            } else {
                withContext(ExecPresenter.getMainDispatcher()) {
                    view?.showReward(
                        data.index,
                        KlCore.getApplicationContext().getString(R.string.task_dialog_reward_checkin_title),
                        data.resIcon,
                        KlCore.getApplicationContext().getString(R.string.task_dialog_reward_checkin_des)
                    )
                }
            }
        }
    }
}
