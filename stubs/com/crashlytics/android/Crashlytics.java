package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporting service (plain stand-in, not the real SDK): it keeps
 * the user it is given and writes what it is sent to the Android log.
 */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static String userIdentifier;
    private static String userName;

    public static void log(String message) {
        Log.i(TAG, message + " (user " + userIdentifier + ", " + userName + ")");
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    private Crashlytics() {

    }
}
