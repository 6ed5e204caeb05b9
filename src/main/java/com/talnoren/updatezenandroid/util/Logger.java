package com.talnoren.updatezenandroid.util;

import android.util.Log;

/**
 * Writes to the Android log under the simple name of the class that owns it.
 */
public final class Logger {

    private static final String APP_TAG = "UpdateZen";

    private final String _tag;

    public Logger(Class<?> clazz) {
        _tag = clazz.getSimpleName();
    }

    /**
     * Debug output, such as request and response bodies, is written only when the app's log tag is
     * set to DEBUG.
     */
    public static boolean isDebugEnabled() {
        return Log.isLoggable(APP_TAG, Log.DEBUG);
    }

    public void debug(String message) {
        Log.d(_tag, String.valueOf(message));
    }

    public void info(String message) {
        Log.i(_tag, String.valueOf(message));
    }

    public void warn(String message) {
        Log.w(_tag, String.valueOf(message));
    }

    public void error(String message, Throwable throwable) {
        Log.e(_tag, String.valueOf(message), throwable);
    }
}
