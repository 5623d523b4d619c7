/*
 * Shows one post whose content arrives in the launching intent's extras, and can replace that
 * content with a fuller copy fetched from a web service. onCreate reads the extras once. The
 * Base64 title and payload are decoded and rendered, the comma-separated image list feeds the
 * pager, and the post URL names the analytics screen. init must run first because every later step
 * uses the views it binds. The load-more link starts Async_LoadContent, which posts the "id" extra
 * and swaps the WebView's HTML for the decoded reply.
 */
package com.daldelio.egovmagazine.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.adapters.ViewPagerPushAdapter;
import com.daldelio.egovmagazine.utils.CirclePageIndicator;
import com.daldelio.egovmagazine.utils.Utilities;
import com.daldelio.egovmagazine.utils.WebServiceHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DetailedPostPush extends ActionBarActivity {


    public ScrollView mainScrollView;
    public WebView mPostContent;
    public ViewPager viewPager;
    public CirclePageIndicator mIndicator;
    public ViewPagerPushAdapter adapter;
    public TextView mHeading;
    public TextView mPostedDate;
    public TextView mLoadMore;
    public ProgressBar mProgressBar;
    private ImageLoader mLoader;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_post_push);
        init();
        // The application object caches one tracker per name, so repeated opens reuse the same
        // instance; a hit is sent only when the post_url extra is non-empty, and that URL becomes
        // the screen name.
        Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        if (getIntent().getStringExtra("post_url") != null && !getIntent().getStringExtra("post_url").equals("")) {
            t.setScreenName(getIntent().getStringExtra("post_url"));
            t.send(new HitBuilders.AppViewBuilder().build());
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Java's split drops trailing empty strings, so an extra of "," yields zero entries and
        // falls to the placeholder, while "a.jpg,b.jpg" yields two pages.
        if (getIntent().getExtras().getString("images") != null && !getIntent().getExtras().getString("images").equals("")) {
            Log.e("images", "" + getIntent().getExtras().getString("images"));
            String[] images = getIntent().getExtras().getString("images").split(",");
            Log.e("image array length", "" + images.length);
            if (images.length > 0) {
                Log.e("image length", "greater than 0");
                adapter = new ViewPagerPushAdapter(this, images);
                viewPager.setAdapter(adapter);
                mIndicator.notifyDataSetChanged();
                // The indicator is bound to the pager only with two or more images, so a single
                // image leaves it unbound.
                if (images.length > 1) {
                    mIndicator.setViewPager(viewPager);
                }
            } else {
                viewPager.setBackgroundResource(R.drawable.image_placeholder);
            }
        } else {
            viewPager.setBackgroundResource(R.drawable.image_placeholder);

        }

        // The literal text "null" in the title extra marks a post without a title; any other value
        // is Base64-decoded and then parsed as HTML so tags and entities render as styled text.
        if (getIntent().getExtras().getString("title").equalsIgnoreCase("null")) {
            mHeading.setVisibility(View.GONE);

        } else {
            mHeading.setVisibility(View.VISIBLE);
            mHeading.setText(Html.fromHtml(Utilities.decodeBase64(getIntent().getExtras().getString("title"))));

        }

        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fetch is started only when a connection is available; otherwise a short toast
                // is shown and nothing changes, so the link can be tapped again.
                if (Utilities.isConnectingToInternet(DetailedPostPush.this)) {

                    new Async_LoadContent().execute();
                } else {
                    Utilities.toast(DetailedPostPush.this, Utilities.NO_INTERNET_CONNECTION, Toast.LENGTH_SHORT);
                }
            }
        });
        mPostedDate.setText(getIntent().getExtras().getString("date"));
        mPostContent.getSettings().setJavaScriptEnabled(true);
        // The payload is Base64-decoded and every img tag is removed before display; the pattern
        // stops at the first '>', so "<p>a<img src=x>b</p>" becomes "<p>ab</p>".
        mPostContent.loadDataWithBaseURL(null, Utilities.decodeBase64(getIntent().getExtras().getString("payload")).replaceAll("<img[^>]*>", ""), "text/html; charset=utf-8", "UTF-8", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true. Home acts like the back key, and
        // share sends plain text built from the decoded title (unless it is "null"), the post URL
        // and a fixed trailing line to any app that accepts ACTION_SEND.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                if (!getIntent().getExtras().getString("title").equalsIgnoreCase("null")) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Utilities.decodeBase64(getIntent().getExtras().getString("title"))) + "\n" + getIntent().getExtras().getString("post_url") + "\nShared using eGov Magazine App.");
                } else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getExtras().getString("post_url") + "\nShared using eGov Magazine App.");
                }
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }

        return true;
    }

    /**
     * Binds the views and sets their starting state; the progress bar starts hidden and is shown
     * only while a load runs.
     */
    private void init() {
        mainScrollView = (ScrollView) findViewById(R.id.scrollView);
        mPostContent = (WebView) findViewById(R.id.textView_post_description);
        viewPager = (ViewPager) findViewById(R.id.pager);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mHeading = (TextView) findViewById(R.id.textView_heading);
        mPostedDate = (TextView) findViewById(R.id.textView_posted_date);
        mLoadMore = (TextView) findViewById(R.id.textView_load_more);
        // The load-more link is offered only when the "length" extra is exactly the string "1";
        // any other value hides it.
        if (getIntent().getExtras().getString("length").equals("1")) {
            mLoadMore.setVisibility(View.VISIBLE);
        } else {
            mLoadMore.setVisibility(View.GONE);
        }


        mLoader = ImageLoader.getInstance();
        mLoader.init(ImageLoaderConfiguration.createDefault(DetailedPostPush.this));
    }

    /**
     * Runs the single network fetch off the main thread. onPreExecute and onPostExecute run on the
     * UI thread and doInBackground on a worker; json_string carries the reply between them and
     * stays null if the request throws.
     */
    public class Async_LoadContent extends AsyncTask<Void, Void, Void> {

        String json_string;

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            // The post is identified to the service only by the "id" extra, sent as a form
            // parameter.
            postParameters.add(new BasicNameValuePair("id", getIntent().getExtras().getString("id")));

            try {
                json_string = new WebServiceHandler().getWebServiceData("http://news.example/api/v1.1/post_details.php", postParameters);
                Log.e("json", json_string);

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            // A failed request keeps the opening lines and "load more" for another try.
            if (json_string == null || json_string.equals("")) {
                Utilities.toast(DetailedPostPush.this, "The post could not be loaded.", Toast.LENGTH_SHORT);
                return;
            }
            mLoadMore.setVisibility(View.GONE);
            // The reply is Base64-decoded and stripped of img tags exactly like the first payload,
            // then replaces the shown content. The link is hidden first so a loaded post cannot be
            // fetched again.
            mPostContent.loadDataWithBaseURL(null, Utilities.decodeBase64(json_string).replaceAll("<img[^>]*>", ""), "text/html; charset=utf-8", "UTF-8", null);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports are paired with the activity's visible lifetime so automatic
        // activity measurement sees each session.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
