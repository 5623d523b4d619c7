/*
 * Stand-in for Google's GCM client library (not served by any package registry), written for this
 * project's tests and runs. It has only the members the app calls.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each GCM intent to the app's GCMIntentService, which lives in the app's root package.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
