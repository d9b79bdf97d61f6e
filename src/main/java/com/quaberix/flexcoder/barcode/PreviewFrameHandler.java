/*
 * Runs QR decoding on preview frames with at most one DecodeTask thread at a time; frames arriving
 * while it runs are dropped.
 */
package com.quaberix.flexcoder.barcode;

import android.hardware.Camera;

public final class PreviewFrameHandler implements Camera.PreviewCallback {
	
	Thread thread = null;
	/**
	 * Defaults until CameraPreview sets the real preview size.
	 */
	private int width = 320;
	private int height = 240;
	private ResultListener	listener;
	private DecodeTask		decodeTask;
	
	public final void setWidth(int width) {
		this.width = width;
	}
	
	public final void setListener(ResultListener listener) {
		this.listener = listener;
	}
	
	public final void setHeight(int height) {
		this.height = height;
	}
	
	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		if (decodeTask == null) {
			decodeTask = new DecodeTask(data, width, height);
			thread = new Thread(decodeTask);
		}
		switch (thread.getState()) {
			case NEW:
				thread.start();
				break;
			case RUNNABLE:
				break;
			case TIMED_WAITING:
				break;
			case TERMINATED:
				// A finished thread is reported on the next frame, and that frame is not decoded;
				// clearing the task makes the frame after it start a fresh decode.
				if (decodeTask.isDecoded() && listener != null) {
					listener.onResult(decodeTask.result);
					decodeTask.reset();
					decodeTask = null;
			    }
				decodeTask = null;
				break;
			default:
				break;
		}
	}
}
