package com.lanvanix.sdk.util;

public class StringUtils {

    /** True for null or text that is only whitespace. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
