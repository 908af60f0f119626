package vchat.faceme.tasks;

import vchat.common.analytics.Analytics;
import vchat.common.lanunchstarter.Task;

/**
 * Collects uncaught exceptions: each is reported through Analytics, then handed to the handler
 * that was there before.
 */
public class CrashHandlerTask extends Task {

    @Override
    public void run() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Analytics.getInstance().reportThrowable(e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
