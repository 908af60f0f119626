package vchat.common.util;

import com.kevin.core.utils.LogUtil;

/**
 * Measures the start-up: startRecord marks the beginning, endRecord logs the time since then.
 */
public class LaunchTimer {
    private static long startTime;

    public static void startRecord() {
        startTime = System.currentTimeMillis();
    }

    public static void endRecord(String msg) {
        long cost = System.currentTimeMillis() - startTime;
        LogUtil.d("LaunchTimer", msg + cost + "ms");
    }
}
