/*
 * Shows one person's birthday card from intent extras and lets a signed-in user send a wish to the
 * server. onCreate binds views through init and fills the image, name and designation from the
 * extras. It fills the description only when the sliding panel expands, and bounces the birthday
 * text in. The send-wishes button opens a modal dialog when a user_id is stored in login
 * preferences; otherwise it starts Login. The dialog's Send button runs Async_SendWishes, which
 * shares mProgressBar, mSend and dialog with the activity and closes the dialog only when the
 * server reports success.
 */
package com.daldelio.egovmagazine.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.utils.AnimationUtils;
import com.daldelio.egovmagazine.utils.Constants;
import com.daldelio.egovmagazine.utils.CircularImageView;
import com.daldelio.egovmagazine.utils.SlidingUpPanelLayout;
import com.daldelio.egovmagazine.utils.Techniques;
import com.daldelio.egovmagazine.utils.Utilities;
import com.daldelio.egovmagazine.utils.WebServiceHandler;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayActivity extends ActionBarActivity  {

	private SlidingUpPanelLayout mLayout;
	private static final String TAG = "BirthdayActivity";
	private TextView mBirthday;
	private TextView mName, mDesignation,mDescription;
	private CircularImageView mPersonImage;
	private String description = "";
	private ImageLoader mloader;
	private ProgressBar mProgressBar;
	private Button mSendWishes;
	/**
	 * Recreated on each opendailog call, and Async_SendWishes dismisses whichever instance is
	 * current.
	 */
	private Dialog dialog;
	/**
	 * Like dialog, these point into the latest dialog view and are replaced each time it opens.
	 */
	private Button mSend, mCancel;
	private EditText mMessage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		init();
		mloader = ImageLoader.getInstance();

		// Without extras the header keeps its layout defaults. The image is requested only for a
		// non-empty value, so a blank address never reaches the loader.
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().getString("image")!=null &&
					!getIntent().getExtras().getString("image").equals("")){
				mloader.displayImage(getIntent().getExtras().getString("image"), mPersonImage);
			}
			// A missing extra is shown as the text "null" after the label, because Java string
			// concatenation renders null that way.
			mName.setText("Name: "+getIntent().getExtras().getString("name"));
			mDesignation.setText("Designation: "+getIntent().getExtras().getString("designation"));
		}

		mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				Log.i(TAG, "onPanelSlide, offset " + slideOffset);
			}

			@Override
			public void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
				// The description is parsed from HTML on every expansion rather than in onCreate,
				// so it is only rendered once the user opens the panel.
				mDescription.setText(Html.fromHtml(getIntent().getExtras().getString("description")));
				
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
			}

			@Override
			public void onPanelAnchored(View panel) {
				Log.i(TAG, "onPanelAnchored");
			}

			@Override
			public void onPanelHidden(View panel) {
				Log.i(TAG, "onPanelHidden");
			}

		});
		
		
		mSendWishes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The default "" makes an absent user_id and an empty one count the same, as
				// signed out.
				if(!getSharedPreferences("PREFS_LOGIN_DETAILS", MODE_PRIVATE).getString("user_id","").equals("")){
					opendailog();
				}
					else{
						Intent to_login = new Intent(BirthdayActivity.this, Login.class);
						startActivity(to_login);
					}
					
			}
		});

		
		// Plays a 3000 ms BounceIn on the birthday text once per onCreate. The listener callbacks
		// are empty, so nothing waits on the animation.
		AnimationUtils.with(Techniques.BounceIn)
		.duration(3000)
		.interpolate(new AccelerateDecelerateInterpolator())
		.withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {


			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

		})
		.playOn(mBirthday);
	}




	@Override
	public void onBackPressed() {
		// Back first collapses an expanded or anchored panel and leaves the activity only from any
		// other state, so two presses are needed while the panel is open.
		if (mLayout != null &&
				(mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Routing Up through onBackPressed gives it the same panel-collapsing behaviour; true
			// is returned for every item, handled or not.
			onBackPressed();
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Builds a fresh non-cancelable dialog on each call. Because the key listener consumes the
	 * back key, only Cancel or a successful send closes it.
	 */
	public void opendailog(){

		dialog = new Dialog(this);
		dialog.setTitle("Send Wishes");
		dialog.setCancelable(false);
		//Layout inflater
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_send_wishes, null);
		mMessage = (EditText)dialogView.findViewById(R.id.message);
		mSend = (Button)dialogView.findViewById(R.id.send);
		mCancel = (Button)dialogView.findViewById(R.id.cancel);
		
		mSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					
				// The checks run in order: empty text, then connectivity, then the request. No
				// task starts for a blank message or while offline.
				if(mMessage.getText().toString().equals(""))
				{
					Toast.makeText(getApplicationContext(), "Please enter a message.", Toast.LENGTH_SHORT).show();
				}
				else if(!Utilities.isConnectingToInternet(BirthdayActivity.this)){
					Toast.makeText(BirthdayActivity.this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
				}
				else{
					// The text is captured now and handed to the task, so later edits in the field
					// do not change what is sent.
					new Async_SendWishes(mMessage.getText().toString()).execute();
				}
			}
		});
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Returning true consumes the back key so it cannot close the dialog; every other
				// key falls through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialog.setContentView(dialogView);
		dialog.show();
	
	
	}
	
	/**
	 * Sends the signed-in user's wishes for this birthday to the server.
	 */
	public class Async_SendWishes extends AsyncTask<Void, Void, Void>{

		private final String message;
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
		 * UI thread after doInBackground finishes.
		 */
		private String json_string;

		Async_SendWishes(String message){
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// Disabling Send while the request runs stops repeated taps from starting a second
			// task; onPostExecute enables it again.
			mSend.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// Posts the stored user_id, the name from the launching intent and the captured
			// message.
			postParameters.add(new BasicNameValuePair("user_id", getSharedPreferences("PREFS_LOGIN_DETAILS", MODE_PRIVATE).getString("user_id","")));
			postParameters.add(new BasicNameValuePair("name", getIntent().getExtras().getString("name")));
			postParameters.add(new BasicNameValuePair("message", message));
			json_string = new WebServiceHandler().getWebServiceData(Constants.birthday_description_url, postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressBar.setVisibility(View.GONE);
			mSend.setEnabled(true);
			try {
				// Any reply that does not parse as JSON, or that lacks message or success, falls
				// into the catch and shows the generic failure toast.
				JSONObject reply = new JSONObject(json_string);
				// The server's own message is shown whatever the outcome. The dialog stays open
				// unless success is the string "1", so the user can edit and retry.
				Toast.makeText(BirthdayActivity.this, reply.getString("message"), Toast.LENGTH_SHORT).show();
				if(reply.getString("success").equals("1")){
					dialog.dismiss();
				}
			} catch (JSONException e) {
				Toast.makeText(BirthdayActivity.this, "Wishes could not be sent, please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Must run after setContentView, because every lookup searches the inflated birthday layout.
	 * The progress bar starts hidden until a send begins.
	 */
	public void init(){
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		mBirthday = (TextView)findViewById(R.id.textView_birthday);
		mName = (TextView)findViewById(R.id.name);
		mDesignation = (TextView)findViewById(R.id.designation);
		mDescription = (TextView)findViewById(R.id.description);
		mPersonImage = (CircularImageView)findViewById(R.id.imageView_person);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);
		mSendWishes = (Button)findViewById(R.id.button_send_wishes);
		// Marking these views selected lets them scroll if their layout uses a marquee ellipsis.
		mName.setSelected(true);
		mDesignation.setSelected(true);
		
	}
}
