/*
 * Builds a list screen for a single post category: a background task fetches the posts from a web
 * service and shows them as cards above a clickable banner. init must run first in onCreateView,
 * because the refresh listener, the banner click and the first Async_Posts task all use the views
 * it finds. Async_Posts and Async_Posts_Refresh share the list field: doInBackground replaces it,
 * and onPostExecute reads it on the main thread. On success it rebuilds the adapter, stores
 * Constants.adLink and Constants.adImage under "PREFS_ADS", and reloads the banner from those
 * stored values.
 */
package com.daldelio.egovmagazine.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.adapters.CardPostsAdapter;
import com.daldelio.egovmagazine.main.GoogleAnalyticsApp;
import com.daldelio.egovmagazine.models.PostParserModel;
import com.daldelio.egovmagazine.utils.Constants;
import com.daldelio.egovmagazine.utils.PostsParser;
import com.daldelio.egovmagazine.utils.PullRefreshLayout;
import com.daldelio.egovmagazine.utils.Utilities;
import com.daldelio.egovmagazine.utils.WebServiceHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Lists posts for one category, with pull-to-refresh, a progress bar until a load ends, and a
 * banner whose image and link come from the "PREFS_ADS" preferences.
 */
public class StorageFragment extends Fragment{

	/**
	 * Each fetch replaces this field, but it keeps the earlier posts when parsing throws
	 * JSONException.
	 */
	private ArrayList<PostParserModel> list = new ArrayList<PostParserModel>();
	private RecyclerView recList;
	private PullRefreshLayout layout;
	private CardPostsAdapter adapter;
	private TextView mTextRefresh;

	/**
	 * Sent with each request as start_limit and as count = start_limit + offset_limit, which gives
	 * start_limit=0 and count=30 here. Being static, they are shared by all instances of this
	 * class.
	 */
	private static int start_limit = 0;
	private static int offset_limit = 30;
	private View rootView;
	private ProgressBar mProgressBar;
	private ImageView mImageView;
	/**
	 * The ImageLoader singleton, initialised again each time init runs.
	 */
	private ImageLoader mLoader;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// init reads every view from rootView, so this assignment has to come first.
		rootView = inflater.inflate(R.layout.recycler, container, false);

		init();	

		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Storage");
		t.send(new HitBuilders.AppViewBuilder().build());

		// A pull runs Async_Posts_Refresh, which hides the progress bar too, in case the first
		// load never ran.
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() 
		{
			@Override
			public void onRefresh() {
				// The empty-result message is cleared on each pull and shown again only if this
				// load also returns no posts.
				mTextRefresh.setVisibility(View.GONE);

				if(Utilities.isConnectingToInternet(getActivity())){
					new Async_Posts_Refresh().execute();
				} else{
					// With no connection no task starts, so the spinner is stopped here rather
					// than in onPostExecute.
					layout.setRefreshing(false);
					Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();
				}
			}			
		});

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "adLink" is read on every click, so a link saved by a later load is used at
				// once; if it is empty or unset, the fixed site address opens instead.
				if(!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adLink", "").equals("")){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adLink", "")));
					startActivity(browserIntent);
				} else{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news-portal.example/"));
					startActivity(browserIntent);
				}
			}
		});

		// The first load starts only when online; otherwise the list stays empty and the banner
		// shows only what init loaded from preferences.
		if(Utilities.isConnectingToInternet(getActivity())){
			new Async_Posts().execute();
		} else{
			// This offline notice is shown with LENGTH_LONG, unlike the short notice on a failed
			// pull.
			Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
		}

		return rootView;
	}

	/**
	 * Sets up a vertical list, then shows any banner image stored by a previous run before a fetch
	 * has happened. With none stored, the banner is INVISIBLE rather than GONE, so the layout
	 * keeps its space.
	 */
	public void init()
	{

		layout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		mTextRefresh = (TextView) rootView.findViewById(R.id.textView_refresh);
		recList = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		// The RecyclerView's own size does not depend on its items.
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);
		layout.setRefreshStyle(0);
		mImageView = (ImageView) rootView.findViewById(R.id.imageView);
		mLoader = ImageLoader.getInstance();
		mLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		if(!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", "").equals("")){
			mImageView.setVisibility(View.VISIBLE);
			mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", ""), mImageView);
		} else{
			mImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Repeats the Async_Posts request. Without an onPreExecute it leaves the pull layout enabled,
	 * with the layout's own spinner running.
	 */
	public class Async_Posts_Refresh extends AsyncTask<Void, Void, Void> { 

		@Override
		protected Void doInBackground(Void... params)
		{
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("cat_id", "8854"));
			postParameters.add(new BasicNameValuePair("start_limit", ""+start_limit));
			postParameters.add(new BasicNameValuePair("count", ""+(start_limit+offset_limit)));

			String json_string;
			try {
				// Runs off the main thread. Only a JSONException is caught, and then list still
				// holds the previous result.
				json_string = new WebServiceHandler().getWebServiceData("http://news-portal.example/api/v1.1/postcat.php", postParameters);
				PostsParser parser = new PostsParser();
				list = parser.postsParse(json_string);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Stops here if the fragment was detached while fetching, since getActivity() would
			// then return null.
			if (!isAdded()) return;
			mProgressBar.setVisibility(View.GONE);
			layout.setRefreshing(false);
			// If hasData rejects the list, only the empty-result message appears, and the adapter
			// and banner are left unchanged.
			if(Utilities.hasData(list)){
				// Builds a fresh adapter over the new list instead of updating the old one.
				adapter = new CardPostsAdapter(getActivity(), list);
				recList.setAdapter(adapter);
				// Ad values from Constants are stored only once posts have loaded, so an empty
				// result keeps the previous banner.
				SharedPreferences settings = getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("adLink", Constants.adLink);
				editor.putString("adImage", Constants.adImage);
				// commit writes synchronously, so the "adImage" read right after it returns the
				// value just stored.
				editor.commit();

				if(!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", "").equals("")){
					mImageView.setVisibility(View.VISIBLE);
					// On a failed or cancelled image load the placeholder drawable is shown; a
					// start or a completed load is ignored.
					mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", ""), mImageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							mImageView.setImageResource(R.drawable.image_placeholder);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							mImageView.setImageResource(R.drawable.image_placeholder);
						}
					});
				} else{
					mImageView.setVisibility(View.INVISIBLE);
				}

			} else{
				mTextRefresh.setVisibility(View.VISIBLE);
			}		
		}
	}

	/**
	 * Runs once per view creation and, like the refresh task, hides the progress bar at the end.
	 */
	public class Async_Posts extends AsyncTask<Void, Void, Void> { 

		@Override
		protected void onPreExecute()
		{
			// The pull is disabled while the first load runs, so two tasks cannot write list at
			// once.
			layout.setEnabled(false);
			mTextRefresh.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("cat_id", "8854"));
			postParameters.add(new BasicNameValuePair("start_limit", ""+start_limit));
			postParameters.add(new BasicNameValuePair("count", ""+(start_limit+offset_limit)));

			String json_string;
			try {
				json_string = new WebServiceHandler().getWebServiceData("http://news-portal.example/api/v1.1/postcat.php", postParameters);
				PostsParser parser = new PostsParser();
				list = parser.postsParse(json_string);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			if (!isAdded()) return;
			// The pull becomes usable again as soon as the first load finishes, with or without
			// posts.
			layout.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
			layout.setRefreshing(false);
			if(Utilities.hasData(list)){
				adapter = new CardPostsAdapter(getActivity(), list);
				recList.setAdapter(adapter);
				SharedPreferences settings = getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("adLink", Constants.adLink);
				editor.putString("adImage", Constants.adImage);
				editor.commit();

				if(!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", "").equals("")){
					mImageView.setVisibility(View.VISIBLE);
					mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", ""), mImageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							mImageView.setImageResource(R.drawable.image_placeholder);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							mImageView.setImageResource(R.drawable.image_placeholder);
						}
					});
				} else{
					mImageView.setVisibility(View.INVISIBLE);
				}
			} else{
				mTextRefresh.setVisibility(View.VISIBLE);
			}		
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start the Google Analytics session for the hosting activity.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the session by calling reportActivityStop.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
}
