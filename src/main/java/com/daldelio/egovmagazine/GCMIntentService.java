/*
 * Receives GCM callbacks for the app. On registration it saves the registration id in private
 * preferences and reports it to the push server, and on unregistration it tells the server. Errors
 * and deleted-message counts are shown through Constants.displayMessage. An incoming message is
 * read in onMessage, which picks a title by its "nt" extra and then builds a system notification
 * that opens MainActivity with the message's extras. The static fields nt and title carry state
 * from onMessage into generateNotification, so generateNotification must run after onMessage has
 * set nt.
 */
package com.daldelio.egovmagazine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.daldelio.egovmagazine.main.MainActivity;
import com.daldelio.egovmagazine.utils.Constants;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * Set by each onMessage call and read by generateNotification. Being static, they are shared
	 * by every instance of the service.
	 */
	private static String nt = "";
	private static String title = "";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);

		SharedPreferences settings = getSharedPreferences(
				"PREFS_REGISTRATION_ID", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("regId", registrationId);
		// commit writes synchronously, so the id is stored before the push server is contacted
		// below.
		editor.commit();

		Constants.displayMessage(context, "Your device registered with GCM");

		PushNotificationServerUtilities.register(context, registrationId);
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		Constants.displayMessage(context,
				getString(R.string.gcm_unregistered));
		PushNotificationServerUtilities.unregister(context, registrationId);
		
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message\n" + intent.getExtras().toString());

		// A message without "nt" is only logged: nothing is displayed and no notification is
		// built. For "1", "2" and "3" the title comes from the "title", "name" or "payload" extra,
		// and any other value leaves title as the previous message set it.
		nt = intent.getExtras().getString("nt");
		if (nt != null) {
			if (nt.equals("1")) {
				title = intent.getExtras().getString("title");
			} else if (nt.equals("2")) {
				title = intent.getExtras().getString("name");
			} else if (nt.equals("3")) {
				title = intent.getExtras().getString("payload");
			}
			Log.i("Received title", "" + title);
			Constants.displayMessage(context, title);
			generateNotification(context, title, intent);
		}
	}

	/**
	 * Method called on receiving a deleted message
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		Constants.displayMessage(context, message);
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		Constants.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		Constants.displayMessage(context, getString(
				R.string.gcm_recoverable_error, errorId));
		// Passes on the base class's answer on whether the GCM library should retry.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message,
			Intent message_intent) {
		int icon = R.drawable.app_logo;
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, message, when);

		Intent notificationIntent = null;

		String app_name = context.getString(R.string.app_name);

		// All four branches build the same MainActivity intent carrying the message's extras; only
		// the log text differs. When called from onMessage nt is never null here, so
		// notificationIntent is set before setFlags below.
		if (nt != null) {
			if (nt.equals("1")) {
				notificationIntent = new Intent(context, MainActivity.class);
				notificationIntent.putExtras(message_intent);
				Log.e("nt here is", nt);
			} else if (nt.equals("2")) {
				notificationIntent = new Intent(context, MainActivity.class);
				notificationIntent.putExtras(message_intent);
				Log.e("nt here is", nt);
			} else if (nt.equals("3")) {
				notificationIntent = new Intent(context, MainActivity.class);
				notificationIntent.putExtras(message_intent);
				Log.e("nt here is", nt);
			} else {
				notificationIntent = new Intent(context, MainActivity.class);
				notificationIntent.putExtras(message_intent);
				Log.e("nt here is", "else");
			}
		}
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 is reused for every notification, and FLAG_CANCEL_CURRENT drops the
		// previous PendingIntent so a tap carries this message's extras rather than older ones.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(context, app_name, message, intent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Id 0 is used for every message, so a new notification replaces the last one instead of
		// stacking.
		notificationManager.notify(0, notification);

	}

}
