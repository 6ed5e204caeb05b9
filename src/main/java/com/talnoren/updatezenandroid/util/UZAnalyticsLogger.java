/*
 * Sends named analytics events to Intercom, tagging each with the platform and the app version;
 * screen views are also written to the Crashlytics log.
 */
package com.talnoren.updatezenandroid.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;
import java.util.Map;

public class UZAnalyticsLogger {

    public static void logEventWithName(final Context context, final String name) {

        Map userAttributes = new HashMap();

        userAttributes.put("platform", "and");
        userAttributes.put("version", DeviceUtils.getAppVersion(context));

        Intercom.client().logEvent(name, userAttributes);

    }

    public static void logView(final Context context, final String className) {

        String intercomEvent = "view";

        // For example, className MainActivity gives the event name view_and_MainActivity.
        intercomEvent += "_and_";
        intercomEvent += className;

        UZAnalyticsLogger.logEventWithName(context, intercomEvent);

        Crashlytics.log("screen view: " + className);

    }
}
