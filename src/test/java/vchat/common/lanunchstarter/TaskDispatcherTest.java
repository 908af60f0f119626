/*
 * Checks the launch task dispatchers. Each task records its name in one shared list, and the tests
 * assert the order of that list: TaskDispatcher runs tasks after the tasks they depend on whatever
 * the order they were added in, runs main-thread tasks on the main looper, and await blocks for
 * tasks that ask to be waited for. DelayInitDispatcher runs nothing at start and then one task per
 * main-thread idle.
 */
package vchat.common.lanunchstarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)

public class TaskDispatcherTest {
    /**
     * Static because the task classes are static nested classes; copy-on-write because tasks add
     * to it from worker threads while the test reads it.
     */
    private static final List<String> ran = new CopyOnWriteArrayList<>();
    /**
     * Set by OnMain from whichever thread runs it; volatile so the test thread sees the write.
     */
    private static volatile boolean mainRanOnMainThread;

    @Before
    public void setUp() {
        // Cleared before each test so each one sees only its own runs.
        ran.clear();
        mainRanOnMainThread = false;
        TaskDispatcher.init(RuntimeEnvironment.getApplication());
    }

    static class First extends Task {
        @Override
        public void run() {
            // The delay means that if Second did not wait for First, "second" would be recorded
            // before "first".
            sleep(150);
            ran.add("first");
        }
    }

    static class Second extends Task {
        @Override
        public List<Class<? extends Task>> dependsOn() {
            // Together with OnMain this makes the chain First, then Second, then OnMain.
            return Collections.singletonList(First.class);
        }

        @Override
        public void run() {
            ran.add("second");
        }
    }

    static class OnMain extends Task {
        @Override
        public List<Class<? extends Task>> dependsOn() {
            return Collections.singletonList(Second.class);
        }

        @Override
        public boolean runOnMainThread() {
            return true;
        }

        @Override
        public void run() {
            mainRanOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            ran.add("main");
        }
    }

    static class Slow extends Task {
        @Override
        public boolean needWait() {
            return true;
        }

        @Override
        public void run() {
            // Long enough that an await returning early would leave the list empty at the
            // assertion.
            sleep(300);
            ran.add("slow");
        }
    }

    @Test
    public void tasksRunAfterTheirDependenciesWhateverTheOrderAdded() {
        TaskDispatcher dispatcher = TaskDispatcher.createInstance();
        dispatcher.addTask(new OnMain());
        dispatcher.addTask(new Second());
        dispatcher.addTask(new First());

        dispatcher.start();

        // The main-thread task waits inside start for the worker tasks it depends on.
        assertEquals(Arrays.asList("first", "second", "main"), ran);
        assertTrue(mainRanOnMainThread);
    }

    @Test
    public void awaitReturnsOnlyOnceTheTasksToWaitForAreDone() {
        TaskDispatcher dispatcher = TaskDispatcher.createInstance();
        dispatcher.addTask(new Slow());

        dispatcher.start();
        // Blocks until Slow has finished.
        dispatcher.await();

        assertEquals(Collections.singletonList("slow"), ran);
    }

    @Test
    public void delayedTasksRunOneByOneWhenTheMainThreadIsIdle() {
        DelayInitDispatcher dispatcher = new DelayInitDispatcher();
        dispatcher.addTask(new Second());
        dispatcher.addTask(new OnMain());

        dispatcher.start();
        // start only queues the tasks; none runs until the main thread goes idle.
        assertTrue(ran.isEmpty());

        // Each time the main thread runs out of messages, one task runs.
        Handler main = new Handler(Looper.getMainLooper());
        // An empty message gives the looper work to finish, so idle() takes it from busy to idle
        // once more.
        main.post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // Tasks run in the order added; Second runs here although First was never added to this
        // dispatcher.
        assertEquals(Collections.singletonList("second"), ran);

        main.post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("second", "main"), ran);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }
}
