/*
 * Shows one category's posts as a card list, fetched from the posts endpoint by an AsyncTask when
 * the view is created and again on each pull-to-refresh. The constructor's category id goes into
 * every request, and its screen name goes into the analytics hit and the log lines. A fetch that
 * returns posts replaces the adapter with a new CardPostsAdapter and copies the ad link and image
 * from Constants into the PREFS_ADS preferences. init reads those preferences to show the banner,
 * and the banner's click reads them to pick the page to open. An empty or failed fetch shows the
 * refresh hint instead.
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

/**
 * The Daldelio TV tab: posts of category 1035, in the shape of the other category tabs. Other
 * category tabs written since (InitiativesFragment) reuse it with their own category.
 */
public class DaldelioTvFragment extends Fragment {

	/**
	 * Sent as cat_id on each request; it is final, so a subclass chooses its tab's category only
	 * through the protected constructor.
	 */
	private final String catId;
	/**
	 * Given to the analytics tracker and used as the message of the start and resume log lines.
	 */
	private final String screenName;

	private View rootView;
	/**
	 * Each fetch replaces this list with the parse result rather than appending to it; when
	 * parsing throws, the previous list stays.
	 */
	private ArrayList<PostParserModel> list = new ArrayList<PostParserModel>();

	private RecyclerView recList;
	private CardPostsAdapter adapter;

	private PullRefreshLayout layout;

	/**
	 * Static, so every instance and subclass shares it; nothing here changes it, so each request
	 * starts at 0.
	 */
	private static int start_limit = 0;
	/**
	 * Added to start_limit to form the count parameter: 0 + 30 asks for count 30.
	 */
	private static int offset_limit = 30;

	private ProgressBar mProgressBar;

	private TextView mTextRefresh;

	private ImageLoader mLoader;

	private ImageView mImageView;

	/**
	 * The no-argument constructor is the one the framework uses to recreate the fragment, so the
	 * default tab's category and screen name are fixed here.
	 */
	public DaldelioTvFragment() {
		this("1035", "DaldelioTv");
	}

	protected DaldelioTvFragment(String catId, String screenName) {
		this.catId = catId;
		this.screenName = screenName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view must exist before init runs, because init looks up its children in rootView.
		rootView = inflater.inflate(R.layout.recycler, container, false);

		// Must run before the listeners below are set, since it assigns layout and mImageView.
		init();

		// Sends one screen hit under screenName each time the view is created.
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());

		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Hides the hint left by an earlier empty result so it doesn't stay over the
				// refreshing list.
				mTextRefresh.setVisibility(View.GONE);
				if (Utilities.isConnectingToInternet(getActivity())) {
					new Async_Posts_Refresh().execute();
				} else {
					// Stops the spinner the pull started; no task runs offline, so nothing else
					// would stop it.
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
				// The banner opens the stored ad link, or a fixed site address while no link has
				// been stored (empty default).
				Intent browserIntent = null;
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

		// Offline, only a toast appears, and the list waits for a pull-to-refresh.
		if (Utilities.isConnectingToInternet(getActivity())) {
			new Async_Posts().execute();
		} else {
			Toast.makeText(getActivity(), "No internet connection.",
					Toast.LENGTH_SHORT).show();
		}

		return rootView;
	}

	public void init() {
		layout = (PullRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);
		mTextRefresh = (TextView) rootView.findViewById(R.id.textView_refresh);
		recList = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);

		// Style 0 is the only style the layout draws, so this call changes nothing.
		layout.setRefreshStyle(0);

		mImageView = (ImageView) rootView.findViewById(R.id.imageView);

		// When MainActivity has already configured the shared loader, this init keeps that
		// configuration.
		mLoader = ImageLoader.getInstance();
		mLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		// Shows the ad image stored by an earlier fetch that returned posts; INVISIBLE keeps the
		// banner's space in the layout when none is stored.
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
	 * First load: the refresh's request and result, and it alone toggles pull-to-refresh.
	 */
	public class Async_Posts extends Async_Posts_Refresh {

		/**
		 * Disables pull-to-refresh while the first load runs, so a pull can't start a second
		 * request alongside it.
		 */
		@Override
		protected void onPreExecute() {
			layout.setEnabled(false);
			mTextRefresh.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Re-enabled before the shared handling, so this happens even when the fragment is no
			// longer added.
			layout.setEnabled(true);
			super.onPostExecute(result);
		}
	}

	/**
	 * The fetch shared by the first load and every pull-to-refresh; Async_Posts only adds the
	 * enable and disable steps around it.
	 */
	public class Async_Posts_Refresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// With start_limit 0 and offset_limit 30, the request sends cat_id, start_limit "0"
			// and count "30".
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("cat_id", catId));
			postParameters.add(new BasicNameValuePair("start_limit", ""
					+ start_limit));
			postParameters.add(new BasicNameValuePair("count", ""
					+ (start_limit + offset_limit)));

			String json_string;
			try {
				json_string = new WebServiceHandler().getWebServiceData(
						Constants.posts_url,
						postParameters);

				PostsParser parser = new PostsParser();
				// Runs on the background thread, and the list is read in onPostExecute; only
				// JSONException is caught here.
				list = parser.postsParse(json_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The task can finish after the fragment is detached, and getActivity() below would
			// then be null.
			if (!isAdded()) return;
			mProgressBar.setVisibility(View.GONE);
			// Stops a pull's spinner; on the first load no spinner is running, so the call has no
			// effect.
			layout.setRefreshing(false);
			// hasData is false for both null and empty, so either result takes the else branch.
			if (Utilities.hasData(list)) {
				// Each fetch builds a new adapter rather than updating the old one.
				adapter = new CardPostsAdapter(getActivity(), list);
				recList.setAdapter(adapter);

				// The ad fields are saved only after a fetch that returned posts; commit writes
				// them before it returns.
				SharedPreferences settings = getActivity()
						.getSharedPreferences("PREFS_ADS",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("adLink", Constants.adLink);
				editor.putString("adImage", Constants.adImage);
				editor.commit();

				// Same check as init, but with a listener that puts the placeholder in when
				// loading fails or is cancelled.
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
				// An empty or failed fetch shows the hint and leaves any earlier adapter in place.
				mTextRefresh.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop for analytics activity tracking.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
		Log.e("on start", screenName);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("on resume", screenName);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());

	}
}
