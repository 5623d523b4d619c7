/*
 * Lists the posts of one fixed category as cards under an ad banner, loading them from a web
 * service when the view is created and again on each pull-to-refresh. onCreateView runs init to
 * find views and show a banner saved earlier. It then sends an analytics screen view, installs the
 * refresh and banner-tap listeners and starts the first load when online. Both load tasks fetch
 * and parse posts into the shared list off the UI thread. On the UI thread they set a new adapter,
 * store the ad link and image in PREFS_ADS, and redraw the banner from those stored values.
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

public class GovernanceFragment extends Fragment {

	/**
	 * Every view lookup in init goes through this, so it must be assigned before init is called.
	 */
	private View rootView;
	/**
	 * Replaced whole by each load. An empty starting list means a first load that fails to parse
	 * still gives hasData something to reject.
	 */
	private ArrayList<PostParserModel> list = new ArrayList<PostParserModel>();

	private RecyclerView recList;
	private CardPostsAdapter adapter;
	private PullRefreshLayout layout;

	/**
	 * Shared by all instances because it is static. The request's count is start_limit +
	 * offset_limit, here 0 + 30 = 30.
	 */
	private static int start_limit = 0;
	private static int offset_limit = 30;

	/**
	 * Hidden by either task's onPostExecute and never shown again here.
	 */
	private ProgressBar mProgressBar;
	private TextView mTextRefresh;

	/**
	 * Singleton image loader, initialised in init before any displayImage call.
	 */
	private ImageLoader mLoader;
	private ImageView mImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.recycler, container, false);

		// The refresh and click listeners below depend on fields that init assigns, so it must
		// come first.
		init();
		// The cast holds only if the application class is GoogleAnalyticsApp. Each view creation
		// records one screen view.
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Governance");
		t.send(new HitBuilders.AppViewBuilder().build());

		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				mTextRefresh.setVisibility(View.GONE);
				if (Utilities.isConnectingToInternet(getActivity())) {
					new Async_Posts_Refresh().execute();
				} else {
					// Without a connection no task starts, so the spinner from the pull is cleared
					// here.
					layout.setRefreshing(false);

					Toast.makeText(getActivity(), "No internet connection.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = null;
				// A missing key yields "", so with no saved link a tap opens the site root.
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

		// When offline at creation, the progress bar stays up and nothing loads until the user
		// pulls to refresh.
		if (Utilities.isConnectingToInternet(getActivity())) {
			new Async_Posts().execute();
		} else {
			Toast.makeText(getActivity(), "No internet connection.",
					Toast.LENGTH_SHORT).show();
		}

		return rootView;
	}

	/**
	 * Binds the views, sets a vertical list layout, initialises the image loader and shows any
	 * banner cached from a previous load.
	 */
	public void init() {
		layout = (PullRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);
		mTextRefresh = (TextView) rootView.findViewById(R.id.textView_refresh);
		recList = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		// The RecyclerView's own size does not depend on its content, so it can skip re-measuring
		// when items change.
		recList.setHasFixedSize(true);

		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);

		layout.setRefreshStyle(0);

		mImageView = (ImageView) rootView.findViewById(R.id.imageView);

		mLoader = ImageLoader.getInstance();
		// Runs on every view creation and must precede the displayImage call below.
		mLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		// A non-empty saved URL shows the banner at once, before any network reply. Otherwise
		// INVISIBLE hides the banner while keeping its space.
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
	 * Initial load. Unlike the refresh task, it disables pull-to-refresh while running.
	 */
	public class Async_Posts extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Pull-to-refresh is off until this load finishes, so no refresh task can run
			// alongside it.
			layout.setEnabled(false);
			mTextRefresh.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Sends the fixed category id with start 0 and count 30, computed from the static
			// limits.
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("cat_id", "17"));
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
				// The background write is visible in onPostExecute by AsyncTask's guarantee. If
				// parsing throws, the earlier list stays.
				list = parser.postsParse(json_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Skips all work if the fragment was detached while the request ran, since getActivity
			// would be null.
			if (!isAdded()) return;
			// Re-enables refresh and clears both the first-load progress bar and any refresh
			// spinner.
			layout.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
			layout.setRefreshing(false);

			if (Utilities.hasData(list)) {
				// Each load builds a fresh adapter, so old posts do not remain.
				adapter = new CardPostsAdapter(getActivity(), list);
				recList.setAdapter(adapter);

				// Saves Constants.adLink and Constants.adImage to PREFS_ADS. commit finishes
				// before the check below reads the image back.
				SharedPreferences settings = getActivity()
						.getSharedPreferences("PREFS_ADS",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("adLink", Constants.adLink);
				editor.putString("adImage", Constants.adImage);
				editor.commit();

				// The banner reloads only when the stored image URL is non-empty.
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
									// On failure the banner shows the placeholder drawable
									// instead.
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
									// A cancelled load falls back to the same placeholder.
									mImageView
											.setImageResource(R.drawable.image_placeholder);

								}
							});
				} else {
					mImageView.setVisibility(View.INVISIBLE);
				}
			} else {
				// An empty or rejected result only shows the refresh prompt; earlier posts and
				// banner remain.
				mTextRefresh.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Refresh load. It uses the same request and result handling as Async_Posts, without the
	 * enabling steps.
	 */
	public class Async_Posts_Refresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("cat_id", "17"));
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
			// Guards against a detached fragment, as in the first load.
			if (!isAdded()) return;
			mProgressBar.setVisibility(View.GONE);
			// Ends the spinner started by the pull gesture.
			layout.setRefreshing(false);
			if (Utilities.hasData(list)) {
				// The new adapter replaces the earlier posts entirely.
				adapter = new CardPostsAdapter(getActivity(), list);
				recList.setAdapter(adapter);
				SharedPreferences settings = getActivity()
						.getSharedPreferences("PREFS_ADS",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Stores the latest ad values so the banner tap and the next init use them.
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
		// Starts the analytics visible period that onStop ends with reportActivityStop.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
	}
}
