/*
 * Shows a vertical list of post cards for one category, fetched from a web service with a fixed
 * category id, above a tappable ad banner. onCreateView sets up the views through init, sends an
 * analytics screen view and, when a connection exists, starts Async_Posts; a pull-to-refresh
 * starts Async_Posts_Refresh instead. Both tasks post the same parameters and replace the shared
 * list field on a background thread. Back on the UI thread, each task rebuilds the adapter and
 * saves the ad link and image into the PREFS_ADS preferences. Those saved values set the banner
 * shown at the next init and the address a tap on the banner opens.
 */
package com.daldelio.egovmagazine.fragments;

import android.app.Activity;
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

public class CorporateFragment extends Fragment {

	/**
	 * Set in onCreateView before init runs, because init looks up every child view from it.
	 */
	private View rootView;
	/**
	 * Each task's doInBackground replaces this list as a whole. It starts empty, so a first load
	 * whose parsing throws leaves an empty list for hasData to judge.
	 */
	private ArrayList<PostParserModel> list = new ArrayList<PostParserModel>();

	private RecyclerView recList;
	private CardPostsAdapter adapter;

	private PullRefreshLayout layout;

	/**
	 * Static, so every instance of this fragment shares it. Each request asks for count
	 * start_limit + offset_limit, which with these values is 0 + 30 = 30. Nothing here reassigns
	 * either value.
	 */
	private static int start_limit = 0;
	private static int offset_limit = 30;

	/**
	 * Only a task's onPostExecute hides it, and nothing here shows it again.
	 */
	private ProgressBar mProgressBar;

	/**
	 * Empty-state prompt. It is shown when a load returns no usable posts and hidden whenever a
	 * first load or a refresh starts.
	 */
	private TextView mTextRefresh;

	/**
	 * Image loader singleton, set up in init and used only for the banner.
	 */
	private ImageLoader mLoader;

	/**
	 * Ad banner. Its image comes from the adImage preference and its tap target from adLink.
	 */
	private ImageView mImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.recycler, container, false);

		// init must run first, because the listeners below use layout and mImageView, which it
		// assigns.
		init();

		// The cast requires the application object to be a GoogleAnalyticsApp. One screen view is
		// sent each time the view is created.
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Corporate");
		t.send(new HitBuilders.AppViewBuilder().build());

		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mTextRefresh.setVisibility(View.GONE);
				if (Utilities.isConnectingToInternet(getActivity())) {
					new Async_Posts_Refresh().execute();
				} else {
					// Offline, no task would ever clear the spinner the pull started, so it is
					// stopped here.
					layout.setRefreshing(false);
					Toast.makeText(getActivity(),
							"No internet connection.", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = null;
				// getString returns "" for a missing key, so a missing link and an empty link both
				// fall back to the site root below.
				if (!getActivity()
						.getSharedPreferences("PREFS_ADS",
								Activity.MODE_PRIVATE).getString("adLink", "").equals("")) {
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity()
							.getSharedPreferences("PREFS_ADS",
									Activity.MODE_PRIVATE).getString("adLink", "")));
				}
				else{
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://magazine.example/"));
				}
				startActivity(browserIntent);
			}
		});

		// Offline, no task runs, so the progress bar stays visible and pull-to-refresh stays
		// enabled. Only a later pull can load posts.
		if (Utilities.isConnectingToInternet(getActivity())) {
			new Async_Posts().execute();
		} else {
			Toast.makeText(getActivity(), "No internet connection.",
					Toast.LENGTH_SHORT).show();
		}

		return rootView;
	}

	/**
	 * Looks up the views, gives the list a vertical linear layout, sets up the image loader and
	 * shows any banner saved by an earlier load.
	 */
	public void init() {
		layout = (PullRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);
		mTextRefresh = (TextView) rootView.findViewById(R.id.textView_refresh);
		recList = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		// The RecyclerView's own size does not depend on its adapter contents, so it can skip
		// re-measuring itself when they change.
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);

		layout.setRefreshStyle(0);

		mImageView = (ImageView) rootView.findViewById(R.id.imageView);

		mLoader = ImageLoader.getInstance();
		// displayImage below needs the singleton initialised first. This line runs on every view
		// creation.
		mLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		// Uses the banner URL saved by an earlier successful load, so the banner can appear before
		// this fetch ends. With none saved, INVISIBLE hides the banner but keeps its space in the
		// layout.
		if (!getActivity()
				.getSharedPreferences("PREFS_ADS",
						Activity.MODE_PRIVATE).getString("adImage", "")
				.equals("")) {
			mImageView.setVisibility(View.VISIBLE);
			mLoader.displayImage(
					getActivity()
							.getSharedPreferences("PREFS_ADS",
									Activity.MODE_PRIVATE).getString("adImage",
									""), mImageView);
		} else {
			mImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * First load, started from onCreateView. It alone toggles pull-to-refresh.
	 */
	public class Async_Posts extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Stops a pull from starting a refresh while the first load runs; onPostExecute
			// enables it again.
			layout.setEnabled(false);
			mTextRefresh.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Form parameters are the fixed category id, the start offset and the count. With the
			// static values this asks for start 0 and count 30.
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("cat_id", "508"));
			postParameters.add(new BasicNameValuePair("start_limit", ""
					+ start_limit));
			postParameters.add(new BasicNameValuePair("count", ""
					+ (start_limit + offset_limit)));

			String json_string;
			try {
				json_string = new WebServiceHandler().getWebServiceData(
						"http://magazine.example/api/v1.1/postcat.php",
						postParameters);

				PostsParser parser = new PostsParser();
				// Written on the background thread; AsyncTask makes this write visible in
				// onPostExecute. On a JSONException the list keeps its earlier value.
				list = parser.postsParse(json_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment may have been detached while the request ran. getActivity would then
			// return null, so all UI and preference steps are skipped.
			if (!isAdded()) return;
			layout.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
			layout.setRefreshing(false);

			if (Utilities.hasData(list)) {

				// A new adapter replaces any earlier one, so the list shows only this response.
				adapter = new CardPostsAdapter(getActivity(), list);
				recList.setAdapter(adapter);

				// Copies Constants.adLink and Constants.adImage into PREFS_ADS. commit writes
				// synchronously, so the read just below, the click handler and the next init all
				// see the new values.
				SharedPreferences settings = getActivity()
						.getSharedPreferences("PREFS_ADS",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("adLink", Constants.adLink);
				editor.putString("adImage", Constants.adImage);
				editor.commit();

				// The banner is shown only when the saved image URL is non-empty.
				if (!getActivity()
						.getSharedPreferences("PREFS_ADS",
								Activity.MODE_PRIVATE).getString("adImage", "")
						.equals("")) {
					mImageView.setVisibility(View.VISIBLE);
					mLoader.displayImage(
							getActivity()
									.getSharedPreferences("PREFS_ADS",
											Activity.MODE_PRIVATE).getString(
											"adImage", ""), mImageView,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// A failed load shows the placeholder instead of leaving the
									// banner blank.
									mImageView
											.setImageResource(R.drawable.image_placeholder);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									// A cancelled load also falls back to the placeholder.
									mImageView
											.setImageResource(R.drawable.image_placeholder);

								}
							});
				} else {
					mImageView.setVisibility(View.INVISIBLE);
				}
			} else {
				// With no usable posts, only the prompt changes. The current adapter and banner
				// stay as they were.
				mTextRefresh.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Pull-to-refresh load. It sends the same request as Async_Posts but leaves the refresh
	 * enabling alone. It hides the progress bar, which stays up when the first load never ran.
	 */
	public class Async_Posts_Refresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("cat_id", "508"));
			postParameters.add(new BasicNameValuePair("start_limit", ""
					+ start_limit));
			postParameters.add(new BasicNameValuePair("count", ""
					+ (start_limit + offset_limit)));

			String json_string;
			try {
				json_string = new WebServiceHandler().getWebServiceData(
						"http://magazine.example/api/v1.1/postcat.php",
						postParameters);

				PostsParser parser = new PostsParser();
				list = parser.postsParse(json_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Same detachment guard as the first load, for the same null-activity reason.
			if (!isAdded()) return;
			mProgressBar.setVisibility(View.GONE);
			// Stops the spinner shown by the pull that started this task.
			layout.setRefreshing(false);
			if (Utilities.hasData(list)) {
				// The whole adapter is replaced, not merged with the earlier posts.
				adapter = new CardPostsAdapter(getActivity(), list);
				recList.setAdapter(adapter);

				SharedPreferences settings = getActivity()
						.getSharedPreferences("PREFS_ADS",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Same synchronous save of the ad values as the first load, so later taps follow
				// this response.
				editor.putString("adLink", Constants.adLink);
				editor.putString("adImage", Constants.adImage);
				editor.commit();

				if (!getActivity()
						.getSharedPreferences("PREFS_ADS",
								Activity.MODE_PRIVATE).getString("adImage", "")
						.equals("")) {
					mImageView.setVisibility(View.VISIBLE);
					mLoader.displayImage(
							getActivity()
									.getSharedPreferences("PREFS_ADS",
											Activity.MODE_PRIVATE).getString(
											"adImage", ""), mImageView,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									mImageView
											.setImageResource(R.drawable.image_placeholder);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									mImageView
											.setImageResource(R.drawable.image_placeholder);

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

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics counts the host activity as
		// visible only between the two calls.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
		// Logged at error level but only traces the lifecycle. The same happens in onResume.
		Log.e("on start", "Corporate");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("on resume", "Corporate");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the visible period opened in onStart.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());

	}
}
