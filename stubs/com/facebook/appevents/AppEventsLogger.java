package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Facebook's app events logger (ad attribution service; plain stand-in, not the real
 * SDK): events go to the Android log.
 */
public final class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", eventName);
    }
}
