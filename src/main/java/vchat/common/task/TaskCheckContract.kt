/*
 * Describes the daily check-in task exchanged with the server: Gson-mapped response classes (Res,
 * ResTaskInfo, ResSubTaskInfo, ResReward) and the flat display models TasksInfo and TaskInfo.
 * checkIn sends the check_in key to the pay-center endpoint, parses the reply into Res, and runs
 * it through a private converter. The converter checks that there are seven days and flattens each
 * sub-task and its reward into one TaskInfo. It yields both the full TasksInfo and the current
 * day's entry, and checkIn keeps only the current day's entry.
 */
package vchat.common.task

import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.RestClient
import vchat.common.mvp.ForegroundView

interface TaskCheckContract {
    interface View : ForegroundView {

    }

    /**
     * Header texts plus one TaskInfo per day, in the server's list order.
     */
    data class TasksInfo(
        val title: String,
        val sub_title: String,
        val info: List<TaskInfo>
    )

    /**
     * index is the position in sub_task_list, and cur is true only for the entry whose position
     * equals the server's current index.
     */
    data class TaskInfo(
        val key: String,
        val index: Int,
        val cur: Boolean,
        val status: Int,
        val iconTitle: String,
        val title: String,
        val icon: String,
        val resTitle: String,
        val resIcon: String,
        val value: Int
    )

    data class Res(
        @SerializedName("task_info") val task_info: ResTaskInfo
    )

    /**
     * index marks the current day within sub_task_list and must lie in 0..6 for the converter to
     * accept the response.
     */
    data class ResTaskInfo(
        @SerializedName("key") val key: String,
        @SerializedName("is_alert") val is_alert: Int,
        @SerializedName("detail_title") val title: String,
        @SerializedName("detail_sub_title") val sub_title: String,
        @SerializedName("index") val index: Int,
        @SerializedName("sub_task_list") val sub_task_list: List<ResSubTaskInfo>
    )

    data class ResSubTaskInfo(
        @SerializedName("sub_key") val sub_key: String,
        @SerializedName("sub_title") val sub_title: String,
        @SerializedName("status") val status: Int,
        @SerializedName("reward") val reward: ResReward
    )

    data class ResReward(
        @SerializedName("title") val title: String,
        @SerializedName("icon") val icon: String,
        @SerializedName("reward_title") val resTitle: String,
        @SerializedName("reward_icon") val resIcon: String,
        @SerializedName("value") val value: Int
    )

    companion object {
        // Converts the server response into the seven-day task list and the current day's task
        private val converter: (Res) -> Pair<TasksInfo, TaskInfo> = {
            val list = mutableListOf<TaskInfo>()
            if (it.task_info.sub_task_list.size != 7) {
                // Any list length other than seven stops conversion with a RuntimeException, so
                // checkIn throws instead of returning a partial list.
                throw RuntimeException("task size error " + it.task_info.sub_task_list.size)
            }
            if (it.task_info.index < 0 || it.task_info.index >= 7) {
                throw RuntimeException("cur index error " + it.task_info.index)
            }
            for (index in it.task_info.sub_task_list.indices) {
                val info = it.task_info.sub_task_list[index]
                // Arguments are positional: reward.title becomes iconTitle and the sub-task's
                // sub_title becomes title, so reordering TaskInfo's fields would silently swap
                // them. With a server index of 2, only the third entry gets cur = true.
                list.add(
                    TaskInfo(
                        info.sub_key,
                        index,
                        index == it.task_info.index,

                        info.status,
                        info.reward.title,
                        info.sub_title,
                        info.reward.icon,
                        info.reward.resTitle,
                        info.reward.resIcon,
                        info.reward.value

                    )
                )
            }
            TasksInfo(
                title = it.task_info.title,
                sub_title = it.task_info.sub_title,
                info = list
            ) to list[it.task_info.index]
        }

        fun checkIn(): TaskInfo {
            val builder = RestClient.builder()
            builder.setUrl("/matche/paycenter/payCenterApi/CheckIn")
            builder.addParam("key", "check_in")
            val res = builder.buildSync(Res::class.java).execute()
            // Returns only the current day's entry, e.g. list[2] when the server index is 2.
            return converter(res).second
        }
    }
}
