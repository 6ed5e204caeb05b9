package io.intercom.android.sdk.logger;

import android.util.Log;

/**
 * Stand-in for the Intercom SDK's logger (customer messaging service; plain stand-in, not the
 * real SDK).
 */
public final class Logger {

    public static void ERROR(String message) {
        Log.e("Intercom", message);
    }
}
