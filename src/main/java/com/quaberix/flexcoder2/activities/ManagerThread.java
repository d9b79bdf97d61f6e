package com.quaberix.flexcoder2.activities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app.xml bundled beside system.dat off the UI thread, then hands it to a LoadRunnable on
 * the UI thread, where the managers are created and the definition is loaded.
 */
final class ManagerThread extends Thread {
	final DynamicActivity activity;

	ManagerThread(final DynamicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		String text = null;
		try {
			InputStream input = activity.getAssets().open(DynamicActivity.layoutFolder
					+ "resources" + DynamicActivity.deviceType + "/app.xml");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			input.close();
			text = bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.runOnUiThread(new LoadRunnable(activity, text));
	}
}
