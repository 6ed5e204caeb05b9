package com.talnoren.updatezenandroid.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtil {

    /**
     * Returns the given group of the first match in text, or null when the pattern finds nothing
     * (or the text is null).
     */
    public static String findValue(String text, String regex, int group) {
        return findValue(text, Pattern.compile(regex), group);
    }

    public static String findValue(String text, Pattern pattern, int group) {
        if (text == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(group) : null;
    }

    private RegexUtil() {

    }
}
