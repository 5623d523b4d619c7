/*
 * Robolectric tests drive the birthday list, one birthday screen with its sliding panel, the
 * send-wishes dialog and the login screen against a stub server through the Stub helpers. Each
 * activity is built from the intent the previous step started, read off the application's shadow
 * queue, so the steps of a test must run in order. Network loss is simulated by clearing the
 * connectivity manager's active network and restoring the saved one afterwards. Server-side
 * effects are checked through the JSON that Stub.state() returns.
 */
package com.daldelio.egovmagazine;

import static com.daldelio.egovmagazine.Stub.row;
import static com.daldelio.egovmagazine.Stub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.daldelio.egovmagazine.main.BirthdayActivity;
import com.daldelio.egovmagazine.main.BirthdayListActivity;
import com.daldelio.egovmagazine.main.Login;
import com.daldelio.egovmagazine.main.MainActivity;
import com.daldelio.egovmagazine.utils.Constants;
import com.daldelio.egovmagazine.utils.SlidingUpPanelLayout;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Birthdays, sending wishes, and the login. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call removes one intent from the shadow's queue of started activities and returns null
     * when the queue is empty, so calls must match the starts in order.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Null means no active network, which the screens report as offline; callers keep the previous
     * NetworkInfo and pass it back so later requests go out.
     */
    private void setOnline(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** Lets the panel slide: its animation steps as the window draws. */
    private static void settle(BirthdayActivity activity) {
        // 100 frames of 20 ms advance the main looper by two seconds in all, and the decor view is
        // drawn into a 480x800 bitmap after each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void theMenuListsBirthdaysAndARowOpensTheBirthdayWithItsPanel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.birthdays);
        BirthdayListActivity list = Robolectric.buildActivity(BirthdayListActivity.class, nextStarted()).setup().get();
        RecyclerView birthdays = (RecyclerView) list.findViewById(R.id.birthday_recycler_view);
        // Loading is asynchronous, so the test polls until an adapter is attached before it counts
        // rows.
        waitFor("the birthdays", () -> birthdays.getAdapter() != null);
        assertEquals(3, birthdays.getAdapter().getItemCount());
        // Row 2 shows "20 Dec" on a flat grey ColorDrawable, while row 0's status background is
        // some other drawable type.
        TextView upcoming = (TextView) row(birthdays, 2).findViewById(R.id.textView_status);
        assertEquals("20 Dec", upcoming.getText().toString());
        assertEquals(0xFFB0B0B0, ((ColorDrawable) upcoming.getBackground()).getColor());
        assertFalse(row(birthdays, 0).findViewById(R.id.textView_status).getBackground() instanceof ColorDrawable);

        // Clicking row 1 starts BirthdayActivity, and the screen built from that intent shows
        // "Name: Rahul Mehta".
        row(birthdays, 1).performClick();
        Intent opened = nextStarted();
        assertEquals(BirthdayActivity.class.getName(), opened.getComponent().getClassName());
        BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class, opened).setup().get();
        assertEquals("Name: Rahul Mehta", text(birthday, R.id.name));

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) birthday.findViewById(R.id.sliding_layout);
        // The description stays empty while the panel is collapsed and is filled once the panel
        // expands and settles.
        assertEquals("", text(birthday, R.id.description));
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(birthday);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertFalse(text(birthday, R.id.description).isEmpty());

        // The first back press only collapses the expanded panel and leaves the activity running;
        // the second one finishes it.
        birthday.onBackPressed();
        settle(birthday);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(birthday.isFinishing());
        birthday.onBackPressed();
        assertTrue(birthday.isFinishing());
    }

    @Test
    public void wishesNeedASignedInUserAndAMessageThenReachTheServer() throws Exception {
        // The screen is opened directly with the extras it reads, without going through the list.
        Intent intent = new Intent(app, BirthdayActivity.class).putExtra("name", "Asha Verma")
                .putExtra("designation", "Editor").putExtra("description", "<p>Asha edits the magazine.</p>");
        BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class, intent).setup().get();
        // With no "user_id" in the login preferences, sending wishes starts Login instead of
        // opening the dialog.
        birthday.findViewById(R.id.button_send_wishes).performClick();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());

        // commit() writes synchronously, so the next click already sees user 7.
        app.getSharedPreferences(Constants.PREFS_LOGIN_DETAILS, 0).edit().putString("user_id", "7").commit();
        birthday.findViewById(R.id.button_send_wishes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An empty message is refused with a toast, and the dialog stays open for the later
        // attempts.
        dialog.findViewById(R.id.send).performClick();
        assertEquals("Please enter a message.", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.message)).setText("Many happy returns!");
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        dialog.findViewById(R.id.send).performClick();
        assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
        setOnline(network);

        // Back online, the send runs asynchronously, and the dialog closing marks its end.
        dialog.findViewById(R.id.send).performClick();
        waitFor("the wishes to be sent", () -> !dialog.isShowing());
        assertEquals("Your wishes have been sent.", ShadowToast.getTextOfLatestToast());
        // The stub records each wish in a "wishes" array. The last entry is the one just sent and
        // carries the stored user id, the birthday name and the message.
        JSONArray wishes = Stub.state().getJSONArray("wishes");
        JSONObject wish = wishes.getJSONObject(wishes.length() - 1);
        assertEquals("7", wish.getString("user_id"));
        assertEquals("Asha Verma", wish.getString("name"));
        assertEquals("Many happy returns!", wish.getString("message"));
    }

    @Test
    public void loginChecksItsFieldsAndTheCredentialsThenKeepsTheUser() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Empty email and password fields give the fill-in message.
        login.findViewById(R.id.button_login).performClick();
        assertEquals(Constants.MESSAGE_FILL_TEXT, ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.email)).setText("reader@magazine.example");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        login.findViewById(R.id.button_login).performClick();
        assertEquals(Constants.MESSAGE_NO_INTERNET_CONNECTION, ShadowToast.getTextOfLatestToast());
        setOnline(network);

        // Wrong credentials reach the server and are refused. The activity keeps running and no
        // user id is stored.
        login.findViewById(R.id.button_login).performClick();
        waitFor("the refusal", () -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", app.getSharedPreferences(Constants.PREFS_LOGIN_DETAILS, 0).getString("user_id", ""));

        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.button_login).performClick();
        waitFor("the login", login::isFinishing);
        // Each request the stub recorded for a path ending in login.php must be marked as sent
        // over TLS.
        JSONArray requests = Stub.state().getJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("path").endsWith("login.php")) {
                assertTrue(requests.getJSONObject(i).getBoolean("tls"));
            }
        }
        // A successful login stores user id "7" and sets the static Constants.ACCOUNT_EMAIL to the
        // typed email.
        assertEquals("7", app.getSharedPreferences(Constants.PREFS_LOGIN_DETAILS, 0).getString("user_id", ""));
        assertEquals("reader@magazine.example", Constants.ACCOUNT_EMAIL);
    }
}
