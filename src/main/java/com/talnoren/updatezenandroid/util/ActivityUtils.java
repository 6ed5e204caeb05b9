/*
 * Finds the Activity behind a Context by following ContextWrapper base contexts recursively,
 * returning null for a null context or when the chain ends without one. Activity is tested first
 * because an Activity is itself a ContextWrapper.
 */
package com.talnoren.updatezenandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class ActivityUtils {

    public static Activity scanForActivity(Context context) {

        if (context == null) {

            return null;

        } else if (context instanceof Activity) {

            return (Activity)context;

        } else if (context instanceof ContextWrapper) {

            return scanForActivity(((ContextWrapper)context).getBaseContext());

        }

        return null;

    }

}
