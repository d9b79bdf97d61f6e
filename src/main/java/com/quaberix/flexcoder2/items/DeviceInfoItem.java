/*
 * Answers device and app properties by name, checking the base item's properties first and only
 * then matching names such as screen size, language, platform and app identifiers. Numeric values
 * become strings by concatenation with an empty string, and names that match nothing return null.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.loader.AppConstants;

import java.util.Locale;

public final class DeviceInfoItem extends BaseItem {
	
	public DeviceInfoItem(Context context, Page parent) {
		super(context, parent, 2);
		itemType = TYPE_DEVICE;
	}
	
	@Override
	public final String getProperty(String name) 
	{
		String found = super.getProperty(name);
		if(found == null) {	
			if(name.compareTo(PROP_SCREEN_WIDTH) == 0) {
				// Reads the size held by the shared activity instance, so that instance must exist
				// before this property is queried.
				return ""+DynamicActivity.instance.screenWidth;
			} else if(name.compareTo(PROP_SCREEN_HEIGHT) == 0) {
				return ""+DynamicActivity.instance.screenHeight;
			} else if(name.compareTo(PROP_COLOR_COUNT) == 0) {
				// A fixed count, not read from the device.
				return ""+65535;
			} else if(name.compareTo(PROP_LANGUAGE) == 0) {
				// Language code of the default locale, for example "en".
				return Locale.getDefault().getLanguage();
			} else if(name.compareTo(PROP_APP_VERSION) == 0) {
				return ""+AppConstants.version;
			} else if(name.compareTo(PROP_PLATFORM) == 0) {
				return "ANDROID";
			} else if(name.compareTo(PROP_APP_ID) == 0) {
				return ""+AppConstants.appId;
			} else if(name.compareTo(PROP_PROJECT_ID) == 0) {
				return ""+AppConstants.projectId;
			} else if(name.compareTo(PROP_PROJECT_VERSION) == 0) {
				return ""+AppConstants.projectVersion;
			} else if(name.compareTo(PROP_REGISTRATION_ID) == 0) {
				return DynamicActivity.instance.getRegistrationId();
			} else if(name.compareTo(PROP_APP_NAME) == 0) {
				return AppConstants.appName;
			} else if(name.compareTo(PROP_BUILD_NUMBER) == 0) {
				return ""+AppConstants.buildNumber;
			} else if(name.compareTo(PROP_FRAMEWORK_VERSION) == 0) {
				return ""+AppConstants.frameworkVersion;
			}
			
			return null;
		} else {
			return found;
		}
	}
}
