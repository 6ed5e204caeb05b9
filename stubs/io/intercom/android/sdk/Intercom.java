package io.intercom.android.sdk;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Intercom client (customer messaging service; plain stand-in, not the real SDK):
 * events go to the Android log.
 */
public final class Intercom {

    private static final String TAG = "Intercom";
    private static final Intercom CLIENT = new Intercom();

    public static Intercom client() {
        return CLIENT;
    }

    public void logEvent(String name, Map attributes) {
        Log.i(TAG, name + " " + attributes);
    }

    public void reset() {
        Log.i(TAG, "reset");
    }

    public void registerUnidentifiedUser() {
        Log.i(TAG, "unidentified user");
    }
}
