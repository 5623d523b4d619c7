package com.daldelio.egovmagazine.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.daldelio.egovmagazine.R;
import com.daldelio.egovmagazine.adapters.TabsPagerAdapter;
import com.daldelio.egovmagazine.services.AlarmReceiver;
import com.daldelio.egovmagazine.utils.Constants;
import com.daldelio.egovmagazine.utils.Utilities;
import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;

/**
 * Home screen: one action-bar tab per page of TabsPagerAdapter. It also opens the screen of a
 * tapped push message, registers the device for push messages and sets the daily reminder.
 */
public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

	private ViewPager viewPager;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The image loader is configured once here, before any screen shows an image.
		Utilities.initializeImageLoaders(this);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Titles in the order of TabsPagerAdapter's cases.
		for (String title : getResources().getStringArray(R.array.tabs)) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		if (getSharedPreferences(Constants.PREFS_REGISTRATION_ID, MODE_PRIVATE).getString("regId", "").equals("")) {
			GCMRegistrar.register(this, Constants.SENDER_ID);
		}
		setDailyAlarm();
		openPush(getIntent());
	}

	/**
	 * A tapped notification reaches a running MainActivity here (CLEAR_TOP with SINGLE_TOP).
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openPush(intent);
	}

	/**
	 * A push message's extras open its screen: nt "1" a post, nt "2" a birthday.
	 */
	private void openPush(Intent intent) {
		String nt = intent.getStringExtra("nt");
		Class<?> screen = "1".equals(nt) ? DetailedPostPush.class : "2".equals(nt) ? BirthdayActivity.class : null;
		if (screen != null) {
			startActivity(new Intent(this, screen).putExtras(intent));
		}
	}

	/**
	 * AlarmReceiver reminds the reader once a day, at 10:00.
	 */
	private void setDailyAlarm() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		if (calendar.before(Calendar.getInstance())) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminder);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.birthdays) {
			startActivity(new Intent(this, BirthdayListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
