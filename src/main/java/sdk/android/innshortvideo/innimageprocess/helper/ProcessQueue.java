package sdk.android.innshortvideo.innimageprocess.helper;

import java.util.ArrayDeque;

/**
 * A worker thread that runs blocks in order. runAsync refuses a block (returns false) while
 * maxPending blocks are already waiting, so a slow consumer drops frames instead of piling them
 * up; runSync waits for its block, and runs it at once when called on the queue's own thread.
 */
public class ProcessQueue {

    public interface ExecuteBlock {
        void execute();
    }

    private final String name;
    private final int maxPending;
    private final ArrayDeque<ExecuteBlock> blocks = new ArrayDeque<>();
    private Thread thread;
    private boolean running;
    private ExecuteBlock current;

    public ProcessQueue(String name, int maxPending) {
        this.name = name;
        this.maxPending = Math.max(1, maxPending);
    }

    public void start() {
        synchronized (blocks) {
            if (running) {
                return;
            }
            running = true;
            thread = new Thread(this::loop, name);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Lets the waiting blocks run, then ends the thread.
     */
    public void stop() {
        Thread worker;
        synchronized (blocks) {
            running = false;
            worker = thread;
            blocks.notifyAll();
        }
        if (worker != null && worker != Thread.currentThread()) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Drops the waiting blocks and ends the thread.
     */
    public void release() {
        synchronized (blocks) {
            blocks.clear();
        }
        stop();
        synchronized (blocks) {
            thread = null;
        }
    }

    public long getThreadId() {
        Thread worker = thread;
        return worker != null ? worker.getId() : -1;
    }

    public boolean isQueueThread() {
        return Thread.currentThread() == thread;
    }

    public boolean runAsync(ExecuteBlock block) {
        synchronized (blocks) {
            if (!running || blocks.size() >= maxPending) {
                return false;
            }
            blocks.addLast(block);
            blocks.notifyAll();
            return true;
        }
    }

    /**
     * As runAsync, but waits for room rather than refusing (an encoder must not lose frames); on the
     * queue thread itself it does not wait.
     */
    public void runAsyncWaiting(ExecuteBlock block) {
        synchronized (blocks) {
            while (running && blocks.size() >= maxPending && !isQueueThread()) {
                try {
                    blocks.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            if (!running) {
                return;
            }
            blocks.addLast(block);
            blocks.notifyAll();
        }
    }

    /**
     * Drops the blocks that have not started yet; the thread stays.
     */
    public void clear() {
        synchronized (blocks) {
            blocks.clear();
            blocks.notifyAll();
        }
    }

    public void runSync(ExecuteBlock block) {
        if (isQueueThread()) {
            block.execute();
            return;
        }
        final boolean[] done = new boolean[1];
        ExecuteBlock wrapper = () -> {
            try {
                block.execute();
            } finally {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        };
        synchronized (blocks) {
            if (!running) {
                return;
            }
            blocks.addLast(wrapper);
            blocks.notifyAll();
        }
        synchronized (done) {
            while (!done[0]) {
                synchronized (blocks) {
                    if (current != wrapper && !blocks.contains(wrapper)) {
                        return;
                    }
                }
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void loop() {
        while (true) {
            ExecuteBlock block;
            synchronized (blocks) {
                while (running && blocks.isEmpty()) {
                    try {
                        blocks.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                block = blocks.pollFirst();
                if (block == null) {
                    return;
                }
                current = block;
                blocks.notifyAll();
            }
            try {
                block.execute();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                synchronized (blocks) {
                    current = null;
                }
            }
        }
    }
}
