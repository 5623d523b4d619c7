/*
 * Sends a registration id to the server and keeps a copy in private preferences. onStart puts the
 * "regId" extra into a field and starts an AsyncTask. The task's background step posts that field
 * to Constants.SERVER_URL. Back on the main thread, the task writes the same field under "regId"
 * in the PREFS_REGISTRATION_ID file and stops the service.
 */
package com.daldelio.egovmagazine.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.daldelio.egovmagazine.utils.Constants;
import com.daldelio.egovmagazine.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class receives a register id, sends it to the server and stores it on the app.
 */
public class RegisterService extends IntentService {
    String regId = "";
    String msg = "";

    public RegisterService() {
        super("");
    }

    public RegisterService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onStart(Intent intent, int startId) {

        // regId becomes null when the intent lacks the "regId" extra.
        regId = intent.getStringExtra("regId");
        new SendRegistrationId().execute();

    }

    private class SendRegistrationId extends AsyncTask<Void, Void, Void> {
        String status = "";

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("regId", regId));
            // The reply is discarded, so what is saved afterwards does not depend on the server's
            // answer.
            new WebServiceHandler().getWebServiceData(Constants.SERVER_URL, postParameters);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            SharedPreferences settings = getSharedPreferences(
                    Constants.PREFS_REGISTRATION_ID, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("regId", regId);
            editor.commit();
            // Stopping only here, after the commit, keeps the service alive until the id has been
            // saved.
            stopSelf();

        }
    }
}
