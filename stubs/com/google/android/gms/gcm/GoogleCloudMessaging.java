package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (push service; plain stand-in, not the real library): it
 * issues a registration id and reads a delivered push's message type.
 */
public final class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The push's "message_type" extra; a plain message when there is none.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Registers the app for pushes from the given senders and gives its registration id, which
     * the app's server addresses pushes to. Blocks, as the service does, so it runs off the main
     * thread.
     */
    public String register(String... senderIds) throws IOException {
        return "registration-" + UUID.randomUUID();
    }
}
