/*
 * Receives a push message handed over by GcmBroadcastReceiver on the IntentService worker thread
 * and turns ordinary messages into a system notification that opens GcmActivity. Send-error and
 * deleted-message events are only logged, and intents with no extras are ignored. Whatever the
 * message type, the receiver's wake lock is released at the end of onHandleIntent, so that call
 * must stay last and reachable on every path.
 */
package com.talnoren.updatezenandroid.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.receiver.GcmBroadcastReceiver;
import com.talnoren.updatezenandroid.ui.activity.GcmActivity;
import com.talnoren.updatezenandroid.util.Logger;

/**
 * This {@link IntentService} does the actual handling of the GCM message.
 * The invoking {@link GcmBroadcastReceiver} holds a partial wakelock for this service.
 */
public final class GcmIntentService extends IntentService {
	
	private static final Logger LOGGER = new Logger(GcmIntentService.class);
	
    /**
     * One fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        // Name given to the worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        final String messageType = gcm.getMessageType(intent);
        
        // Messages of any other type fall through unhandled but still release the wake lock below.
        if (extras != null && !extras.isEmpty()) {
        	if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            	LOGGER.debug("Send error: " + extras.toString());
        	} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            	LOGGER.debug("Deleted messages on server: " + extras.toString());
        	} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	LOGGER.debug("Received: " + extras.toString());

                sendNotification(extras);
        	}
        }
        
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras) {
    	// Missing keys yield null values, which are forwarded unchanged to GcmActivity.
    	final String issueId = extras.getString("issueHashId");
    	final String teamId = extras.getString("teamHashId");
    	final String invitationId = extras.getString("invitationHashId");
    	final String inviteeId = extras.getString("inviteeHashId");
    	final String action = extras.getString("action");
    	
        Intent i = new Intent(getApplicationContext(), GcmActivity.class);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK drops any
        // existing task so GcmActivity starts fresh.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Keys get a "gcm." prefix, so GcmActivity sees the values under these prefixed names.
        i.putExtra("gcm.issueHashId", issueId);
        i.putExtra("gcm.teamHashId", teamId);
        i.putExtra("gcm.invitationHashId", invitationId);
        i.putExtra("gcm.inviteeHashId", inviteeId);
        i.putExtra("gcm.action", action);
        
        // getExtras() is non-null here because putExtra has already added entries.
        LOGGER.debug("Extras for GcmActivity: " + i.getExtras().toString());
        
        String title = extras.getString("title");
        if (title == null) {
        	// Fixed fallback used when the push carries no title.
        	title = "NoticeHub";
        }
        final String message = extras.getString("message");
        
        // FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT gives an
        // unsent earlier one this message's extras, as the notification it belongs to is replaced.
        final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notify_hollow);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setTicker(message);
        // Plays the device's default notification sound.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(soundUri);
        // Tapping the notification both opens GcmActivity and removes it.
        mBuilder.setAutoCancel(true);
        
        mBuilder.setContentIntent(contentIntent);
        // The manager is fetched on each call, and the field keeps only the latest reference.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
