package com.daldelio.egovmagazine.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.main.Splash;

/**
 * This {@code BroadcastReceiver} class receives broadcast sent by alarm and sends notifications to the users.
 */

public class AlarmReceiver extends BroadcastReceiver {
    // Notification Manager Instance
    private NotificationManager mManager;

    /**
     * Receives the broadcast and shows notification to the user.
     *
     * @param context application context
     * @param intent  intent to be received
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent startupIntent = new Intent(context, Splash.class);
        startupIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification notification = new Notification(R.drawable.app_logo, "eGovMagazine", System.currentTimeMillis());

        startupIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Pending intent for an Intent to be performed in future i.e open splash activity
        PendingIntent intentBack = PendingIntent.getActivity(context, 0, startupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notification.setLatestEventInfo(context, "eGovMagazine",
                "Check out top posts you have missed!", intentBack);
        mManager.notify(0, notification);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
}
