package com.kevin.core.utils;

import android.os.Looper;

/**
 * Guards for code that must (or must not) run on the main thread. A wrong thread throws in a
 * debuggable build and is logged in a release build.
 */
public class ThreadChecker {

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static void fail(String message) {
        if (BuildTypeUtil.isDebug()) {
            throw new IllegalStateException(message);
        }
        LogUtil.e("ThreadChecker", message, new IllegalStateException(message));
    }

    /**
     * Blocking work (network, database, files) must not run on the main thread.
     */
    public static void check() {
        if (isMainThread()) {
            fail("blocking call on the main thread");
        }
    }

    public static void checkThread() {
        check();
    }

    public static void checkNotMainThread() {
        check();
    }

    public static void checkMainThread() {
        if (!isMainThread()) {
            fail("must run on the main thread, not " + Thread.currentThread().getName());
        }
    }
}
