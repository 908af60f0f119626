/*
 * Lazily creates and caches thread pools for RxTools, held by one process-wide instance built on
 * first use. Pools are keyed by size, with a separate single-thread pool, and every access to them
 * goes through synchronized methods. So concurrent callers asking for the same size get the same
 * executor. shutdownAll empties both, after which the next request builds fresh pools.
 */
package com.kevin.core.rxtools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RxThreadPoolSchedulers {
    /**
     * Read by RxTools.executeOnDefaultPool at each call, so a new value only affects pools
     * obtained afterwards.
     */
    public static int defaultPoolSize = 5;
    ThreadPoolExecutor singleThreadExecutor;

    HashMap<Integer, ThreadPoolExecutor> executors = new HashMap<>();

    private ThreadPoolExecutor getCachedExecutor(int poolSize) {
        return executors.get(poolSize);
    }

    public static RxThreadPoolSchedulers getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final RxThreadPoolSchedulers instance = new RxThreadPoolSchedulers();
    }

    /**
     * Each pool has a fixed thread count equal to poolSize and an unbounded queue, so extra tasks
     * wait rather than being rejected. poolSize must be at least 1, or the ThreadPoolExecutor
     * constructor throws.
     */
    public synchronized ThreadPoolExecutor obtainExecutor(int poolSize) {
        ThreadPoolExecutor executor = getCachedExecutor(poolSize);
        if (executor == null) {
            executor = new ThreadPoolExecutor(poolSize, poolSize,
                    5000L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // Lets even core threads end after 5000 ms idle, so an unused cached pool holds no
            // threads.
            executor.allowCoreThreadTimeOut(true);
            executors.put(poolSize, executor);
        }
        return executor;
    }

    public synchronized void shutdownAll() {
        if (executors != null) {
            for (Iterator<Integer> iterator = executors.keySet().iterator(); iterator.hasNext(); ) {
                ThreadPoolExecutor tempExecutor = executors.get(iterator.next());
                tempExecutor.shutdown();
                iterator.remove();
            }
        }
        if (singleThreadExecutor != null) {
            singleThreadExecutor.shutdown();
            singleThreadExecutor = null;
        }
    }

    public synchronized ThreadPoolExecutor getSingleThreadExecutor() {
        if (singleThreadExecutor == null) {
            singleThreadExecutor = new ThreadPoolExecutor(1, 1,
                    5000L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            singleThreadExecutor.allowCoreThreadTimeOut(true);
        }
        return singleThreadExecutor;
    }
}
