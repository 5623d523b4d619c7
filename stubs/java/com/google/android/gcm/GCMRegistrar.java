/*
 * Stand-in for Google's GCM client library (not served by any package registry), written for this
 * project's tests and runs. It has only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Registers the device for push messages. With no GCM service to ask, the stand-in answers as the
 * service would: a REGISTRATION broadcast to the app carrying a new registration id.
 */
public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent reply = new Intent(GCMBaseIntentService.INTENT_REGISTRATION);
        reply.setPackage(context.getPackageName());
        reply.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "APA91-" + UUID.randomUUID());
        context.sendBroadcast(reply);
    }
}
