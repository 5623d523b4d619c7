/*
 * Robolectric tests that follow the app's start-up path. The splash screen hands off to
 * MainActivity, whose action-bar tabs and ViewPager pages must stay in step. MainActivity
 * schedules a daily alarm whose receiver posts a notification that opens the splash again. The
 * application gives out one analytics tracker per name, and MainActivity's first screen view is
 * recorded on that tracker.
 */
package com.daldelio.egovmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.daldelio.egovmagazine.main.GoogleAnalyticsApp;
import com.daldelio.egovmagazine.main.GoogleAnalyticsApp.TrackerName;
import com.daldelio.egovmagazine.main.MainActivity;
import com.daldelio.egovmagazine.main.Splash;
import com.daldelio.egovmagazine.services.AlarmReceiver;
import com.google.android.gms.analytics.Tracker;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The start, the daily reminder, and screen tracking. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivityWhoseTabsAndPagesFollowEachOther() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Moves the main looper's clock on by two seconds so the splash's delayed start of
        // MainActivity can run; with too short a wait, getNextStartedActivity could return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building MainActivity from the captured intent starts it just as the splash would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ActionBar actionBar = main.getSupportActionBar();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(12, actionBar.getTabCount());
        assertEquals(12, pager.getAdapter().getCount());
        // Order matters: entry i must be the text of tab i, and the pager must also have one page
        // per entry.
        String[] titles = {"Top Stories", "Corporate IT", "Storage", "Power & Energy", "Governance",
                "Information Security", "Policy", "Technology", "Transportation", "Telecommunication",
                "Daldelio TV", "Initiatives"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], actionBar.getTabAt(i).getText());
        }
        System.out.println("MainActivity shows " + actionBar.getTabCount() + " tabs, on \"" + actionBar.getSelectedTab().getText() + "\"");
        // Checks the link in both directions: selecting tab 5 must move the pager to page 5, and
        // moving the pager to page 3 must select tab 3.
        actionBar.getTabAt(5).select();
        assertEquals(5, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, actionBar.getSelectedNavigationIndex());
    }

    @Test
    public void mainActivitySetsTheDailyReminderWhichOpensSplash() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // MainActivity's setup() is expected to schedule exactly this repeating alarm, which the
        // shadow records without firing.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Unwraps the alarm's PendingIntent into the broadcast intent it would deliver.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

        // Calls the receiver directly with that intent, as a fired alarm would, and then reads the
        // first notification it posted.
        new AlarmReceiver().onReceive(main, broadcast);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void oneTrackerPerNameAndScreensSendTheirNames() {
        GoogleAnalyticsApp app = (GoogleAnalyticsApp) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker(TrackerName.APP_TRACKER);
        // The same name must return the same instance on each call, and a different name must
        // return a different instance.
        assertSame(tracker, app.getTracker(TrackerName.APP_TRACKER));
        assertNotSame(tracker, app.getTracker(TrackerName.GLOBAL_TRACKER));
        assertEquals("UA-XXXXXXXX-2", app.getTracker(TrackerName.GLOBAL_TRACKER).trackingId);
        assertEquals("UA-XXXXXXXX-3", app.getTracker(TrackerName.ECOMMERCE_TRACKER).trackingId);

        // Setting up MainActivity should send a screen view on the app tracker. The tracker stub
        // stores each hit in sentHits, with the screen name under "&cd" and the hit type under
        // "&t".
        Robolectric.buildActivity(MainActivity.class).setup();
        Map<String, String> hit = tracker.sentHits.get(0);
        assertEquals("TopStories", hit.get("&cd"));
        assertEquals("screenview", hit.get("&t"));
    }
}
