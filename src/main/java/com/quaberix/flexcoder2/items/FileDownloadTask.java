package com.quaberix.flexcoder2.items;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads only urls[0] into the "quaberix" folder on external storage. The file is named after the
 * URL's last path segment.
 */
final class FileDownloadTask extends AsyncTask {
	int counter = 0;
	final DownloadItem owner;

	public FileDownloadTask(DownloadItem downloadItem) {
		owner = downloadItem;
	}

	private Void download(String[] urls) {
		InputStream inputFromServer;
		int length;
		try {
			URL url = new URL(urls[0]);
			Log.i("UI", url.toString());
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.connect();

			length = connection.getContentLength();
			
			String filePath = Environment.getExternalStorageDirectory()+
			"/quaberix/";
			File currentFolder = new File(filePath);

			currentFolder.mkdirs();

			owner.fileName = "Track";

			// The count rises before the file check, so downloads that are skipped are counted
			// too.
			DownloadItem.downloadCount++;

			// Example: ".../media/song.mp3" gives "song.mp3". A URL without a slash is used whole,
			// because -1 + 1 is 0.
			owner.fileName = urls[0].substring(urls[0].lastIndexOf("/") + 1);

			DownloadItem.localPath = filePath + owner.fileName;

			File currentFile = new File(currentFolder, owner.fileName);

			// only download when the file is not already present
			if (currentFile.length() <= 0) {
			FileOutputStream currentFileOS = new FileOutputStream(currentFile);

				inputFromServer = connection.getInputStream();
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				long total = 0;

				while ((bufferLength = inputFromServer.read(buffer)) != -1) {

					total += bufferLength;
					// Example: 512 of 2048 bytes gives 25. Without a length (-1) it stays 0.
					owner.progress = length > 0 ? (int) (total * 100 / length) : 0;
					Log.i("My Progress", Integer.toString(owner.progress));
					publishProgress(new Integer[]{owner.progress});
					currentFileOS.write(buffer, 0, bufferLength);
				}

				currentFileOS.close();
				inputFromServer.close();

				// The finished notice is posted on the UI thread in both branches, and after an
				// IOException.
				notifyFinished();
				return null;
			} else {
				notifyFinished();
			}
		} catch (IOException e) {
			e.printStackTrace();
			notifyFinished();
		}

		return null;
	}

	private void notifyFinished() {
		DynamicActivity.instance.runOnUiThread(new DownloadFinishedRunnable(this));
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The params must be a String[], passed to execute as the array itself, or this cast
		// fails.
		return download((String[]) params);
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final void onProgressUpdate(Object... values) {}
}
