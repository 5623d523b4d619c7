package com.daldelio.egovmagazine;

import android.content.Context;
import android.content.Intent;

import com.daldelio.egovmagazine.services.RegisterService;
import com.daldelio.egovmagazine.utils.Constants;
import com.daldelio.egovmagazine.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the app's push server about this device's GCM registration id.
 */
public final class PushNotificationServerUtilities {

	/**
	 * Hands the new id to RegisterService, which sends it to the server.
	 */
	public static void register(Context context, String regId) {
		Intent intent = new Intent(context, RegisterService.class);
		intent.putExtra("regId", regId);
		context.startService(intent);
	}

	/**
	 * Asks the server to drop the id. Called from GCMIntentService's worker thread.
	 */
	public static void unregister(Context context, String regId) {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("regId", regId));
		new WebServiceHandler().getWebServiceData(Constants.base_url + "unregister.php", postParameters);
	}
}
