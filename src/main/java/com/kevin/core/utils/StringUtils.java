package com.kevin.core.utils;

public class StringUtils {

    /**
     * A fixed-length id made from the text (its MD5 in hex).
     */
    public static String encode(String text) {
        return MD5.encode(text);
    }
}
