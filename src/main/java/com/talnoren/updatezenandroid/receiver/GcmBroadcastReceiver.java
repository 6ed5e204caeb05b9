package com.talnoren.updatezenandroid.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.talnoren.updatezenandroid.service.GcmIntentService;

/**
 * Receives a push and hands it to the app's GcmIntentService, holding a wake lock until the
 * service has handled it.
 */
public final class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
        setResultCode(Activity.RESULT_OK);
    }
}
