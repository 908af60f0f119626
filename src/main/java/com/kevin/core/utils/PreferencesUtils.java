/*
 * Reads and writes strings in the app's default shared preferences; a missing key reads as null.
 */
package com.kevin.core.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesUtils {

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * commit writes before it returns and reports whether the value was stored.
     */
    public static boolean putString(Context context, String key, String value) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
