package com.quaberix.flexcoder2.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the url into the "quaberix" folder on external storage, named after the URL's last
 * path segment. On success the file is opened with a viewer app; a failure shows the error
 * dialog. A cancel (back key) gets no result.
 */
final class DownloadTask extends AsyncTask<String, Integer, DownloadState> {
	public HttpURLConnection connection;
	private final OfficeFileDownloaderActivity activity;
	private final ProgressBar progressBar;

	DownloadTask(final OfficeFileDownloaderActivity activity, final ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	protected final DownloadState doInBackground(final String... urls) {
		activity.downloadUrl = urls[0];
		File folder = new File(Environment.getExternalStorageDirectory(), "quaberix");
		folder.mkdirs();
		OfficeFileDownloaderActivity.downloadPath = new File(folder,
				urls[0].substring(urls[0].lastIndexOf("/") + 1)).getPath();
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.connect();
			// error statuses throw here
			InputStream input = connection.getInputStream();
			int length = connection.getContentLength();
			FileOutputStream output = new FileOutputStream(OfficeFileDownloaderActivity.downloadPath);
			byte[] buffer = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
				total += count;
				// an unknown length (-1) shows no progress
				if (length > 0) {
					publishProgress((int) (total * 100 / length));
				}
			}
			output.close();
			input.close();
			return DownloadState.DOWNLOAD_SUCCESS;
		} catch (Exception e) {
			return DownloadState.DOWNLOAD_ERROR;
		}
	}

	@Override
	protected final void onProgressUpdate(final Integer... values) {
		activity.progress = values[0];
		progressBar.setProgress(activity.progress);
		((TextView) activity.findViewById(ViewResources.download_message))
				.setText("%" + activity.progress);
	}

	@Override
	protected final void onPostExecute(final DownloadState state) {
		activity.downloadState = state;
		if (state != DownloadState.DOWNLOAD_SUCCESS) {
			OfficeFileDownloaderActivity.showDownloadError(activity);
			return;
		}
		// The viewer is picked by the file extension; when no app opens it, the file stays on disk.
		File file = new File(OfficeFileDownloaderActivity.downloadPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(activity.downloadUrl)));
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
		}
		if (activity.finishOnDownload) {
			activity.finish();
		}
	}
}
