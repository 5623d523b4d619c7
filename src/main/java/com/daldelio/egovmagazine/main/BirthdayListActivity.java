/*
 * Fetches the birthday list from the server and shows it in a vertical RecyclerView. onCreate
 * binds views through init, then starts Async_Birthdays only when Utilities reports a connection;
 * otherwise it just shows a toast. The task downloads and parses in the background and replaces
 * the shared list field. onPostExecute then either binds a BirthdayListAdapter or reveals the
 * empty-state text.
 */
package com.daldelio.egovmagazine.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.adapters.BirthdayListAdapter;
import com.daldelio.egovmagazine.models.BirthdayListModel;
import com.daldelio.egovmagazine.utils.BirthdayParser;
import com.daldelio.egovmagazine.utils.Utilities;
import com.daldelio.egovmagazine.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class BirthdayListActivity extends ActionBarActivity {

	private BirthdayListAdapter mAdapter;
	/**
	 * Starts empty and is replaced as a whole by the parser result, so a failed fetch leaves it
	 * empty.
	 */
	private ArrayList<BirthdayListModel> list = new ArrayList<>();
	private ProgressBar mProgressBar;
	private RecyclerView mBirthdayRecyclerView;
	private TextView mNoBirthdays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_recycler_view1);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		init();
		if(Utilities.isConnectingToInternet(this)){
			new Async_Birthdays().execute();
			}
		else{
			Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}

		return true;
	}
	public void init(){
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		mNoBirthdays = (TextView)findViewById(R.id.textView_no_birthdays);
		mBirthdayRecyclerView = (RecyclerView)findViewById(R.id.birthday_recycler_view);
		// Fixed size tells RecyclerView that adapter changes never alter its own dimensions, which
		// lets it skip relayout on updates.
		mBirthdayRecyclerView.setHasFixedSize(true);
		LinearLayoutManager llt = new LinearLayoutManager(this);
		llt.setOrientation(LinearLayoutManager.VERTICAL);
		mBirthdayRecyclerView.setLayoutManager(llt);
	}

	public class Async_Birthdays extends AsyncTask<Void, Void, Void>{

		String json_string;
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {

			// No parameters are added, so the request carries an empty body.
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			try {
				json_string = new WebServiceHandler().getWebServiceData("http://magazine.example/api/v1.1/list_details.php",postParameters);
				BirthdayParser parser = new BirthdayParser();
				// A JSONException is only logged and leaves list at its earlier value, which
				// onPostExecute then treats as having no data.
				list = parser.birthdaysParse(json_string);
			} catch (JSONException e) {
				e.printStackTrace();
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		mProgressBar.setVisibility(View.GONE);
		// With no items the RecyclerView gets no adapter, and only the no-birthdays text becomes
		// visible.
		if(Utilities.hasData(list)){
			mAdapter = new BirthdayListAdapter(BirthdayListActivity.this, list);
			mBirthdayRecyclerView.setAdapter(mAdapter);
		}
		else{
			mNoBirthdays.setVisibility(View.VISIBLE);
		}
		
	}
}
}
