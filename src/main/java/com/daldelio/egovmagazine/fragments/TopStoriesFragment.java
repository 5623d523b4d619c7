/*
 * Shows a vertical list of top stories fetched from a web service, along with a tappable ad banner
 * whose image and link are stored in the "PREFS_ADS" shared preferences. onCreateView inflates the
 * layout, binds the views through init, sends a screen hit, attaches the pull-to-refresh and
 * banner listeners, and starts Async_Posts when a connection is available. Async_Posts and
 * Async_Posts_Refresh each download and parse the feed into the list field. On the UI thread they
 * then install a new TopStoriesAdapter, save Constants.adLink and Constants.adImage into the
 * preferences, and reload the banner from them. Only the initial task disables pull-to-refresh
 * while it runs.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.adapters.TopStoriesAdapter;
import com.daldelio.egovmagazine.main.GoogleAnalyticsApp;
import com.daldelio.egovmagazine.models.TopStoriesParserModel;
import com.daldelio.egovmagazine.utils.Constants;
import com.daldelio.egovmagazine.utils.PullRefreshLayout;
import com.daldelio.egovmagazine.utils.TopStoriesParser;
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
import org.json.JSONException;

public class TopStoriesFragment extends Fragment {
	private RecyclerView recList;
	private PullRefreshLayout layout;
	private TextView mTextRefresh;
	private TopStoriesAdapter adapter; 
	private ProgressBar mProgressBar;
	/**
	 * Each task's doInBackground replaces this list, and its onPostExecute reads it. It starts
	 * empty, so a first load whose parse fails still leaves a non-null list.
	 */
	private ArrayList<TopStoriesParserModel> list = new ArrayList<TopStoriesParserModel>();
	private ImageView mImageView;
	private ImageLoader mLoader;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because init looks up every child view through it, so it must be
		// assigned before init runs.
		rootView = inflater.inflate(R.layout.recycler, container, false);
		// init must run before the listeners below are attached, because layout and mImageView
		// stay null until it assigns them.
		init();
		// A screen-view hit named TopStories is sent each time this view is created.
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("TopStories");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// A pull hides the retry text and runs Async_Posts_Refresh. When offline, it stops the
		// refresh indicator at once so the gesture does not stay spinning, and shows a toast
		// instead.
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			public void onRefresh() {
				mTextRefresh.setVisibility(View.GONE);
				if (Utilities.isConnectingToInternet(getActivity())) {
					new Async_Posts_Refresh().execute();
				} else {
					layout.setRefreshing(false);
					Toast.makeText(getActivity(), "No internet connection.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// A tap opens the saved adLink through ACTION_VIEW. When no link has been saved, it opens
		// a fixed default address instead.
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adLink","").equals("")) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adLink","")));
				    startActivity(browserIntent);
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/"));
				    startActivity(browserIntent);
				}
			}
		});
		
		// Only the first load starts here. When offline nothing is fetched, and the progress bar
		// is not hidden until a later refresh completes.
		if (Utilities.isConnectingToInternet(getActivity())) {
			new Async_Posts().execute();
		} else {
			Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();
		}
		return rootView;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics tracking follows the fragment's
		// started lifetime.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
		Log.e("on start", "TopStories");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.e("on resume", "TopStories");
	}
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	public void init() {
		layout = (PullRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);
		mTextRefresh = (TextView) rootView.findViewById(R.id.textView_refresh);
		recList = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		mImageView = (ImageView) rootView.findViewById(R.id.imageView);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		// Declares that the RecyclerView's own size does not depend on its contents, so item
		// changes need not trigger a full relayout.
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);
		layout.setRefreshStyle(0);
		// The shared ImageLoader singleton is configured with default settings before any banner
		// image is shown through it.
		mLoader = ImageLoader.getInstance();
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getActivity());
		mLoader.init(config);
		
		Utilities.initializeImageLoaders(getActivity());

		// Shows the banner saved by the last successful load, so it appears before the new fetch
		// completes. With no saved image the view is made INVISIBLE, which keeps its space in the
		// layout.
		if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage","").equals("")) {
			mImageView.setVisibility(View.VISIBLE);
			Utilities.displayAdImage(getActivity(), getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage",""), mImageView);
		} else {
			mImageView.setVisibility(View.INVISIBLE);
		}

		
	}

	/**
	 * Initial load task. onPreExecute disables pull-to-refresh so that a second fetch cannot start
	 * while this one runs.
	 */
	public class Async_Posts extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			layout.setEnabled(false);
			mTextRefresh.setVisibility(View.GONE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The top-stories request sends an empty parameter list.
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// If parsing throws JSONException, the assignment to list is skipped and list keeps
			// whatever the previous load left in it.
			try {
				String json_string = new WebServiceHandler()
						.getWebServiceData("http://news.example/api/v1.1/topstories.php",
								postParameters);
				TopStoriesParser parser = new TopStoriesParser();
				list = parser.topStoriesParse(json_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Returns early if the fragment was detached while the request ran, because
			// getActivity() would then return null.
			if (!isAdded()) return;
			layout.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
			layout.setRefreshing(false);
			// Only a list accepted by Utilities.hasData replaces the adapter and refreshes the ad.
			// Otherwise the retry text is shown and the previous adapter stays in place.
			if (Utilities.hasData(list)) {
				adapter = new TopStoriesAdapter(getActivity(), list);
				recList.setAdapter(adapter);
				SharedPreferences settings = getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Persists the ad values from Constants so later view creations and banner taps
				// can read them. commit writes synchronously on the UI thread.
				editor.putString("adLink", Constants.adLink);
				editor.putString("adImage", Constants.adImage);
				editor.commit();
				if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage","").equals("")) {
					mImageView.setVisibility(View.VISIBLE);
					// Failed or cancelled loads fall back to the placeholder drawable. Start and
					// completion need no handling, because the loader sets the bitmap on the view
					// itself.
					mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage",""),
							mImageView, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									mImageView.setImageResource(R.drawable.image_placeholder);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									mImageView.setImageResource(R.drawable.image_placeholder);
								}
							});
				} else {
					mImageView.setVisibility(View.INVISIBLE);
				}
			} else {
				mTextRefresh.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Pull-to-refresh task. It has no onPreExecute because the refresh listener has already hidden
	 * the retry text, and the layout is never disabled during this fetch.
	 */
	public class Async_Posts_Refresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			try {
				String json_string = new WebServiceHandler()
						.getWebServiceData("http://news.example/api/v1.1/topstories.php",
								postParameters);
				TopStoriesParser parser = new TopStoriesParser();
				list = parser.topStoriesParse(json_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Same detach guard as the initial load. The rest mirrors Async_Posts.onPostExecute,
			// except that pull-to-refresh was never disabled and so is not re-enabled here.
			if (!isAdded()) return;
			mProgressBar.setVisibility(View.GONE);
			layout.setRefreshing(false);
			if (Utilities.hasData(list)) {
				adapter = new TopStoriesAdapter(getActivity(), list);
				recList.setAdapter(adapter);
				SharedPreferences settings = getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("adLink", Constants.adLink);
				editor.putString("adImage", Constants.adImage);
				editor.commit();
				if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage","").equals("")) {
					mImageView.setVisibility(View.VISIBLE);
					mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage",""),
							mImageView, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									mImageView.setImageResource(R.drawable.image_placeholder);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									mImageView.setImageResource(R.drawable.image_placeholder);
								}
							});
				} else {
					mImageView.setVisibility(View.INVISIBLE);
				}
			} else {
				mTextRefresh.setVisibility(View.VISIBLE);
			}
		}
	}
}
