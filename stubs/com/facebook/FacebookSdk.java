package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's set-up (ad attribution service; plain stand-in, not the real
 * SDK): it only notes that it was initialised.
 */
public final class FacebookSdk {

    private static boolean initialized;

    public static void sdkInitialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.i("FacebookSdk", "initialized for " + context.getPackageName());
        }
    }

    private FacebookSdk() {

    }
}
