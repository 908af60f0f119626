package vchat.common.lanunchstarter;

import android.os.Looper;
import android.os.MessageQueue;

import com.kevin.core.utils.LogUtil;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs the tasks that can wait: one at a time on the main thread, each when its queue has nothing
 * else to do, in the order they were added.
 */
public class DelayInitDispatcher {
    private final Queue<Task> delayTasks = new LinkedList<>();

    private final MessageQueue.IdleHandler idleHandler = () -> {
        Task task = delayTasks.poll();
        if (task != null) {
            try {
                task.run();
            } catch (Throwable t) {
                LogUtil.e("DelayInitDispatcher", task.getClass().getSimpleName() + " failed", t);
            }
        }
        // Staying registered while tasks are left, so the next idle runs the next one.
        return !delayTasks.isEmpty();
    };

    public void addTask(Task task) {
        if (task != null) {
            delayTasks.add(task);
        }
    }

    public void start() {
        Looper.getMainLooper().getQueue().addIdleHandler(idleHandler);
    }
}
