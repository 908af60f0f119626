/*
 * Orders start-up tasks by the classes they depend on, then runs worker tasks on a fixed pool and
 * main-thread tasks one by one inside start. Each task holds a latch counting its unfinished
 * dependencies. When a task ends, finished counts down the latches of the tasks filed under its
 * class in dependents, and counts down waitLatch if await should wait for it. init keeps the
 * context statically and must run before createInstance. After that, call addTask for each task,
 * then start once on the main thread, then await where needed.
 */
package vchat.common.lanunchstarter;

import android.content.Context;
import android.os.Looper;

import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the cold-start tasks: in the order they were added as far as their dependencies allow,
 * worker tasks on a small pool at once, main-thread tasks one after another inside start. await
 * blocks until every worker task with needWait has finished (10 seconds at most).
 */
public class TaskDispatcher {
    private static final String TAG = "TaskDispatcher";
    private static final long WAIT_TIME_MS = 10_000;
    /**
     * Pool threads are the processor count minus one, kept between 2 and 4: 8 processors give 4, 2
     * processors give 2.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));

    private static Context context;

    private final List<Task> tasks = new ArrayList<>();
    /** Tasks to release when the key task finishes. */
    private final Map<Class<? extends Task>, List<Task>> dependents = new HashMap<>();
    private ExecutorService executor;
    private CountDownLatch waitLatch;

    private TaskDispatcher() {
    }

    public static void init(Context context) {
        TaskDispatcher.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static TaskDispatcher createInstance() {
        if (context == null) {
            throw new IllegalStateException("TaskDispatcher.init must be called first");
        }
        return new TaskDispatcher();
    }

    public void addTask(Task task) {
        if (task != null) {
            tasks.add(task);
        }
    }

    /**
     * Call on the main thread, once, after every addTask.
     */
    public void start() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("TaskDispatcher.start must be called on the main thread");
        }
        // Sorting happens before any task starts, so a dependency cycle throws here with nothing
        // run.
        List<Task> sorted = sort(tasks);
        int needWait = 0;
        for (Task task : sorted) {
            if (task.needWait() && !task.runOnMainThread()) {
                needWait++;
            }
        }
        // Counted with the same test that finished uses, so the latch reaches zero once each such
        // worker task has ended.
        waitLatch = new CountDownLatch(needWait);
        executor = Executors.newFixedThreadPool(POOL_SIZE);
        List<Task> mainTasks = new ArrayList<>();
        for (Task task : sorted) {
            if (task.runOnMainThread()) {
                mainTasks.add(task);
            } else {
                // Workers are submitted in sorted order, so a worker's worker dependencies leave
                // the pool's queue ahead of it, and threads blocked in waitToSatisfy cannot hold
                // them back.
                executor.execute(() -> execute(task));
            }
        }
        // Main-thread tasks start only after every worker is submitted. One that depends on a
        // worker blocks the main thread until that worker finishes.
        for (Task task : mainTasks) {
            execute(task);
        }
        // Queued tasks still run but no new ones are accepted, so pool threads end once the work
        // is done.
        executor.shutdown();
    }

    public void await() {
        // Before start there is nothing to wait for.
        if (waitLatch == null) {
            return;
        }
        try {
            if (!waitLatch.await(WAIT_TIME_MS, TimeUnit.MILLISECONDS)) {
                LogUtil.w(TAG, "await timed out with " + waitLatch.getCount() + " tasks left");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void execute(Task task) {
        try {
            // An interrupt here skips run, but the finally still releases the tasks waiting on
            // this one.
            task.waitToSatisfy();
            long begin = System.currentTimeMillis();
            task.run();
            LogUtil.d(TAG, task.getClass().getSimpleName() + " " + (System.currentTimeMillis() - begin) + "ms");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            // A failed task still releases the tasks after it and the waiters, so the start goes on.
            LogUtil.e(TAG, task.getClass().getSimpleName() + " failed", t);
        } finally {
            finished(task);
        }
    }

    private void finished(Task task) {
        // Dependents are looked up by class, so a finished task releases each task that named its
        // class.
        List<Task> waiting = dependents.get(task.getClass());
        if (waiting != null) {
            for (Task dependent : waiting) {
                dependent.satisfy();
            }
        }
        if (task.needWait() && !task.runOnMainThread()) {
            waitLatch.countDown();
        }
    }

    /**
     * Orders the tasks so each comes after the tasks it depends on, otherwise keeping the order
     * they were added in. Dependencies on tasks this dispatcher does not hold are ignored.
     */
    private List<Task> sort(List<Task> all) {
        Map<Class<? extends Task>, Task> byClass = new HashMap<>();
        for (Task task : all) {
            // The last task added of a class is the one kept here.
            byClass.put(task.getClass(), task);
        }
        dependents.clear();
        for (Task task : all) {
            int count = 0;
            List<Class<? extends Task>> depends = task.dependsOn();
            if (depends != null) {
                for (Class<? extends Task> dependency : depends) {
                    // Only classes that a held task has are counted, so a task never waits on a
                    // dependency that no finished call will release.
                    if (byClass.containsKey(dependency)) {
                        count++;
                        List<Task> list = dependents.get(dependency);
                        if (list == null) {
                            list = new ArrayList<>();
                            dependents.put(dependency, list);
                        }
                        list.add(task);
                    }
                }
            }
            // Sets the task's latch to its count of held dependencies. A count of 0 lets it run at
            // once.
            task.expectDependencies(count);
        }
        List<Task> sorted = new ArrayList<>();
        Set<Task> visiting = new HashSet<>();
        for (Task task : all) {
            visit(task, byClass, visiting, sorted);
        }
        return sorted;
    }

    private void visit(Task task, Map<Class<? extends Task>, Task> byClass, Set<Task> visiting, List<Task> sorted) {
        // Already placed by an earlier visit.
        if (sorted.contains(task)) {
            return;
        }
        // Meeting a task again while its own dependencies are still being visited means a cycle,
        // for example A needs B and B needs A.
        if (!visiting.add(task)) {
            throw new IllegalStateException("Task dependencies form a cycle at " + task.getClass().getName());
        }
        List<Class<? extends Task>> depends = task.dependsOn();
        if (depends != null) {
            for (Class<? extends Task> dependency : depends) {
                Task before = byClass.get(dependency);
                if (before != null) {
                    visit(before, byClass, visiting, sorted);
                }
            }
        }
        visiting.remove(task);
        // Added only after its dependencies. If A is added first but needs B, the result is B then
        // A.
        sorted.add(task);
    }
}
