/*
 * Receives Google Cloud Messaging callbacks for the app. Incoming messages go to
 * AppConfig.handleMessage when the app's task is in front; otherwise they become a system
 * notification that reopens the app through ActivityStarter with the message extras. A
 * registration id is stored on DynamicActivity.instance and then sent on through ServerRegistrar.
 * The deleted-messages count is also shown as a notification, while the remaining callbacks only
 * log.
 */
package com.quaberix.flexcoder.habervakti.activities;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.gcm.AppConfig;
import com.quaberix.flexcoder2.gcm.ServerRegistrar;

import java.sql.Timestamp;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	
	public GCMIntentService() {
		// AppConfig.senderId is read when the service is constructed, so it gets whatever the
		// static holds at that moment; the entry activities assign it in their onCreate.
		super(AppConfig.senderId);
	}
	
	/**
	 * Builds the notification from the "message" extra, with the app name as title.
	 */
	private static void showNotification(Context context, Bundle extras) {
		long when = System.currentTimeMillis();

		String message = extras.getString("message");
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.icon, message, when);
		
		String title = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, ActivityStarter.class);
		// All extras go along so ActivityStarter can forward them to the activity it opens.
		notificationIntent.putExtras(extras);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// With request code 0 and FLAG_UPDATE_CURRENT the single pending intent is reused and
		// carries the newest extras.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.defaults |= Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_SHOW_LIGHTS;

		// The LED blinks one second on, four seconds off.
		notification.ledOnMS = 1000;
		notification.ledOffMS = 4000;

		// A fixed id of 0 means each new notification replaces the previous one.
		notificationManager.notify(0, notification);

	}
	
	// called when the device has been unregistered
	@Override
	protected final void a(Context context) {
		Log.i("GCMIntentService", "Device unregistered");
		// The device counts as registered on the server only when the stored flag is true and the
		// current time has not passed the stored expiration; a missing expiration reads as -1,
		// which any current time exceeds, so it counts as expired.
		final SharedPreferences prefs = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
		boolean registered = prefs.getBoolean("onServer", false);
		Log.v("GCMRegistrar", "Is registered on server: " + registered);
		if (registered) {
			final long expirationTime = prefs.getLong("onServerExpirationTime", -1);
			if (System.currentTimeMillis() > expirationTime) {
				Log.v("GCMRegistrar", "flag expired on: " + new Timestamp(expirationTime));
				registered = false;
			} else {
				registered = true;
			}
		}		
	

		// Both outcomes only log; nothing else changes here.
		if (!registered) {
			Log.i("GCMIntentService", "Ignoring unregister callback");
		}
	}

	@Override
	protected final void onDeletedMessages(Context context, int total) {
		Log.i("GCMIntentService", "Received deleted messages notification");
		// The count is formatted into the gcm_deleted string and shown the same way as an incoming
		// message.
		String message = getString(R.string.gcm_deleted, total);
		Bundle extras = new Bundle();
		extras.putString("message", message);
		showNotification(context, extras);
	}

	@Override
	protected final void onMessage(Context context, Intent intent) {
		Log.i("GCMIntentService", "Received message");
		String message = getString(R.string.gcm_message);
		String text = intent.getExtras().getString("message");
		String param = intent.getExtras().getString("param");
		String time = intent.getExtras().getString("time");
		String from = intent.getExtras().getString("from");
		// hand the message to the app when it is in front, otherwise post a notification
		  try {
		        // First checks whether any running task has a base activity from this package,
		        // compared case-insensitively.
		        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
		        boolean active = false;
		        for(ActivityManager.RunningTaskInfo task : taskInfo) {
		            if(context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
		            	active = true;
		        }
		        if(active) {
		      	    ActivityManager vActivityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
		    	    List< ActivityManager.RunningTaskInfo > taskInfos = vActivityManager.getRunningTasks( Integer.MAX_VALUE );
		    	    // The first entry of getRunningTasks is the most recent task, so the message
		    	    // is handled in-app only when that task belongs to this package.
		    	    active = context.getPackageName().equalsIgnoreCase( taskInfos.get( 0 ).baseActivity.getPackageName() );		        	
		        	if(active) {
		        		AppConfig.handleMessage(context, text, param);
		        	} else {
		                showNotification(context, intent.getExtras());
		        	}
		        } else {
		                showNotification(context, intent.getExtras());
		        }
		  } catch(Exception ex) { Log.e("GCMIntentService", "Message not handled", ex); }
	}

	// called when an error is received
	@Override
	public final void a(final String errorId) {
		Log.i("GCMIntentService", "Received error: " + errorId);
	}

	@Override
	protected final boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received recoverable error: " + errorId);
		// Logs, then returns whatever the base class decides about retrying.
		return super.onRecoverableError(context, errorId);
	}

	// called when the device has been registered
	@Override
	protected final void b(Context context, String registrationId) {
		Log.i("GCMIntentService", "Device registered: regId = " + registrationId);
		// The id is stored on the activity before it is sent to the server.
		DynamicActivity.instance.setRegistrationId(registrationId);
		ServerRegistrar.register(context, registrationId);
	}
}
