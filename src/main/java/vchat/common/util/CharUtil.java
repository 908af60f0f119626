/*
 * Checks text against script rules for nicknames and inserts separators at fixed intervals.
 */
package vchat.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharUtil {
    private static Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]");

    private static Pattern p = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udd00-\ud83e\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE |Pattern.CASE_INSENSITIVE);
    /**
     * Tests each char on its own against the CJK range. An empty string returns true, and null
     * throws.
     */
    public static boolean isAllChinese(String s){
        for (int i= 0; i < s.length(); i++){
            Matcher m = chinesePattern.matcher(String.valueOf(s.charAt(i)));
            if(!m.find()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidNickname(String s) {
        if (s == null || "".equals(s)) {
            return false;
        }
        // Accepts an all-CJK or all-ASCII-letter name of at most 10 chars. Mixed text such as
        // "ab中" fails.
        if ((isAllChinese(s) || s.matches("^[A-Za-z]+$")) && s.length() <= 10) {
            return true;
        }
        return false;
    }

    /**
     * True for a non-empty text made only of letters (of any script). Null or "" gives false.
     */
    public static boolean isLetter(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); ) {
            int codePoint = s.codePointAt(i);
            if (!Character.isLetter(codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }

    /**
     * Inserts the separator at start and then every most chars. The (most+1)*k offset allows for
     * each one-char separator already inserted. Example: "12345678", start 0, most 4, " " gives "
     * 1234 5678".
     */
    public static String insertSeparator(String s, int start, int most, String separator) {
        StringBuffer sb=new StringBuffer(s);
        for (int k = 0; k*most+start < s.length(); k++) {
            sb.insert((most+1)*k + start, separator);
        }
        return sb.toString();
    }

}
