/*
 * Tells foreground from background by looking up this app's process in the system's list of
 * running processes.
 */
package com.kevin.core.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtils {

    /**
     * True when this app's process is the foreground one.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When there is no activity service or no process list, the app is reported as not in the
        // foreground.
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // A process counts only when its name equals the package name exactly, and only
        // IMPORTANCE_FOREGROUND counts, so any lower importance is reported as background.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * isBackground and isAppInBackground are the same negation of isAppForeground.
     */
    public static boolean isBackground(Context context) {
        return !isAppForeground(context);
    }

    public static boolean isAppInBackground(Context context) {
        return !isAppForeground(context);
    }
}
