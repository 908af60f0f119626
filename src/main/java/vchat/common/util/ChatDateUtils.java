/*
 * Formats a chat timestamp as a day-period word plus HH:mm. A day label is prefixed depending on
 * how far back the date lies, using the DateTimeUtily checks.
 */
package vchat.common.util;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.kevin.core.app.KlCore;

import java.text.SimpleDateFormat;
import java.util.Locale;

import vchat.common.R;

public class ChatDateUtils {

    private static String formatTimeWithPeriod(long timeMillis, boolean showWeekdayInContext, Context context) {
        String altTime = "";
        try {
            // The hour is parsed from an "HH" string and bucketed: 0–5 dawn, 6–11 morning, 12
            // noon, 13–17 afternoon, 18–23 evening. Example: 14:05 becomes the afternoon string
            // followed by " 14:05".
            String timeStr = TimeUtils.millis2String(timeMillis, new SimpleDateFormat("HH", Locale.getDefault()));
            int hours = Integer.valueOf(timeStr);
            String periodStr = "";
            if(hours >= 0 && hours <= 5){
                //凌晨
                periodStr = KlCore.getContext().getString(R.string.dawn) + " ";
            } else if(hours >= 6 && hours <= 11){
                //上午
                periodStr = KlCore.getContext().getString(R.string.morning) + " ";
            } else if(hours == 12){
                periodStr = KlCore.getContext().getString(R.string.noon) + " ";
            } else if (hours >= 13 && hours <= 17) {
                //下午
                periodStr = KlCore.getContext().getString(R.string.afternoon) + " ";
            }else if (hours >= 18 && hours <= 23) {
                //晚上
                periodStr = KlCore.getContext().getString(R.string.evening) + " ";
            }
            timeStr = TimeUtils.millis2String(timeMillis, new SimpleDateFormat("HH:mm", Locale.CHINA));
            String dateString = periodStr + timeStr;

            // The order of checks matters. Yesterday is tested before this week, so a yesterday
            // inside the current week shows the yesterday label, not a weekday name.
            boolean fromToday = DateTimeUtily.isToday(timeMillis);
            if (fromToday) {
                //今天
                altTime = dateString;
            } else if (DateTimeUtily.isYesterday(timeMillis)) {
                //昨天
                altTime = StringUtils.getString(R.string.common_yesteday) + " " + dateString;
            } else if (DateTimeUtily.isThisWeek(timeMillis)) {
                //本周
                altTime = DateTimeUtily.getWeekdayName(timeMillis) + " " + dateString;
            } else if (DateTimeUtily.isThisYear(timeMillis)) {
                //今年
                altTime = TimeUtils.millis2String(timeMillis, new SimpleDateFormat("dd/MM", Locale.CHINA)) + " " + dateString;
            } else {
                //往年
                altTime = TimeUtils.millis2String(timeMillis, new SimpleDateFormat("dd/MM/yyyy", Locale.CHINA)) + " " + dateString;
            }
        } catch (Exception e) {
            // Any exception leaves altTime as "", so callers get an empty string on failure.
            e.printStackTrace();
        }
        return altTime;
    }

    /**
     * Always requests the weekday form. The context is passed through unchanged.
     */
    public static String formatChatTime(long timeMillis, Context context) {
        return formatTimeWithPeriod(timeMillis, true, context);
    }

}
