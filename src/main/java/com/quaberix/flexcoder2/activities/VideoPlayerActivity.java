/*
 * Full-screen activity that plays the video whose URL arrives in the "url" extra, as launched by
 * DynamicActivity.playVideo. onCreate sets the URI and registers itself for prepare and error
 * callbacks; playback starts only when onPrepared fires, which also hides the progress bar, while
 * a playback error closes the activity and shows a short fixed message.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	private VideoView videoView;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.video_player);
		videoView = (VideoView) findViewById(ViewResources.video_view);
		progressBar = (ProgressBar) findViewById(ViewResources.video_progress);
		// Without extras getExtras returns null and the next line throws.
		Bundle data = getIntent().getExtras();
		String url = data.getString("url");
		videoView.setVideoURI(Uri.parse(url));
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		Toast.makeText(this, "Video cihazınız tarafından oynatılamıyor.",
				Toast.LENGTH_SHORT).show();
		// Returning true marks the error as handled, so the player does not also call its
		// completion listener.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(View.GONE);
		videoView.start();
	}

}
