/*
 * Shows one top story passed in the launching intent's extras, with an image pager, a list of up
 * to four other stories picked at random, and an optional advertisement banner. onCreate renders
 * the title, date and HTML body straight from the extras. Only when the full story list is present
 * does it draw random indices through randInt, copy those stories into relatedArrayList for the
 * RecyclerView, and set up the banner from the PREFS_ADS shared preferences. As on the push
 * screen, analytics reporting is keyed by the post URL.
 */
package com.daldelio.egovmagazine.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.adapters.RelatedTopStoriesAdapter;
import com.daldelio.egovmagazine.adapters.ViewPagerAdapter;
import com.daldelio.egovmagazine.models.TopStoriesParserModel;
import com.daldelio.egovmagazine.utils.CirclePageIndicator;
import com.daldelio.egovmagazine.utils.Utilities;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;

public class DetailedTopStories extends ActionBarActivity {


    private RecyclerView recList;
    public ScrollView mainScrollView;
    private WebView mPostContent;
    public ViewPager viewPager;
    public CirclePageIndicator mIndicator;
    public ViewPagerAdapter adapter;
    public TextView mHeading;
    public TextView mPostedDate;
    /**
     * Stories shown in the related list, filled in onCreate in the order randInt produced their
     * indices.
     */
    private ArrayList<TopStoriesParserModel> relatedArrayList = new ArrayList<>();
    private RelatedTopStoriesAdapter related_posts_adapter;
    private ImageLoader mLoader;
    /**
     * Index of the current story in the full list, read from the "position" extra and excluded
     * from the related picks.
     */
    int position = 0;
    private ImageView mImageView;
    /**
     * Static, so the last drawn indices are shared by all instances and replaced on each onCreate
     * that receives the full list.
     */
    public static ArrayList<Integer> random_numbers = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_post);
        init();
        Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        if (getIntent().getStringExtra("post_url") != null && !getIntent().getStringExtra("post_url").equals("")) {
            t.setScreenName(getIntent().getStringExtra("post_url"));
            t.send(new HitBuilders.AppViewBuilder().build());
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        position = getIntent().getIntExtra("position", 0);
        // The pager is built only when the "object" list has entries. An empty list shows the
        // placeholder, a missing extra leaves the pager unset, and the indicator is bound only for
        // two or more images.
        if (getIntent().getSerializableExtra("object") != null) {
            if (((ArrayList<TopStoriesParserModel>) getIntent().getSerializableExtra("object")).size() > 0) {
                adapter = new ViewPagerAdapter(this, (ArrayList<TopStoriesParserModel>) getIntent().getSerializableExtra("object"));
                viewPager.setAdapter(adapter);
                mIndicator.notifyDataSetChanged();
                if (((ArrayList<TopStoriesParserModel>) getIntent().getSerializableExtra("object")).size() > 1) {
                    mIndicator.setViewPager(viewPager);
                }
            } else {
                viewPager.setBackgroundResource(R.drawable.image_placeholder);
            }
        }

        // Unlike the push screen, the title arrives as plain HTML without Base64; the literal
        // "null" hides the heading.
        if (getIntent().getStringExtra("post_title").equalsIgnoreCase("null")) {
            mHeading.setVisibility(View.GONE);

        } else {
            mHeading.setVisibility(View.VISIBLE);
            mHeading.setText(Html.fromHtml(getIntent().getStringExtra("post_title")));


        }
        mPostedDate.setText(getIntent().getStringExtra("post_date"));
        mPostContent.getSettings().setJavaScriptEnabled(true);
        // The body is loaded with every img tag removed, the same pattern the push screen applies.
        mPostContent.loadDataWithBaseURL(null, getIntent().getStringExtra("post_content").replaceAll("<img[^>]*>", ""), "text/html; charset=utf-8", "UTF-8", null);
        if (getIntent().getSerializableExtra("TopStoriesParserModelArrayList") != null) {
            Log.e("size of model details", "" + ((ArrayList<TopStoriesParserModel>) getIntent().getSerializableExtra("TopStoriesParserModelArrayList")).size());
            // Asks for four distinct indices other than position. For a full list of three stories
            // and position 1, randInt returns 0 and 2 in random order.
            random_numbers = randInt(position, 4, ((ArrayList<TopStoriesParserModel>) getIntent().getSerializableExtra("TopStoriesParserModelArrayList")).size());
            for (int i = 0; i < random_numbers.size(); i++) {
                relatedArrayList.add(((ArrayList<TopStoriesParserModel>) getIntent().getSerializableExtra("TopStoriesParserModelArrayList")).get(random_numbers.get(i)));
            }
            if (Utilities.hasData(relatedArrayList)) {
                Log.e("related al", "" + relatedArrayList.size());
                // The adapter receives both the picked stories and the whole list from the extras.
                related_posts_adapter = new RelatedTopStoriesAdapter(DetailedTopStories.this, relatedArrayList, ((ArrayList<TopStoriesParserModel>) getIntent().getSerializableExtra("TopStoriesParserModelArrayList")));

                recList.setAdapter(related_posts_adapter);
            }

            // The banner is shown only when an image URL is stored under "adImage". A failed or
            // cancelled load removes it with GONE, while an empty setting uses INVISIBLE, which
            // keeps its layout space.
            if (!getSharedPreferences("PREFS_ADS", MODE_PRIVATE).getString("adImage", "").equals("")) {
                mImageView.setVisibility(View.VISIBLE);

                mLoader.displayImage(getSharedPreferences("PREFS_ADS", MODE_PRIVATE).getString("adImage", ""), mImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mImageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        mImageView.setVisibility(View.GONE);
                    }
                });
            } else {
                mImageView.setVisibility(View.INVISIBLE);
            }


            // Tapping the banner opens the stored "adLink" in a viewer app, falling back to a
            // fixed site address when that setting is empty.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getSharedPreferences("PREFS_ADS", MODE_PRIVATE).getString("adLink", "").equals("")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getSharedPreferences("PREFS_ADS", MODE_PRIVATE).getString("adLink", "")));
                        startActivity(browserIntent);
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/"));
                        startActivity(browserIntent);
                    }
                }
            });
        }
    }

    /**
     * Binds the views and gives the related list a vertical LinearLayoutManager; setHasFixedSize
     * tells RecyclerView that item changes do not alter its own size, so it can skip re-measuring.
     */
    private void init() {
        recList = (RecyclerView) findViewById(R.id.my_recycler_view);
        mainScrollView = (ScrollView) findViewById(R.id.scrollView);
        mPostContent = (WebView) findViewById(R.id.textView_post_description);
        viewPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mHeading = (TextView) findViewById(R.id.textView_heading);
        mPostedDate = (TextView) findViewById(R.id.textView_posted_date);


        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(DetailedTopStories.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        mImageView = (ImageView) findViewById(R.id.imageView);
        mLoader = ImageLoader.getInstance();
        mLoader.init(ImageLoaderConfiguration.createDefault(DetailedTopStories.this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same menu handling as the push screen, except the title is used without Base64 decoding.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                if (!getIntent().getStringExtra("post_title").equalsIgnoreCase("null")) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getIntent().getStringExtra("post_title")) + "\n" + getIntent().getStringExtra("post_url") + "\nShared using eGov Magazine App.");
                } else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("post_url") + "\nShared using eGov Magazine App.");
                }
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }
        return true;
    }

    /**
     * Returns distinct random indices in [0, max) other than position, drawing repeatedly and
     * rejecting duplicates and the current index until the clamped count is reached.
     */
    public ArrayList<Integer> randInt(int position, int numbersNeeded, int max) {
        ArrayList<Integer> numbers = new ArrayList<>();
        Random randomGenerator = new Random();
        // Never ask for more distinct indices than exist besides the current position
        int available = (position >= 0 && position < max) ? max - 1 : max;
        // When position lies inside the range one index is excluded, so for max 5 and position 2
        // at most 4 can be drawn. Clamping stops the loop from spinning forever; with max 0 the
        // count drops to 0, so nextInt(0), which would throw, is never called.
        if (numbersNeeded > available) {
            numbersNeeded = Math.max(available, 0);
        }
        while (numbers.size() < numbersNeeded) {
            int random = randomGenerator.nextInt(max);
            if (!numbers.contains(random) && random != position) {
                numbers.add(random);
            }
        }
        // Builds a comma-prefixed string such as ",3,0,4" used only for the log line.
        String k = "";
        for (int i = 0; i < numbers.size(); i++) {
            k = k + "," + String.valueOf(numbers.get(i));
        }
        Log.e("numbers", k);
        return numbers;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports bracket the visible lifetime for automatic activity measurement.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
