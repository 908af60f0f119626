/*
 * Parses and formats dates with a new SimpleDateFormat on each call, so no formatter instance is
 * shared between threads. Parsing returns null for empty input or unparseable text instead of
 * throwing, and parseCalendar passes that null through.
 */
package com.kevin.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */

public class DateUtil {

    /**
     * Any caller can reassign these public patterns. Only dateTimeFormat is read here, and
     * timeFormat's hh is the 12-hour clock.
     */
    public static String dateFormat = "dd/MM/yyyy";
    public static String timeFormat = "hh:mm";
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";


    public static Calendar parseCalendar(String dateStr, String format) {
        Date date = parseDate(dateStr, format);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date parseDate(String dateStr, String format) {
        if (dateStr == null || dateStr.length() == 0) {
            return null;
        }
        Date date = null;
        if (format == null || format.length() == 0) {
            // The fallback is a literal equal to the initial dateTimeFormat, so reassigning that
            // field does not change it.
            format = "yyyy-MM-dd HH:mm:ss";
        }
        try {
            date = new SimpleDateFormat(format).parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * A null timestamp throws NullPointerException when unboxed.
     */
    public static String formatTimestamp(Long timestamp, String format) {
        return new SimpleDateFormat(format).format(new Date(timestamp));
    }

    public static String formatDate(Date date, String format) {
        if (date == null) {
            return null;
        }
        if (format == null || format.length() == 0) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        // Unlike parsing, output uses Locale.CHINA, which affects locale-dependent fields such as
        // month or weekday names.
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    public static String getDefaultFormat() {
        return dateTimeFormat;
    }
}
