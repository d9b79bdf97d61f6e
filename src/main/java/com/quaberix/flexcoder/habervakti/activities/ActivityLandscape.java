/*
 * Landscape entry activity chosen by ActivityStarter for tablets: it fills the shared static
 * configuration and hands the rest to DynamicActivity, with the tablet background.
 */
package com.quaberix.flexcoder.habervakti.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.gcm.AppConfig;
import com.quaberix.flexcoder2.loader.AppConstants;

public class ActivityLandscape extends DynamicActivity {

	@Override
	protected final Drawable getBackgroundDrawable() {
		return getResources().getDrawable(R.drawable.background_tablet);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the values are already set when
		// DynamicActivity.onCreate runs.
		AppConfig.senderId = "YOUR_GCM_SENDER_ID";
		AppConfig.displayMessageAction = "com.example.flexcoder2.DISPLAY_MESSAGE";
		AppConfig.deviceType = "Phone";
		AppConfig.debugEnabled = false;
		AppConfig.environment = "pr";
		AppConstants.version = "2.2";
		
		super.onCreate(savedInstanceState);
	}
}
