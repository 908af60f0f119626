/*
 * Until KlCore has a context, isDebug returns false and isRelease returns true; after that, both
 * follow FLAG_DEBUGGABLE in the application info.
 */
package com.kevin.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.kevin.core.app.KlCore;

/**
 * Debug or release, read from the app's debuggable flag.
 */
public class BuildTypeUtil {

    public static boolean isDebug() {
        Context context = KlCore.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isRelease() {
        return !isDebug();
    }
}
