/*
 * Lazily builds one process-wide poster whose handle queues each runnable on the main looper,
 * where it runs later and never inline, even when called from the main thread.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the SDK's listener callbacks on the main thread.
 */
public class HandlerListener {
    /**
     * Volatile so that the unlocked first check sees only a fully built instance.
     */
    private static volatile HandlerListener sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static HandlerListener getInstance() {
        if (sInstance == null) {
            synchronized (HandlerListener.class) {
                if (sInstance == null) {
                    sInstance = new HandlerListener();
                }
            }
        }
        return sInstance;
    }

    public void handle(Runnable runnable) {
        mHandler.post(runnable);
    }
}
