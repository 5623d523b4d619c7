/*
 * Shows a vertical card list of posts fetched from a web service, plus an ad banner whose link and
 * image are stored in the "PREFS_ADS" preferences. onCreateView calls init to look up and
 * configure the views, records a screen view, and wires the pull-to-refresh and banner click
 * handlers. It then starts Async_Posts when a connection is present, and each later pull runs
 * Async_Posts_Refresh. Both tasks send the same request and replace the shared list field on the
 * background thread. In onPostExecute they rebuild the adapter, save the banner values from
 * Constants and redisplay the banner.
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

public class InfoSecurityFragment extends Fragment {
    private View rootView;
    private RecyclerView recList;
    private CardPostsAdapter adapter;
    /**
     * Both limits are static, so every instance of this fragment shares them. No shown code
     * changes them, so each request sends start_limit 0 and count 0 + 30 = 30.
     */
    private static int start_limit = 0;
    private static int offset_limit = 30;
    /**
     * Starts empty rather than null. A task whose parse throws JSONException leaves the earlier
     * contents here, so onPostExecute shows the previous posts again.
     */
    private ArrayList<PostParserModel> list = new ArrayList<PostParserModel>();
    private PullRefreshLayout layout;
    private TextView mTextRefresh;
    private ProgressBar mProgressBar;
    private ImageLoader mLoader;
    private ImageView mImageView;

    /**
     * Runs on each view creation, so the screen hit, both listeners and the first load repeat
     * whenever the view is rebuilt. init has to run first, because the code below uses layout,
     * mTextRefresh and mImageView, which init assigns.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.recycler, container, false);

        init();

        // The cast requires the host application to be a GoogleAnalyticsApp. Each call records one
        // app view under the name "InfoSecurity".
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("InfoSecurity");
        t.send(new HitBuilders.AppViewBuilder().build());

        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the no-data message before retrying. When offline, the spinner is stopped
                // here, because no task will run to call setRefreshing(false).
                mTextRefresh.setVisibility(View.GONE);
                if (Utilities.isConnectingToInternet(getActivity()))
                    new Async_Posts_Refresh().execute();
                else {
                    layout.setRefreshing(false);
                    Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored link at click time rather than when the listener is set, so a
                // link saved by a later load is used. An empty or absent link opens the fixed site
                // home page instead.
                if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adLink", "").equals("")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adLink", "")));
                    startActivity(browserIntent);
                }
                else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news-portal.example/"));
                    startActivity(browserIntent);
                }
            }
        });

        // If there is no connection at creation, no task runs and nothing hides the progress bar.
        // Pull-to-refresh stays enabled, so a pull can retry.
        if (Utilities.isConnectingToInternet(getActivity()))
            new Async_Posts().execute();
        else
            Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();

        return rootView;
    }

    /**
     * Looks up every view the listeners and tasks use, gives the list a vertical linear layout,
     * and shows any saved banner image before the network answers.
     */
    public void init() {
        layout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mTextRefresh = (TextView) rootView.findViewById(R.id.textView_refresh);
        recList = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Tells the RecyclerView that adapter changes will not change its own size, so it can skip
        // remeasuring itself.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        layout.setRefreshStyle(0);

        mImageView = (ImageView) rootView.findViewById(R.id.imageView);
        // ImageLoader is a process-wide singleton, and init is called on it on every view creation
        // using the default configuration.
        mLoader = ImageLoader.getInstance();
        mLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // An empty string means no image has been saved. INVISIBLE, unlike GONE, keeps the
        // banner's space in the layout.
        if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", "").equals("")) {
            mImageView.setVisibility(View.VISIBLE);
            mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", ""), mImageView);
        } else {
            mImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pull-to-refresh reload. Unlike Async_Posts, it leaves the refresh trigger enabled.
     */
    public class Async_Posts_Refresh extends AsyncTask<Void, Void, Void> {


        /**
         * Runs off the main thread. The count value is start_limit + offset_limit, here 0 + 30 =
         * 30, turned into text by string concatenation.
         */
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("cat_id", "743"));
            postParameters.add(new BasicNameValuePair("start_limit", "" + start_limit));
            postParameters.add(new BasicNameValuePair("count", "" + (start_limit + offset_limit)));

            try {
                String json_string = new WebServiceHandler().getWebServiceData("http://news-portal.example/api/v1.1/postcat.php", postParameters);
                PostsParser parser = new PostsParser();
                // Only a successful parse replaces list. On JSONException the old list is kept and
                // is what onPostExecute checks.
                list = parser.postsParse(json_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The task can finish after the fragment is detached. Returning early means
            // getActivity() and the old views are not used then.
            if (!isAdded()) return;
            // Also hides the first-load progress bar, in case this refresh finished before or
            // instead of Async_Posts.
            mProgressBar.setVisibility(View.GONE);
            layout.setRefreshing(false);
            if (Utilities.hasData(list)) {
                adapter = new CardPostsAdapter(getActivity(), list);
                recList.setAdapter(adapter);

                // The stored link and image are whatever Constants holds once a load has returned
                // data. init reads them back on the next view creation before any network call, so
                // the banner can appear offline.
                SharedPreferences settings = getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("adLink", Constants.adLink);
                editor.putString("adImage", Constants.adImage);
                editor.commit();


                // commit() writes synchronously, so this read sees the adImage value just stored
                // from Constants.
                if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", "").equals("")) {
                    mImageView.setVisibility(View.VISIBLE);
                    // The listener only acts on failure or cancellation, where it swaps in the
                    // placeholder drawable. On success the loader has already set the bitmap, so
                    // the other callbacks are empty.
                    mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", ""), mImageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            mImageView.setImageResource(R.drawable.image_placeholder);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            mImageView.setImageResource(R.drawable.image_placeholder);
                        }
                    });
                } else {
                    mImageView.setVisibility(View.INVISIBLE);
                }
            } else {
                // When there is no data, the banner keeps its current state and only the message
                // is shown. The spinner was already stopped above.
                mTextRefresh.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The first load. It sends the same request and handles the result the same way as
     * Async_Posts_Refresh, but disables pull-to-refresh while it runs, so a pull cannot start a
     * second fetch writing the same list field.
     */
    public class Async_Posts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            layout.setEnabled(false);
            // The message is hidden at the start of every load, so it is visible only after the
            // most recent load returned no data.
            mTextRefresh.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("cat_id", "743"));
            postParameters.add(new BasicNameValuePair("start_limit", "" + start_limit));
            postParameters.add(new BasicNameValuePair("count", "" + (start_limit + offset_limit)));

            try {
                String json_string = new WebServiceHandler().getWebServiceData("http://news-portal.example/api/v1.1/postcat.php", postParameters);
                PostsParser parser = new PostsParser();
                list = parser.postsParse(json_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded()) return;
            layout.setEnabled(true);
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
                if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", "").equals("")) {
                    mImageView.setVisibility(View.VISIBLE);
                    mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", ""), mImageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            mImageView.setImageResource(R.drawable.image_placeholder);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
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

    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity's start and stop to Google Analytics, paired with onStop, from
        // each fragment instance.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
