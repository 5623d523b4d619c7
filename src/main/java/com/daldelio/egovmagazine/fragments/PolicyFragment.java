/*
 * Lists posts from a web service as cards and shows an ad banner whose link and image URL persist
 * in "PREFS_ADS" between runs. onCreateView calls init, records a screen view, attaches the
 * refresh and banner click listeners, and starts Async_Posts when online. Pull-to-refresh later
 * starts Async_Posts_Refresh. Both tasks build an identical request, parse the reply into the list
 * field in the background, then on the main thread swap in a new adapter, save the banner values
 * from Constants and reload the banner image. The tasks and listeners all depend on the views that
 * init assigns.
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

public class PolicyFragment extends Fragment {
    private View rootView;
    private RecyclerView recList;
    private CardPostsAdapter adapter;
    /**
     * These static limits are shared by all instances and not changed by the shown code. Every
     * request therefore sends start_limit 0 and count 0 + 25 = 25.
     */
    private static int start_limit = 0;
    private static int offset_limit = 25;
    /**
     * Initialised to an empty list so the first check has a list to look at. A JSONException
     * leaves the earlier value here, and onPostExecute then redisplays it.
     */
    private ArrayList<PostParserModel> list = new ArrayList<PostParserModel>();
    private PullRefreshLayout layout;
    private TextView mTextRefresh;
    private ProgressBar mProgressBar;
    private ImageLoader mLoader;
    private ImageView mImageView;

    /**
     * Called on each view creation, so the analytics hit, the listeners and the initial fetch
     * happen again whenever the view is rebuilt. init comes first because the listener setup below
     * dereferences the fields it fills.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.recycler, container, false);

        init();

        // Requires the application object to be a GoogleAnalyticsApp. It sends one app view named
        // "Policy" per view creation.
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Policy");
        t.send(new HitBuilders.AppViewBuilder().build());

        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the no-data message first. Offline, no task will stop the spinner, so
                // setRefreshing(false) is called directly here.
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
                // The link is read when the banner is clicked, so a value saved by a load that
                // finished later takes effect. An empty string falls back to the fixed site home
                // page.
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

        // Offline at creation, no load starts and the progress bar is left as inflated. The user
        // can still pull to retry, because only Async_Posts disables that.
        if (Utilities.isConnectingToInternet(getActivity()))
            new Async_Posts().execute();
        else
            Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();

        return rootView;
    }

    /**
     * Finds the views, configures the list as a vertical linear list, and displays the stored
     * banner image, if any, before any response arrives.
     */
    public void init() {
        layout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mTextRefresh = (TextView) rootView.findViewById(R.id.textView_refresh);
        recList = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Declares that adapter updates do not change the RecyclerView's own size, letting it skip
        // measuring itself again.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        layout.setRefreshStyle(0);

        mImageView = (ImageView) rootView.findViewById(R.id.imageView);
        // Uses the shared ImageLoader singleton and calls init with a default configuration built
        // from the activity each time the view is created.
        mLoader = ImageLoader.getInstance();
        mLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // An empty or missing adImage hides the banner with INVISIBLE, which still reserves its
        // space in the layout.
        if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", "").equals("")) {
            mImageView.setVisibility(View.VISIBLE);
            mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", ""), mImageView);
        } else {
            mImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pull-to-refresh reload. It does not disable the trigger, unlike Async_Posts.
     */
    public class Async_Posts_Refresh extends AsyncTask<Void, Void, Void> {


        /**
         * Executes on a background thread. count is start_limit + offset_limit, so 0 + 25 gives
         * "25" after string concatenation.
         */
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("cat_id", "181"));
            postParameters.add(new BasicNameValuePair("start_limit", "" + start_limit));
            postParameters.add(new BasicNameValuePair("count", "" + (start_limit + offset_limit)));

            try {
                String json_string = new WebServiceHandler().getWebServiceData("http://news-portal.example/api/v1.1/postcat.php", postParameters);
                PostsParser parser = new PostsParser();
                // list changes only if parsing succeeds. When JSONException is thrown, the
                // previous list stays and is checked in onPostExecute.
                list = parser.postsParse(json_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Guards against the task completing after the fragment left its activity, where
            // getActivity() and the views can no longer be used.
            if (!isAdded()) return;
            // Hides the initial progress bar as well, covering a refresh that completes before the
            // first load.
            mProgressBar.setVisibility(View.GONE);
            layout.setRefreshing(false);
            if (Utilities.hasData(list)) {
                adapter = new CardPostsAdapter(getActivity(), list);
                recList.setAdapter(adapter);

                // The values written come from Constants after a load that returned data. init
                // reads them on the next view creation before any request, so the saved banner can
                // show offline.
                SharedPreferences settings = getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("adLink", Constants.adLink);
                editor.putString("adImage", Constants.adImage);
                editor.commit();

                // Because commit() is synchronous, this read returns the adImage value that was
                // just written.
                if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", "").equals("")) {
                    mImageView.setVisibility(View.VISIBLE);
                    // Only failure and cancellation do anything, replacing the banner with the
                    // placeholder drawable. A successful load has already put the bitmap in the
                    // view.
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
                // An empty result leaves the banner untouched and shows the message. The refresh
                // indicator has already been turned off above.
                mTextRefresh.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The initial load. It issues the same request as Async_Posts_Refresh and handles the result
     * identically, but switches off pull-to-refresh until it finishes, so no pull can start a
     * parallel fetch into the same list.
     */
    public class Async_Posts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            layout.setEnabled(false);
            // Hidden at the start of each load, so the message is visible only after the latest
            // load came back without data.
            mTextRefresh.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("cat_id", "181"));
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
            // Turns pull-to-refresh back on after onPreExecute disabled it.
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
        // every instance of this fragment.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
