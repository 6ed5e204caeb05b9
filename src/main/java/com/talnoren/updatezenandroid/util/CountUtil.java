package com.talnoren.updatezenandroid.util;

import android.widget.TextView;

import java.util.regex.Pattern;

public final class CountUtil {

    private static final Pattern urlPattern
            = Pattern.compile(".*?((((http|https|ftp|ftps)\\:\\/\\/)|www\\.)[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,4}(\\/\\S*)?).*");

    /**
     * Each URL counts as one character: every occurrence of a match is replaced by a single space
     * until the pattern finds none. Text without URLs returns its full length.
     */
    public static int getCharCountForDescriptionField(TextView textView) {

        String raw = textView.getText().toString();

        String url;

        String mutableText = new String(raw);
        int output = raw.length();
        while ((url = RegexUtil.findValue(mutableText, urlPattern, 1)) != null) {

            mutableText = mutableText.replace(url, " ");
            output = mutableText.length();

        }

        return output;

    }

    private CountUtil() {

    }

}
