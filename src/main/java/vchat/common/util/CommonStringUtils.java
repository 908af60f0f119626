package vchat.common.util;

/**
 * Text length limits for input fields.
 */
public class CommonStringUtils {

    /**
     * Keeps at most maxLength characters, counting a character outside the basic plane (an emoji)
     * as one and never cutting it in half. A null text gives "".
     */
    public static String truncate(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        if (text.codePointCount(0, text.length()) <= maxLength) {
            return text;
        }
        int end = text.offsetByCodePoints(0, Math.max(0, maxLength));
        return text.substring(0, end);
    }
}
