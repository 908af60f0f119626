/*
 * Posts runnables to one static Handler bound to the main looper, callable from any thread.
 */
package com.kevin.core.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class AppHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private AppHandler() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
