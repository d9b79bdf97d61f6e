/*
 * Picks the landscape or portrait activity from the device type setting and the screen size,
 * forwards the launching intent's extras to it, and finishes itself so it leaves no entry in the
 * back stack.
 */
package com.quaberix.flexcoder.habervakti.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quaberix.flexcoder2.gcm.AppConfig;

// starts an activity by the environment of the device
public class ActivityStarter extends Activity {
	
	/**
	 * Set to the last created instance until that activity is destroyed.
	 */
	public static ActivityStarter	current;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		current = this;
		
		// Large and extra-large screen layouts count as tablets.
		boolean 		isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		// Only "Universal" keeps the screen-based result; "Tablet" forces landscape and any other
		// value forces portrait.
		if (AppConfig.deviceType
				.compareTo("Universal") == 0) {
			// universal builds decide by the screen size
		} else if (AppConfig.deviceType
				.compareTo("Tablet") == 0) {
			isTablet = true;
		} else
			isTablet = false;
		if (isTablet) {
			Intent i = new Intent(this, ActivityLandscape.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        try {
	        	// Any exception while copying the extras is ignored, so the target still starts,
	        	// just without them.
	        	i.putExtras(getIntent().getExtras());
	        } catch(Exception ex) { }
		    startActivity(i);
	        finish();
		} else {
			Intent i = new Intent(this, ActivityPortraid.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        try {
	        	i.putExtras(getIntent().getExtras());
	        } catch(Exception ex) { }
		    startActivity(i);
	        finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if no newer instance has replaced it meanwhile.
		if (current == this)
			current = null;
	}
}
