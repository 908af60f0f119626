/*
 * Formats epoch milliseconds in the default time zone, building a new SimpleDateFormat on each
 * call so nothing is shared.
 */
package com.kevin.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
