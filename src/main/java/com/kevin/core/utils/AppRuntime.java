/*
 * Exposes the current process name and the part of it after the app's package name. The name is
 * read once from the process command line when the class loads. The suffix is computed lazily on
 * first use and cached once a Context is available.
 */
package com.kevin.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kevin.core.app.KlCore;

public class AppRuntime {
    private static final String processName = LinuxUtil.readCmdline();
    private static boolean initialized = false;
    private static String processSuffix;

    public static String getProcessName() {
        init();
        return processName;
    }

    protected static String getProcessSuffix() {
        init();
        return processSuffix;
    }

    /**
     * Throws if the process name could not be read. While KlCore has no Context it returns without
     * setting initialized, so the suffix stays null and the next call retries.
     */
    private static void init() {
        if (initialized) {
            return;
        }
        Context context = KlCore.getContext();
        if (TextUtils.isEmpty(processName)) {
            throw new RuntimeException("process name = null?");
        }
        if (context == null) {
            return;
        }
        String pkgName = context.getPackageName();
        try {
            if (processName.contains(pkgName)) {
                int pkgNameIndex = processName.indexOf(pkgName);
                // For process com.app:push and package com.app, the suffix is :push.
                processSuffix = processName.substring(pkgNameIndex + pkgName.length());
            } else {
                // If the package name does not appear in it, the whole process name serves as the
                // suffix.
                processSuffix = processName;
            }

        } catch (Exception e) {
            Log.e("AppRuntime", "[catch]", e);
        }

        initialized = true;
    }

}
