package com.quaberix.flexcoder2.activities;

import android.os.Bundle;

import com.quaberix.flexcoder2.loader.XmlLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates the managers and loads the application definition off the UI thread: a saved newer
 * update, or else the app.xml bundled beside system.dat. Then the start intent's extras are handed
 * on as a background bundle.
 */
final class ManagerThread extends Thread {
	final DynamicActivity activity;

	ManagerThread(final DynamicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.initManagers();
		new XmlLoader();
		if (!XmlLoader.instance.loadUpdate()) {
			try {
				InputStream input = activity.getAssets().open(DynamicActivity.layoutFolder
						+ "resources" + DynamicActivity.deviceType + "/app.xml");
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = input.read(buffer)) != -1) {
					text.write(buffer, 0, count);
				}
				input.close();
				XmlLoader.instance.loadXml(text.toString("UTF-8"), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Bundle extras = activity.getIntent().getExtras();
		if (extras != null) {
			DynamicActivity.notifyBundleReceived(extras, false);
		}
	}
}
