/*
 * Calendar-based date helpers that use the default time zone and the current clock. isToday,
 * isYesterday and isThisYear compare the year and day-of-year against now. isThisWeek tests a
 * seven-day window starting Monday 00:00. formatSmartDate and getWeekdayName turn a time into
 * labels taken from string resources.
 */
package vchat.common.util;

import android.text.format.DateUtils;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vchat.common.R;

/**
 * 日期时间工具类
 */
public class DateTimeUtily {
    private static ThreadLocal<SimpleDateFormat> sdf = new ThreadLocal<SimpleDateFormat>();


    /**
     * 格式化日期
     */
    public static String formatSmartDate(long timeMillis) {
        // Today shows HH:mm, yesterday shows the yesterday word, this year shows dd/MM, and
        // earlier dates show dd/MM/yyyy. There is no weekday case here. Any exception returns "".
        String altTime = "";
        try {
            boolean fromToday = isToday(timeMillis);
            if (fromToday) {
                String timeStr = TimeUtils.millis2String(timeMillis, new SimpleDateFormat("HH:mm", Locale.getDefault()));
                altTime = timeStr;
            } else if (isYesterday(timeMillis)) {
                altTime = StringUtils.getString(R.string.common_yesteday);
            } else if (isThisYear(timeMillis)) {
                altTime = TimeUtils.millis2String(timeMillis, new SimpleDateFormat("dd/MM", Locale.getDefault()));
            } else {
                altTime = TimeUtils.millis2String(timeMillis, new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return altTime;
    }

    public static String getWeekdayName(long timeMillis) {
        Date  date  =  new  Date ( timeMillis );
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). Each day maps to its own string resource.
        int weekNO = cal.get(Calendar.DAY_OF_WEEK);
        String weekStr = "";
        switch ( weekNO ) {
            case Calendar.SUNDAY:
                weekStr = StringUtils.getString(R.string.common_sunday);
                break;
            case Calendar.MONDAY:
                weekStr = StringUtils.getString(R.string.common_monday);
                break;
            case Calendar.TUESDAY:
                weekStr = StringUtils.getString(R.string.common_tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekStr = StringUtils.getString(R.string.common_wednesday);
                break;
            case Calendar.THURSDAY:
                weekStr = StringUtils.getString(R.string.common_thursday);
                break;
            case Calendar.FRIDAY:
                weekStr = StringUtils.getString(R.string.common_friday);
                break;
            case Calendar.SATURDAY:
                weekStr = StringUtils.getString(R.string.common_saturday);
                break;
            default:
                weekStr = "";
        }
        return weekStr;
    }

    public static long getWeekStartMillis(){
        Calendar c = Calendar.getInstance();
        // 2 is Calendar.MONDAY. The week resolved is the one containing now, with weeks starting
        // on Monday, at 00:00:00.000 local time.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK,2);
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.MILLISECOND,0);
        return c.getTimeInMillis();
    }

    public static boolean isThisWeek(long timeMillis){
        long startWeekTimeMillis = getWeekStartMillis();
        // The window is half-open, [Monday 00:00, +7 days), so later times in the current week
        // also count.
        long next7DayMillis = startWeekTimeMillis + DateUtils.DAY_IN_MILLIS * 7;
        return timeMillis >= startWeekTimeMillis && timeMillis < next7DayMillis;
    }

    /**
     * 判断是否是今天
     */
    public static boolean isToday(long timeMillis) throws Exception {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        Calendar cdate = Calendar.getInstance();
        cdate.setTime(new Date(timeMillis));

        // True only when both the calendar year and the day of year match now.
        if ((cdate.get(Calendar.YEAR) == today.get(Calendar.YEAR))
                && (cdate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 0)) {

            return true;
        }

        return false;
    }

    /**
     * 判断是否为本年
     */
    public static boolean isThisYear(long timeMillis) {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        Calendar cdate = Calendar.getInstance();
        cdate.setTime(new Date(timeMillis));

        // Compares only the calendar year, so future times in the same year also return true.
        if (cdate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是昨天
     */
    public static boolean isYesterday(long timeMillis) throws Exception {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        Calendar cdate = Calendar.getInstance();
        cdate.setTime(new Date(timeMillis));

        // Requires the same calendar year and a day of year one less than today's.
        if ((cdate.get(Calendar.YEAR) == today.get(Calendar.YEAR))
                && (cdate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == -1)) {

            return true;
        }

        return false;
    }

}
