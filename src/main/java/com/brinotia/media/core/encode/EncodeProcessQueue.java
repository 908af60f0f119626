package com.brinotia.media.core.encode;

import java.util.ArrayDeque;

/**
 * One worker thread that runs an encoder's blocks in order, so the encoder's codec and EGL
 * context are only touched on that thread. At most maxPending blocks wait; runAsync waits for
 * room rather than dropping, since an encoder must not lose frames.
 */
public class EncodeProcessQueue {

    public interface ExecuteBlock {
        void execute();
    }

    private final String mName;
    private final int mMaxPending;
    private final ArrayDeque<ExecuteBlock> mBlocks = new ArrayDeque<>();
    private Thread mThread;
    private boolean mRunning;
    private ExecuteBlock mCurrent;

    public EncodeProcessQueue(String name, int maxPending) {
        mName = name;
        mMaxPending = Math.max(1, maxPending);
    }

    public void Start() {
        synchronized (mBlocks) {
            if (mThread != null) {
                return;
            }
            mRunning = true;
            mThread = new Thread(this::loop, mName);
            mThread.start();
        }
    }

    /**
     * Lets the blocks already queued finish, then ends the thread.
     */
    public void Stop() {
        Thread thread;
        synchronized (mBlocks) {
            thread = mThread;
            mRunning = false;
            mBlocks.notifyAll();
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (mBlocks) {
            mThread = null;
        }
    }

    /**
     * Drops the blocks that have not started yet.
     */
    public void emptyTask() {
        synchronized (mBlocks) {
            mBlocks.clear();
            mBlocks.notifyAll();
        }
    }

    public void runAsync(ExecuteBlock block) {
        synchronized (mBlocks) {
            if (!mRunning) {
                return;
            }
            while (mRunning && mBlocks.size() >= mMaxPending && Thread.currentThread() != mThread) {
                try {
                    mBlocks.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            mBlocks.addLast(block);
            mBlocks.notifyAll();
        }
    }

    /**
     * Runs the block on the queue thread and returns once it has run; on the queue thread itself it
     * runs at once.
     */
    public void runSync(ExecuteBlock block) {
        if (Thread.currentThread() == mThread) {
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
        synchronized (mBlocks) {
            if (!mRunning) {
                return;
            }
            mBlocks.addLast(wrapper);
            mBlocks.notifyAll();
        }
        synchronized (done) {
            while (!done[0]) {
                synchronized (mBlocks) {
                    // dropped by emptyTask, or the thread ended before running it
                    if (mCurrent != wrapper && !mBlocks.contains(wrapper) && !done[0]) {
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
            synchronized (mBlocks) {
                while (mRunning && mBlocks.isEmpty()) {
                    try {
                        mBlocks.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (mBlocks.isEmpty()) {
                    return;
                }
                block = mBlocks.pollFirst();
                mCurrent = block;
                mBlocks.notifyAll();
            }
            try {
                block.execute();
            } finally {
                synchronized (mBlocks) {
                    mCurrent = null;
                }
            }
        }
    }
}
