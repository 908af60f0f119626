/*
 * Date helpers: today's date as yyyy-MM-dd, a once-per-day check for the first-pay dialog, and
 * formatting of a second count as a clock-style duration.
 */
package vchat.common.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {


    public static String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    public static boolean shouldShowFirstPayDialog() {
        // 获取当前日期，对比当前日期和上次日期
        String date = SPUtils.getInstance().getString("first_pay_dialog_time", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = sdf.format(new Date());
        // The dialog is shown unless the stored date equals today; this method only reads the
        // first_pay_dialog_time key, so recording the date in the same format is up to the caller.
        if (!TextUtils.isEmpty(date)) {
            if (date.equals(todayDate)) {
                LogUtil.debug("Time==", date);
                return false;
            }
        }
        LogUtil.debug("date==", date);
        LogUtil.debug("todayDate==", todayDate);
        return true;
    }

    private static String padTwoDigits(long value) {
        return String.format("%02d", value);
    }

    /**
     * 格式化时间为 HH:mm:ss / mm:ss
     */
    public static String formatDuration(long seconds) {
        // Whole days are dropped: 3725 gives 01:02:05, 65 gives 01:05, and 90000 wraps to
        // 01:00:00.
        long s = seconds % (24 * 60 * 60);
        long h = s / (60 * 60);
        s %= 60 * 60;
        long m = s / 60;
        s %= 60;

        if (h > 0) {
            return padTwoDigits(h) + ":" + padTwoDigits(m) + ":" + padTwoDigits(s);
        } else {
            return padTwoDigits(m) + ":" + padTwoDigits(s);
        }
    }

}
