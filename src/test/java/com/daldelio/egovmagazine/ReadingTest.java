/*
 * Robolectric tests open MainActivity and reach its fragments through the fragment manager and the
 * action-bar tabs. They check the lists loaded from the stub server and the detail screens those
 * lists open, and they exercise the parser and adapters directly. Lists load asynchronously, so
 * loadedList waits for an adapter before rows are read, while Stub.requests and Stub.state() show
 * what the app asked the server. Failed loads come from pointing the HTTP proxy port at 1 and
 * restoring it in a finally block, and offline runs from clearing the active network. One test
 * pauses the AsyncTask executor so loads finish after the activity is destroyed.
 */
package com.daldelio.egovmagazine;

import static com.daldelio.egovmagazine.Stub.row;
import static com.daldelio.egovmagazine.Stub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldelio.egovmagazine.adapters.CardPostsAdapter;
import com.daldelio.egovmagazine.adapters.TopStoriesAdapter;
import com.daldelio.egovmagazine.fragments.CorporateFragment;
import com.daldelio.egovmagazine.fragments.DaldelioTvFragment;
import com.daldelio.egovmagazine.fragments.InitiativesFragment;
import com.daldelio.egovmagazine.fragments.TopStoriesFragment;
import com.daldelio.egovmagazine.main.DetailedPost;
import com.daldelio.egovmagazine.main.DetailedTopStories;
import com.daldelio.egovmagazine.main.MainActivity;
import com.daldelio.egovmagazine.models.PostParserModel;
import com.daldelio.egovmagazine.models.TopStoriesParserModel;
import com.daldelio.egovmagazine.utils.Constants;
import com.daldelio.egovmagazine.utils.PostsParser;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Top stories, the category tabs, the post and top story details, and the parsers they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Matches the exact class, not subclasses, and skips null slots the fragment manager may hold.
     * A fragment that is not attached fails the test with an AssertionError naming it.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == type) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static RecyclerView loadedList(Fragment fragment) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.my_recycler_view);
        // Rows can only be read after this returns, since the fragment attaches its adapter
        // asynchronously.
        waitFor("the list of " + fragment.getClass().getSimpleName(), () -> list.getAdapter() != null);
        return list;
    }

    /** Pulls the fragment's list down, as the user does to refresh it. */
    private static void pull(Fragment fragment) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipeRefreshLayout);
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // skipping the touch gesture. If the support library renames the field, this throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void topStoriesListStoriesAdsAndTheStoredBanner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TopStoriesFragment top = fragment(main, TopStoriesFragment.class);
        RecyclerView list = loadedList(top);
        // There are five rows, one of them the ad at position 2.
        assertEquals(5, list.getAdapter().getItemCount());
        View story = row(list, 0);
        assertEquals("Top: Budget Boosts e-Governance", text(story, R.id.post_heading));
        // A story row hides its ad block; an ad row, checked below, hides ll_main and shows ll_ad
        // instead.
        assertEquals(View.GONE, story.findViewById(R.id.ll_ad).getVisibility());

        View ad = row(list, 2);
        assertEquals(View.GONE, ad.findViewById(R.id.ll_main).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ll_ad).getVisibility());
        // Tapping the ad image opens its link with ACTION_VIEW.
        ad.findViewById(R.id.imageView_ad).performClick();
        Intent browse = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://magazine.example/sponsor", browse.getDataString());

        // The banner URL from the reply is kept in the ads preferences under "adImage". The banner
        // view above the list is shown and opens the advertise link.
        assertEquals("http://magazine.example/images/ad-banner.png",
                main.getSharedPreferences(Constants.PREFS_ADS, 0).getString("adImage", ""));
        View banner = top.getView().findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals("http://magazine.example/advertise", nextStarted().getDataString());

        // Pull to refresh asks the server again and shows the new list.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // Counting topstories.php requests before and after shows that the pull makes exactly one
        // new request.
        int asked = Stub.requests("topstories.php");
        pull(top);
        // A refresh installs a new adapter, so comparing adapter identity tells when the refresh
        // has landed.
        waitFor("the refreshed list", () -> list.getAdapter() != shown);
        assertEquals(asked + 1, Stub.requests("topstories.php"));
        // The spinner is turned off once the refresh finishes.
        assertFalse(((SwipeRefreshLayout) top.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void eachCategoryTabAsksForItsCategoryAndListsOnlyThat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row holds the tab index, the fragment class, the cat_id expected in the request and
        // the title prefix of that tab's posts.
        Object[][] tabs = {
                {1, CorporateFragment.class, "508", "Corporate IT: "},
                {10, DaldelioTvFragment.class, "1035", "Daldelio TV: "},
                {11, InitiativesFragment.class, "1042", "Initiatives: "}};
        for (Object[] tab : tabs) {
            // Selecting the tab makes its fragment current, and fragment() then finds it by class.
            main.getSupportActionBar().getTabAt((Integer) tab[0]).select();
            RecyclerView list = loadedList(fragment(main, (Class<? extends Fragment>) tab[1]));
            int posts = 0;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View row = row(list, i);
                // Rows whose ll_main is visible are posts; the rest are ads and are not counted.
                // Each tab must show two posts with its prefix.
                if (row.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE) {
                    assertTrue(text(row, R.id.post_heading).startsWith((String) tab[3]));
                    posts++;
                }
            }
            assertEquals(2, posts);

            JSONArray requests = Stub.state().getJSONArray("requests");
            JSONObject asked = null;
            // The last recorded request with this tab's cat_id is kept, and it must ask for start
            // 0 and 30 items. If none matched, asked stays null and getString throws.
            for (int i = 0; i < requests.length(); i++) {
                JSONObject params = requests.getJSONObject(i).getJSONObject("params");
                if (tab[2].equals(params.optString("cat_id"))) {
                    asked = params;
                }
            }
            assertEquals("0", asked.getString("start_limit"));
            assertEquals("30", asked.getString("count"));
        }
    }

    @Test
    public void noPostsShowTheRefreshTextAndOfflineAsksNothing() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // With the proxy port at 1 the first load fails, and the fragment shows its refresh text
        // instead of a list.
        System.setProperty("http.proxyPort", "1");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View refresh = fragment(main, TopStoriesFragment.class).getView().findViewById(R.id.textView_refresh);
            waitFor("the refresh text", () -> refresh.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app shows a toast and sends no topstories.php request, and
        // the refresh text stays hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int asked = Stub.requests("topstories.php");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        TopStoriesFragment top = fragment(main, TopStoriesFragment.class);
        View refresh = top.getView().findViewById(R.id.textView_refresh);
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(asked, Stub.requests("topstories.php"));

        // Back online, a pull loads the stories and the progress bar goes.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The saved NetworkInfo is put back first, and the pull then triggers the load that
        // loadedList waits for.
        pull(top);
        loadedList(top);
        assertEquals(View.GONE, top.getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void loadsEndingAfterTheirTabsAreGoneChangeNothing() {
        // PausedExecutorService holds every AsyncTask's background work until runAll, so the loads
        // started by selecting tabs 0 to 11 cannot finish early.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 12; i++) {
            main.get().getSupportActionBar().getTabAt(i).select();
        }
        // The activity and its fragments are destroyed before any load completes.
        main.destroy();
        // runAll does the background work, and idling the main looper delivers the results to the
        // destroyed fragments. The test has no assertions and passes if nothing throws.
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyImageTagsAreDroppedAndAnAdMayComeWithoutImage() {
        // The HTML mixes a percent sign and a hash, which must come through literally, with an img
        // tag that must be dropped.
        String html = "<p>Up 40% on #1</p><img src=\"a.png\">kept<br/>";
        TopStoriesParserModel story = new TopStoriesParserModel();
        story.setTitle("Story");
        story.setPostDate("1 Jan");
        story.setPostContent(html);
        story.setFlag("0");
        ArrayList<TopStoriesParserModel> stories = new ArrayList<>();
        stories.add(story);
        // The adapters are tested outside any activity, on a RecyclerView with a linear layout
        // manager and the application context.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new TopStoriesAdapter(RuntimeEnvironment.getApplication(), stories));
        // The text after the img tag still appears in the short description.
        assertTrue(text(row(list, 0), R.id.short_description).contains("kept"));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailedPost.class).putExtra("post_title", "Story")
                .putExtra("post_date", "1 Jan").putExtra("post_content", html).putExtra("post_url", "");
        DetailedPost detail = Robolectric.buildActivity(DetailedPost.class, open).setup().get();
        WebView content = (WebView) detail.findViewById(R.id.textView_post_description);
        // DetailedPost removes only the img tag; the paragraph, percent sign, hash and br are
        // loaded verbatim.
        assertEquals("<p>Up 40% on #1</p>kept<br/>", shadowOf(content).getLastLoadDataWithBaseURL().data);

        PostParserModel ad = new PostParserModel();
        ad.setTitle("Ad");
        ad.setPostDate("1 Jan");
        ad.setPostContent("");
        // Flag "1" marks an ad, and with empty content and no images the card adapter still shows
        // the ad block.
        ad.setFlag("1");
        ArrayList<PostParserModel> ads = new ArrayList<>();
        ads.add(ad);
        list.setAdapter(new CardPostsAdapter(RuntimeEnvironment.getApplication(), ads));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_ad).getVisibility());
    }

    @Test
    public void aCardOpensThePostWithRelatedPostsAndShare() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 holds CorporateFragment, and row 2's heading opens DetailedPost.
        main.getSupportActionBar().getTabAt(1).select();
        RecyclerView list = loadedList(fragment(main, CorporateFragment.class));
        row(list, 2).findViewById(R.id.post_heading).performClick();
        DetailedPost detail = Robolectric.buildActivity(DetailedPost.class, nextStarted()).setup().get();

        assertEquals("Corporate IT: Helpdesk Automation", text(detail.getWindow().getDecorView(), R.id.textView_heading));
        assertEquals("14 Dec 2026", text(detail.getWindow().getDecorView(), R.id.textView_posted_date));
        WebView content = (WebView) detail.findViewById(R.id.textView_post_description);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Helpdesk Automation. A short report"));
        // Two images give two pager pages.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());

        // Two related posts are shown, and neither is the one being read.
        RecyclerView related = (RecyclerView) detail.findViewById(R.id.my_recycler_view);
        assertEquals(2, related.getAdapter().getItemCount());
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            titles.add(text(row(related, i), R.id.post_heading));
        }
        assertFalse(titles.contains("Corporate IT: Helpdesk Automation"));

        // Share uses ACTION_SEND with the title, the post URL and a fixed line, joined by
        // newlines.
        shadowOf(detail).clickMenuItem(R.id.share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Corporate IT: Helpdesk Automation\nhttp://magazine.example/corporate-it-helpdesk-automation\nShared using eGov Magazine App.",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Opening a related post finishes this screen and starts a new one, passing the related
        // post's title in "post_title".
        row(related, 0).findViewById(R.id.post_heading).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(titles.get(0), nextStarted().getStringExtra("post_title"));
    }

    @Test
    public void aTopStoryOpensWithItsImagesRelatedStoriesAndShare() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = loadedList(fragment(main, TopStoriesFragment.class));
        // Tapping the short description of the first top story opens DetailedTopStories.
        row(list, 0).findViewById(R.id.short_description).performClick();
        Activity detail = Robolectric.buildActivity(DetailedTopStories.class, nextStarted()).setup().get();

        assertEquals("Top: Budget Boosts e-Governance", text(detail.getWindow().getDecorView(), R.id.textView_heading));
        String html = shadowOf((WebView) detail.findViewById(R.id.textView_post_description)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>"));
        assertFalse(html.contains("<img"));
        // The story has three pager pages and four related stories, none of them the open one.
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());

        RecyclerView related = (RecyclerView) detail.findViewById(R.id.my_recycler_view);
        assertEquals(4, related.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertNotEquals("Top: Budget Boosts e-Governance", text(row(related, i), R.id.post_heading));
        }
        shadowOf(detail).clickMenuItem(R.id.share);
        assertTrue(nextStarted().getStringExtra(Intent.EXTRA_TEXT).startsWith("Top: Budget Boosts e-Governance\nhttp://magazine.example/top-budget-boosts-e-governance\n"));
    }

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Titles, content, post URLs, image URLs and ad fields arrive Base64-encoded and are decoded
     * so the é survives, and images keep their array order.
     */
    @Test
    public void parserDecodesBase64FieldsKeepsImageOrderAndRejectsBadJson() throws Exception {
        JSONObject post = new JSONObject().put("id", "9").put("title", b64("Caf\u00e9 <b>news</b>"))
                .put("content", b64("<p>body</p>")).put("date", "1 Jan").put("post_url", b64("http://x.example/9"))
                .put("flag", "0").put("images", new JSONArray()
                        .put(new JSONObject().put("img_url", b64("http://x.example/a.png")))
                        .put(new JSONObject().put("img_url", b64("http://x.example/b.png"))));
        JSONObject json = new JSONObject().put("main", new JSONObject().put("ad_link", b64("http://ad.example/"))
                .put("ad_image", b64("http://ad.example/ad.png")).put("posts", new JSONArray().put(post)));

        PostParserModel parsed = new PostsParser().postsParse(json.toString()).get(0);
        assertEquals("Caf\u00e9 <b>news</b>", parsed.getTitle());
        assertEquals("<p>body</p>", parsed.getPostContent());
        assertEquals("http://x.example/9", parsed.getPostUrl());
        assertEquals("http://x.example/a.png", parsed.getImageModelArrayList().get(0).getImageUrl());
        assertEquals("http://x.example/b.png", parsed.getImageModelArrayList().get(1).getImageUrl());
        // Parsing also stores the decoded ad link in the static Constants.adLink.
        assertEquals("http://ad.example/", Constants.adLink);

        // An empty string, which WebServiceHandler returns on failure, makes postsParse throw
        // JSONException.
        try {
            new PostsParser().postsParse("");
            throw new AssertionError("an empty reply must not parse");
        } catch (JSONException expected) {
        }
    }
}
