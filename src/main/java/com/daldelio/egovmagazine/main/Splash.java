/*
 * Shows the splash layout for SPLASH_TIME, then opens MainActivity and finishes itself so Back
 * doesn't return here.
 */
package com.daldelio.egovmagazine.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.daldelio.egovmagazine.R;

/**
 * Launcher screen: shows the logo briefly, then opens MainActivity.
 */
public class Splash extends Activity {

	/**
	 * Delay in milliseconds: 2000 is two seconds.
	 */
	private static final int SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Splash.this, MainActivity.class));
				finish();
			}
		}, SPLASH_TIME);
	}
}
