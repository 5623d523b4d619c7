/*
 * Shows a scrollable list of post cards for one category and a tappable banner ad above it. On
 * first view it checks for a connection and starts Async_Posts, which fetches and parses posts off
 * the UI thread. Pulling down starts Async_Posts_Refresh, which sends the same request. After a
 * successful fetch, each task stores the current ad link and image from Constants in the
 * "PREFS_ADS" preferences and redraws the banner from them. init() reads those stored values
 * first, so the banner can appear before any fetch completes. The list field is shared by the
 * background and UI-thread halves of both tasks.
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

public class TechnologyFragment extends Fragment {

    private PullRefreshLayout layout;
    private RecyclerView recList;
    /**
     * Replaced wholesale by each task's background step and read in its onPostExecute; starts
     * empty so the first hasData check has a non-null list.
     */
    private ArrayList<PostParserModel> list = new ArrayList<>();
    private View rootView;
    private CardPostsAdapter adapter;

    private TextView mTextRefresh;
    private ProgressBar mProgressBar;


    private ImageLoader mLoader;
    private ImageView mImageView;

    /**
     * Paging window sent to the service; with start_limit 0 and offset_limit 30 the request
     * carries start_limit "0" and count "0 + 30" = "30". Being static, these are shared by every
     * instance of this fragment.
     */
    private static int start_limit = 0;
    private static int offset_limit = 30;

    public TechnologyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.recycler, container, false);

        // Must run before the listeners below, since it assigns layout and mImageView, which they
        // dereference.
        init();

        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Technology");
        t.send(new HitBuilders.AppViewBuilder().build());

        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Hide the "nothing loaded" text so it does not sit under the spinner while the
                // reload runs.
                mTextRefresh.setVisibility(View.GONE);

                if (Utilities.isConnectingToInternet(getActivity())) {
                    new Async_Posts_Refresh().execute();
                } else {
                    // No task is started on this path, so the spinner has to be stopped here or it
                    // would keep spinning.
                    layout.setRefreshing(false);
                    Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent;
                // Reads the link saved by the last successful fetch; an empty or absent value
                // falls back to the site's home page.
                if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adLink", "").equals("")) {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adLink", "")));
                    startActivity(browserIntent);
                } else {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://magazine.example/"));
                    startActivity(browserIntent);
                }
            }
        });

        // Initial load; with no connection only a toast is shown and the list stays empty until
        // the user pulls to refresh.
        if (Utilities.isConnectingToInternet(getActivity())) {
            new Async_Posts().execute();
        } else {
            Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    /**
     * Binds the views from rootView, so it is only valid after onCreateView has inflated it.
     */
    public void init() {

        layout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mTextRefresh = (TextView) rootView.findViewById(R.id.textView_refresh);

        recList = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Tells the RecyclerView that adapter changes do not resize it, which lets it skip
        // relayout of its own bounds.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recList.setLayoutManager(llm);

        layout.setRefreshStyle(0);

        mImageView = (ImageView) rootView.findViewById(R.id.imageView);

        // ImageLoader.getInstance() returns a process-wide singleton, so this configuration is
        // shared with other screens that use it.
        mLoader = ImageLoader.getInstance();
        mLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // Uses the ad image saved by an earlier fetch, so the banner shows before this screen's
        // own request finishes.
        if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", "").equals("")) {

            mImageView.setVisibility(View.VISIBLE);
            mLoader.displayImage(getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", ""), mImageView);

        } else {
            // INVISIBLE rather than GONE keeps the banner's space in the layout, so the list does
            // not shift when an ad appears later.
            mImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity's start and stop to Google Analytics, tied to this fragment's
        // lifecycle.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * First-load task: it blocks pull-to-refresh while running and clears the refresh flag and
     * progress bar when done.
     */
    public class Async_Posts extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {

            // Pull-to-refresh is disabled during the first load and re-enabled in onPostExecute.
            layout.setEnabled(false);
            mTextRefresh.setVisibility(View.GONE);

        }

        protected Void doInBackground(Void... voids) {

            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            // Category id the service filters posts by; the refresh task sends the same value.
            postParameters.add(new BasicNameValuePair("cat_id", "29"));
            postParameters.add(new BasicNameValuePair("start_limit", "" + start_limit));
            postParameters.add(new BasicNameValuePair("count", "" + (start_limit + offset_limit)));

            try {

                String json_string = new WebServiceHandler().getWebServiceData("http://magazine.example/api/v1.1/postcat.php", postParameters);
                PostsParser parser = new PostsParser();
                // If parsing throws JSONException, list keeps whatever it held before, which is
                // the empty starting list on a first load.
                list = parser.postsParse(json_string);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // The fragment may have been detached while the request ran; without this,
            // getActivity() below could be null.
            if (!isAdded()) return;

            layout.setEnabled(true);

            mProgressBar.setVisibility(View.GONE);
            layout.setRefreshing(false);

            // Only a list that Utilities.hasData accepts replaces the adapter; otherwise the old
            // adapter stays and the empty-state text is shown.
            if (Utilities.hasData(list)) {

                // A new adapter is built per fetch rather than updating the old one, so the scroll
                // position resets to the top.
                adapter = new CardPostsAdapter(getActivity(), list);
                recList.setAdapter(adapter);

                // Saves the ad values from Constants after each successful fetch, so init() can
                // show them the next time this screen opens.
                SharedPreferences settings = getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("adLink", Constants.adLink);
                editor.putString("adImage", Constants.adImage);
                // commit() writes synchronously, so the read just below already sees the new
                // adImage value.
                editor.commit();

                if (!getActivity().getSharedPreferences("PREFS_ADS", Context.MODE_PRIVATE).getString("adImage", "").equals("")) {
                    mImageView.setVisibility(View.VISIBLE);
                    // The listener swaps in a placeholder on failure or cancel, so a broken URL
                    // never leaves a blank banner.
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
                // Shown when the fetch yields no usable posts, prompting a pull to retry.
                mTextRefresh.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pull-to-refresh task: the same request and result handling as Async_Posts, but with no
     * onPreExecute, so the pull gesture stays enabled while it runs.
     */
    public class Async_Posts_Refresh extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... voids) {

            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("cat_id", "29"));
            postParameters.add(new BasicNameValuePair("start_limit", "" + start_limit));
            postParameters.add(new BasicNameValuePair("count", "" + (start_limit + offset_limit)));

            try {

                String json_string = new WebServiceHandler().getWebServiceData("http://magazine.example/api/v1.1/postcat.php", postParameters);
                PostsParser parser = new PostsParser();
                // The UI thread reads this same field in onPostExecute, after doInBackground has
                // finished.
                list = parser.postsParse(json_string);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            if (!isAdded()) return;
            // The progress bar may already be hidden from the first load; hiding it again does
            // nothing.
            mProgressBar.setVisibility(View.GONE);

            // Ends the pull animation started by the gesture, whether or not posts were returned.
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
}
