package vchat.common.lanunchstarter;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * One step of the start-up, run by TaskDispatcher or DelayInitDispatcher. It runs after every task
 * of dependsOn that the same dispatcher holds, on a worker thread unless runOnMainThread.
 */
public abstract class Task implements Runnable {
    /** The application context given to TaskDispatcher.init. */
    protected Context mContext = TaskDispatcher.getContext();

    private CountDownLatch dependencies = new CountDownLatch(0);

    /**
     * Tasks that must finish before this one starts; null for none.
     */
    public List<Class<? extends Task>> dependsOn() {
        return null;
    }

    public boolean runOnMainThread() {
        return false;
    }

    /**
     * Whether TaskDispatcher.await waits for this task (a task on the main thread is always done
     * when start returns).
     */
    public boolean needWait() {
        return false;
    }

    void expectDependencies(int count) {
        dependencies = new CountDownLatch(count);
    }

    void waitToSatisfy() throws InterruptedException {
        dependencies.await();
    }

    void satisfy() {
        dependencies.countDown();
    }
}
