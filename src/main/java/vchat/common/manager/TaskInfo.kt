package vchat.common.manager

import com.google.gson.annotations.SerializedName

/**
 * 换脸任务信息: the task id that MagicFace answers and that its IM notice names again.
 */
internal class TaskInfo(
        @SerializedName("task_id")
        val taskId: Long)
