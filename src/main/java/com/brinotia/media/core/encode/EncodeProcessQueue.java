package com.brinotia.media.core.encode;

import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;

/**
 * One worker thread that runs an encoder's blocks in order, so the encoder's codec and EGL
 * context are only touched on that thread: the media pipeline's ProcessQueue, whose runAsync
 * here waits for room rather than dropping, since an encoder must not lose frames.
 */
public class EncodeProcessQueue {

    public interface ExecuteBlock {
        void execute();
    }

    private final ProcessQueue mQueue;

    public EncodeProcessQueue(String name, int maxPending) {
        mQueue = new ProcessQueue(name, maxPending);
    }

    public void Start() {
        mQueue.start();
    }

    /**
     * Lets the blocks already queued finish, then ends the thread.
     */
    public void Stop() {
        mQueue.stop();
    }

    /**
     * Drops the blocks that have not started yet.
     */
    public void emptyTask() {
        mQueue.clear();
    }

    public void runAsync(ExecuteBlock block) {
        mQueue.runAsyncWaiting(block::execute);
    }

    /**
     * Runs the block on the queue thread and returns once it has run; on the queue thread itself it
     * runs at once.
     */
    public void runSync(ExecuteBlock block) {
        mQueue.runSync(block::execute);
    }
}
