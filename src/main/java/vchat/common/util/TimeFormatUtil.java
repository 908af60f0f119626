package vchat.common.util;

import java.util.Locale;

/**
 * Durations as clock text.
 */
public class TimeFormatUtil {

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on; a negative value counts as 0.
     * For example 65 gives "01:05" and 3725 gives "1:02:05".
     */
    public static String formatDuration(int seconds) {
        int total = Math.max(0, seconds);
        int hours = total / 3600;
        int minutes = total % 3600 / 60;
        int secs = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
