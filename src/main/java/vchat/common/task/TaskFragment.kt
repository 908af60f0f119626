/*
 * A dialog that shows seven day tiles from the shared currentTasks and lets the user claim today's
 * reward. Once the view exists, it fills the header and the day1..day7 TaskItem views from
 * currentTasks.info in order. Tapping OK asks the presenter to fetch the reward, and the
 * showReward callback opens TaskRewardActivity and closes the dialog.
 */
package vchat.common.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.kevin.core.utils.LogUtil
import vchat.common.R
import vchat.common.mvp.BaseFragmentDialog

class TaskFragment : BaseFragmentDialog<TaskPresenter>(), TaskContract.View {
    companion object {
        /**
         * Kept in the companion object, so every dialog instance reads the same value instead of
         * receiving it through arguments.
         */
        private var currentTasks: TaskCheckContract.TasksInfo? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(R.layout.task_dialog, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        LogUtil.log("tasklog", "")
    }

    override fun showReward(index: Int, iconTitle: String, icon: String, value: String?) {
        context?.let {
            // Skipped when the fragment has no context, but the dialog is dismissed in either
            // case.
            TaskRewardActivity.start(it, iconTitle, icon, index, value)
        }
        dismiss()
    }


    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentTasks = TaskFragment.currentTasks

        // The size check matches the seven fixed tile ids. With null data or any other count, the
        // dialog dismisses itself instead of indexing past the list.
        if (currentTasks != null && currentTasks.info.size == 7) {
            requireView().findViewById<TextView>(R.id.dialog_title).text = currentTasks.title
            requireView().findViewById<TextView>(R.id.content).text = currentTasks.sub_title
            requireView().findViewById<AppCompatImageView>(R.id.iv_close)
                .setOnClickListener {
                    dismiss()
                }

            requireView().findViewById<TaskItem>(R.id.day1).setData(currentTasks.info[0])
            requireView().findViewById<TaskItem>(R.id.day2).setData(currentTasks.info[1])
            requireView().findViewById<TaskItem>(R.id.day3).setData(currentTasks.info[2])
            requireView().findViewById<TaskItem>(R.id.day4).setData(currentTasks.info[3])
            requireView().findViewById<TaskItem>(R.id.day5).setData(currentTasks.info[4])
            requireView().findViewById<TaskItem>(R.id.day6).setData(currentTasks.info[5])
            requireView().findViewById<TaskItem>(R.id.day7).setData(currentTasks.info[6])

            requireView().findViewById<TextView>(R.id.btn_ok)
                .setOnClickListener {
                    presenter.fetchTaskReward()
                }
            LogUtil.log("tasklog", "")
        } else {
            dismiss()
        }
    }

    override fun createPresenter(): TaskPresenter {
        return TaskPresenter()
    }

    /**
     * Returning false makes closing depend on the explicit dismiss calls: the close icon, the
     * reward callback and the missing-data branch.
     */
    override fun isDialogCancelable(): Boolean {
        return false
    }
}
