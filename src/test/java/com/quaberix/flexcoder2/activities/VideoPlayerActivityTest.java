/*
 * Tests VideoPlayerActivity with Robolectric's ShadowVideoView: the url extra becomes the video
 * URI, the progress view hides and playback starts once the prepared listener fires, and an error
 * finishes the activity with a toast. The shadow never prepares media, so both listeners are
 * called directly with a null player.
 */
package com.quaberix.flexcoder2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	private static final String URL = "http://127.0.0.1/clip.mp4";

	private VideoPlayerActivity start() {
		// The activity reads the address from the url extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
		intent.putExtra("url", URL);
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
	}

	private static ShadowVideoView videoOf(VideoPlayerActivity activity) {
		return Shadows.shadowOf((VideoView) activity.findViewById(ViewResources.video_view));
	}

	@Test
	public void playsTheUrlOncePrepared() {
		VideoPlayerActivity activity = start();
		ShadowVideoView video = videoOf(activity);
		View progress = activity.findViewById(ViewResources.video_progress);
		assertEquals(URL, video.getVideoURIString());
		assertEquals(View.VISIBLE, progress.getVisibility());

		// Calling the listener here is how preparation is simulated; until then the progress view
		// stays visible.
		video.getOnPreparedListener().onPrepared(null);

		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void anErrorClosesThePlayerWithAToast() {
		VideoPlayerActivity activity = start();

		// Returning true tells MediaPlayer the error was handled.
		assertTrue(videoOf(activity).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));

		assertTrue(activity.isFinishing());
		assertEquals("Video cihazınız tarafından oynatılamıyor.", ShadowToast.getTextOfLatestToast());
	}
}
