/*
 * Signs in by posting the trimmed email and the password to the login endpoint on an AsyncTask,
 * with the button disabled and a progress bar shown while it runs. A reply whose success is "1"
 * stores the returned user_id, sets Constants.ACCOUNT_EMAIL and closes the screen. Any other
 * parsed reply shows the server's message, and a JSONException, from an unparsable reply or a
 * missing key, shows a generic failure toast.
 */
package com.daldelio.egovmagazine.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.utils.Constants;
import com.daldelio.egovmagazine.utils.Utilities;
import com.daldelio.egovmagazine.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the reader in. The user_id the server returns is kept in PREFS_LOGIN_DETAILS, where
 * BirthdayActivity looks for it before sending wishes.
 */
public class Login extends ActionBarActivity {

	private EditText mEmail, mPassword;
	private Button mLogin;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mEmail = (EditText) findViewById(R.id.email);
		mPassword = (EditText) findViewById(R.id.password);
		mLogin = (Button) findViewById(R.id.button_login);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);

		mLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The email is trimmed but the password isn't, so spaces in the password are sent
				// exactly as typed.
				String email = mEmail.getText().toString().trim();
				String password = mPassword.getText().toString();
				// Checked after trimming, so an email of only spaces counts as empty.
				if (email.equals("") || password.equals("")) {
					Toast.makeText(Login.this, Constants.MESSAGE_FILL_TEXT, Toast.LENGTH_SHORT).show();
				} else if (!Utilities.isConnectingToInternet(Login.this)) {
					Toast.makeText(Login.this, Constants.MESSAGE_NO_INTERNET_CONNECTION, Toast.LENGTH_SHORT).show();
				} else {
					new Async_Login(email, password).execute();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow behaves like Back; true is returned for every item.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	public class Async_Login extends AsyncTask<Void, Void, Void> {

		/**
		 * Copied when the button is clicked, so edits made during the request don't change what is
		 * sent.
		 */
		private final String email, password;
		private String json_string;

		Async_Login(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// Disabled so a second tap can't start a parallel login; onPostExecute re-enables it
			// whatever the outcome.
			mLogin.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("email", email));
			postParameters.add(new BasicNameValuePair("password", password));
			// Read in onPostExecute on the main thread, which AsyncTask runs only after this
			// method returns.
			json_string = new WebServiceHandler().getWebServiceData(Constants.login_url, postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressBar.setVisibility(View.GONE);
			mLogin.setEnabled(true);
			try {
				JSONObject reply = new JSONObject(json_string);
				// The success value is compared as the string "1"; a reply missing success,
				// user_id or message throws JSONException and reaches the generic toast.
				if (reply.getString("success").equals("1")) {
					getSharedPreferences(Constants.PREFS_LOGIN_DETAILS, MODE_PRIVATE).edit()
							.putString("user_id", reply.getString("user_id")).commit();
					Constants.ACCOUNT_EMAIL = email;
					// Runs only after user_id is committed, so the screen this returns to can
					// already read it.
					finish();
				} else {
					Toast.makeText(Login.this, reply.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(Login.this, "Login failed, please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
