package com.talnoren.updatezenandroid.util;

public final class StringUtils {

    /**
     * True for null as well as for "".
     */
    public static boolean isStringEmpty(String string) {
        return string == null || string.length() == 0;
    }

    private StringUtils() {

    }
}
