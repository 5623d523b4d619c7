/*
 * Robolectric tests feed push intents straight into GCMIntentService, run RegisterService, and
 * follow notifications and tapped intents through MainActivity to the post and birthday screens.
 * Messages for the user are checked as broadcasts with DISPLAY_MESSAGE_ACTION, stored ids through
 * the registration preferences, and server-side effects through the stub's "registrations" list.
 * Uploads made by RegisterService are awaited with waitFor. GCMIntentService's effects are checked
 * as soon as handleIntent returns.
 */
package com.daldelio.egovmagazine;

import static com.daldelio.egovmagazine.Stub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldelio.egovmagazine.main.BirthdayActivity;
import com.daldelio.egovmagazine.main.DetailedPostPush;
import com.daldelio.egovmagazine.main.MainActivity;
import com.daldelio.egovmagazine.services.RegisterService;
import com.daldelio.egovmagazine.utils.Constants;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push callbacks, the pushed post, and registration with the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the service and runs handleIntent on the test thread, so its effects are visible
     * once this returns.
     */
    private static void handle(Intent gcmIntent) {
        Robolectric.buildIntentService(GCMIntentService.class, gcmIntent).create().handleIntent();
    }

    /**
     * The array is compared as text, so a check with contains() matches any id that appears in it
     * as a substring.
     */
    private static String registrations() throws Exception {
        return Stub.state().getJSONArray("registrations").toString();
    }

    private static void waitForServerToKnow(String regId) {
        // The lambda cannot throw checked exceptions, so JSON errors from the stub are rethrown as
        // AssertionError.
        waitFor("the server to know " + regId, () -> {
            try {
                return registrations().contains(regId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Reads the most recent broadcast, asserts its action and returns its message extra; with no
     * broadcasts, get(-1) throws.
     */
    private String lastBroadcastMessage() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Constants.DISPLAY_MESSAGE_ACTION, last.getAction());
        return last.getStringExtra(Constants.EXTRA_MESSAGE);
    }

    /**
     * NO_WRAP keeps the encoding on one line with no trailing newline.
     */
    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void registrationIsStoredSentToTheServerAndDroppedOnUnregistration() throws Exception {
        // Launching MainActivity here starts GCMIntentService with a registration intent, and
        // handling that intent stores the id under "regId".
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        handle(registration);
        String regId = registration.getStringExtra("registration_id");
        assertEquals(regId, app.getSharedPreferences(Constants.PREFS_REGISTRATION_ID, 0).getString("regId", ""));

        // After storing the id, the service starts RegisterService with the id in its "regId"
        // extra.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(RegisterService.class.getName(), register.getComponent().getClassName());
        assertEquals(regId, register.getStringExtra("regId"));
        // startCommand(0, 1) passes flags 0 and start id 1. The upload finishes in the background,
        // hence the wait that follows.
        Robolectric.buildService(RegisterService.class, register).create().startCommand(0, 1);
        waitForServerToKnow(regId);

        // An "unregistered" extra removes the id from the server before handleIntent returns,
        // which is why no wait follows, and it broadcasts the notice.
        handle(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", regId));
        assertFalse(registrations().contains(regId));
        assertEquals("Your device is no longer registered for push messages.", lastBroadcastMessage());

        // A registered device does not register again.
        Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService returns null for an empty queue, so this launch started neither
        // service.
        assertEquals(null, shadowOf(app).getNextStartedService());

        // A new id reaches the server and replaces the stored one.
        Robolectric.buildService(RegisterService.class, new Intent(app, RegisterService.class).putExtra("regId", "fresh-id"))
                .create().startCommand(0, 2);
        waitForServerToKnow("fresh-id");
        // The stored id is replaced asynchronously, so it is polled as well.
        waitFor("the stored id", () -> "fresh-id".equals(
                app.getSharedPreferences(Constants.PREFS_REGISTRATION_ID, 0).getString("regId", "")));
    }

    @Test
    public void deletedMessagesAndErrorsAreBroadcast() {
        // A deleted_messages receive reports the total_deleted count in its broadcast text.
        handle(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertEquals("The server deleted 3 pending messages.", lastBroadcastMessage());
        // Errors are broadcast with their code. SERVICE_NOT_AVAILABLE gets the "retrying" wording,
        // while ACCOUNT_MISSING does not.
        handle(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
        assertEquals("Push registration error: ACCOUNT_MISSING", lastBroadcastMessage());
        handle(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("Push registration error, retrying: SERVICE_NOT_AVAILABLE", lastBroadcastMessage());
    }

    @Test
    public void aPushedPostIsNotifiedAndOpensThroughMainActivityWithLoadMore() {
        // nt "1" marks a post. The title and payload arrive Base64-encoded, and the images come as
        // a comma-separated list that becomes the two pager pages asserted below.
        handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("nt", "1").putExtra("id", "1004")
                .putExtra("title", b64("Storage: Flash Arrays Go Mainstream")).putExtra("date", "15 Dec 2026")
                .putExtra("payload", b64("<p>The opening lines.</p>")).putExtra("length", "1")
                .putExtra("post_url", "http://magazine.example/storage-flash")
                .putExtra("images", "http://magazine.example/images/a.png,http://magazine.example/images/b.png"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent of the first posted notification is what a tap would send; it targets
        // MainActivity and carries the post id.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("1004", tapped.getStringExtra("id"));

        // MainActivity started with this intent forwards to DetailedPostPush, which shows the
        // decoded title and loads the decoded payload as page data.
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailedPostPush.class.getName(), opened.getComponent().getClassName());
        DetailedPostPush post = Robolectric.buildActivity(DetailedPostPush.class, opened).setup().get();
        assertEquals("Storage: Flash Arrays Go Mainstream", ((TextView) post.findViewById(R.id.textView_heading)).getText().toString());
        WebView content = (WebView) post.findViewById(R.id.textView_post_description);
        assertEquals("<p>The opening lines.</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
        assertEquals(2, ((ViewPager) post.findViewById(R.id.pager)).getAdapter().getCount());

        // A failed load keeps the opening lines and "load more".
        String port = System.getProperty("http.proxyPort");
        // Pointing the proxy port at 1 makes the load fail. The finally block restores the
        // previous value so the next click reaches the stub.
        System.setProperty("http.proxyPort", "1");
        try {
            post.mLoadMore.performClick();
            // The progress bar going away marks the end of the failed load.
            waitFor("the failed load", () -> post.mProgressBar.getVisibility() == View.GONE);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("The post could not be loaded.", ShadowToast.getTextOfLatestToast());
        assertEquals("<p>The opening lines.</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, post.mLoadMore.getVisibility());

        // The retry loads the whole post and hides "load more". The loaded HTML includes the title
        // but no img tags.
        post.mLoadMore.performClick();
        waitFor("the whole post", () -> post.mLoadMore.getVisibility() == View.GONE);
        String whole = shadowOf(content).getLastLoadDataWithBaseURL().data;
        assertTrue(whole.contains("Storage: Flash Arrays Go Mainstream"));
        assertFalse(whole.contains("<img"));

        // Sharing sends the title, the post URL and a fixed line, joined by newlines.
        shadowOf(post).clickMenuItem(R.id.share);
        assertEquals("Storage: Flash Arrays Go Mainstream\nhttp://magazine.example/storage-flash\nShared using eGov Magazine App.",
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPushedBirthdayOpensTheBirthdayScreen() {
        // nt "2" marks a birthday, and MainActivity passes the name on to BirthdayActivity.
        Intent tapped = new Intent(app, MainActivity.class).putExtra("nt", "2").putExtra("name", "Asha Verma");
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BirthdayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Asha Verma", opened.getStringExtra("name"));
    }
}
