package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;

import java.io.FileOutputStream;

/**
 * Takes one picture with the camera into the file named by the "url" extra. The result is
 * RESULT_OK when the JPEG was written, otherwise RESULT_CANCELED.
 */
public class ImageCaptureActivity extends Activity implements Camera.PictureCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Camera camera = Camera.open();
			camera.startPreview();
			camera.takePicture(null, null, this);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			FileOutputStream output = new FileOutputStream(getIntent().getExtras().getString("url"));
			output.write(data);
			output.close();
			setResult(RESULT_OK);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		camera.release();
		finish();
	}
}
