/*
 * Shows a vertical card list of posts requested with cat_id 59613 from a web service, plus a
 * tappable ad banner backed by the "PREFS_ADS" shared preferences. onCreateView inflates the
 * layout, binds the views in init, sends a screen hit, attaches the refresh and banner listeners,
 * and starts Async_Posts when online. Both tasks send cat_id, start_limit and count built from the
 * static paging fields, and parse the reply with PostsParser into the list field. On the UI thread
 * they then install a new CardPostsAdapter, save the ad values from Constants, and reload the
 * banner. Only the initial task disables pull-to-refresh while it runs.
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

public class TransportationFragment extends Fragment {
	private RecyclerView recList;
	private PullRefreshLayout layout;
	private TextView mTextRefresh;
	private CardPostsAdapter adapter;
	private ProgressBar mProgressBar;
	/**
	 * Each task replaces this list in doInBackground. It starts empty, so a failed first parse
	 * still leaves a non-null list for onPostExecute to check.
	 */
	private ArrayList<PostParserModel> list = new ArrayList<PostParserModel>();
	/**
	 * Static, so every instance of this fragment shares it. Nothing in this class changes it, so
	 * every request starts from 0.
	 */
	private static int start_limit = 0;
	/**
	 * Added to start_limit to form the count parameter, rather than being sent alone. With the
	 * values here, count is 0 + 30 = 30.
	 */
	private static int offset_limit = 30;
	private ImageView mImageView;
	private ImageLoader mLoader;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored in a field because init finds every child view through it, so it must be set
		// before init is called.
		rootView = inflater.inflate(R.layout.recycler, container, false);
		// Must precede the listener setup below, because layout and mImageView are only assigned
		// inside init.
		init();
		// Sends a screen-view hit named Transportation each time this view is created.
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Transportation");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// A pull hides the retry text and fetches again through Async_Posts_Refresh. When offline,
		// it stops the refresh indicator immediately and shows a toast.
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
		
		// Opens the saved adLink in a browser through ACTION_VIEW, or a fixed default address when
		// no link has been saved yet.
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
		
		// Starts only the first load. When there is no connection, nothing is fetched and the
		// progress bar stays as the layout left it.
		if (Utilities.isConnectingToInternet(getActivity())) {
			new Async_Posts().execute();
		} else {
			Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();
		}
		return rootView;
	}

	public void init() {
		layout = (PullRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);
		mTextRefresh = (TextView) rootView.findViewById(R.id.textView_refresh);
		recList = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		// The RecyclerView's size does not depend on its item count, so content changes can skip a
		// full relayout.
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);
		layout.setRefreshStyle(0);
		
		mImageView = (ImageView) rootView.findViewById(R.id.imageView);
		// Configures the shared ImageLoader singleton with default settings before the banner is
		// displayed through it.
		mLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
		mLoader.init(config);
		
		// Shows the banner saved by the last successful load of any screen that writes these
		// preferences. This call passes no listener, so a failed load here leaves the view without
		// the placeholder that the tasks use.
		if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage","").equals("")) {
			mImageView.setVisibility(View.VISIBLE);
			mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage",""),
					mImageView);
		} else {
			mImageView.setVisibility(View.INVISIBLE);
		}

	}
	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics tracking spans the fragment's
		// started state.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}
	@Override 
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	/**
	 * Initial load task. Disabling the layout in onPreExecute prevents a pull-to-refresh from
	 * starting a second request while this one is in flight.
	 */
	public class Async_Posts extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			layout.setEnabled(false);
			mTextRefresh.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// The category id is sent as a fixed string together with the two paging values.
			postParameters.add(new BasicNameValuePair("cat_id", "59613"));
			postParameters.add(new BasicNameValuePair("start_limit", "" + start_limit));
			// count is start_limit + offset_limit, an end position rather than a page size. For
			// example, a start_limit of 30 would send count 60.
			postParameters.add(new BasicNameValuePair("count", "" + (start_limit + offset_limit)));
			// A JSONException skips the assignment, so list keeps its previous contents and
			// onPostExecute judges those instead.
			try {
				String json_string = new WebServiceHandler()
						.getWebServiceData("http://news.example/api/v1.1/postcat.php", postParameters);
				PostsParser parser = new PostsParser();
				list = parser.postsParse(json_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Returns early when the fragment is no longer attached, because getActivity() would
			// be null in the calls that follow.
			if (!isAdded()) return;
			layout.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
			layout.setRefreshing(false);
			// Only data accepted by Utilities.hasData swaps in a new adapter and refreshes the ad.
			// Otherwise the retry text appears and the old adapter remains.
			if (Utilities.hasData(list)) {
				adapter = new CardPostsAdapter(getActivity(), list);
				recList.setAdapter(adapter);
				SharedPreferences settings = getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Saves the current ad values from Constants, so later view creations and banner
				// taps read them from preferences. commit blocks the UI thread until the write
				// completes.
				editor.putString("adLink", Constants.adLink);
				editor.putString("adImage", Constants.adImage);
				editor.commit();
				if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage","").equals("")) {
					mImageView.setVisibility(View.VISIBLE);
					// Failed or cancelled loads show the placeholder drawable. On success the
					// loader has already set the bitmap, so onLoadingComplete does nothing.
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
	 * Refresh variant with no onPreExecute. The listener has already hidden the retry text, and
	 * the layout stays enabled because the refresh gesture is what started this task.
	 */
	public class Async_Posts_Refresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// Sends the same parameters as the initial load, so a refresh asks for the same window
			// of posts, starting at start_limit with count start_limit + offset_limit.
			postParameters.add(new BasicNameValuePair("cat_id", "59613"));
			postParameters.add(new BasicNameValuePair("start_limit", "" + start_limit));
			postParameters.add(new BasicNameValuePair("count", "" + (start_limit + offset_limit)));
			try {
				String json_string = new WebServiceHandler()
						.getWebServiceData("http://news.example/api/v1.1/postcat.php", postParameters);
				PostsParser parser = new PostsParser();
				list = parser.postsParse(json_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Guards against detachment during the request. The remaining steps repeat
			// Async_Posts.onPostExecute, apart from re-enabling the layout, which this task never
			// disabled.
			if (!isAdded()) return;
			mProgressBar.setVisibility(View.GONE);
			layout.setRefreshing(false);
			if (Utilities.hasData(list)) {
				adapter = new CardPostsAdapter(getActivity(), list);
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
