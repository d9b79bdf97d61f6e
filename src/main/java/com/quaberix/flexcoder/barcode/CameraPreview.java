/*
 * Shows the camera preview on a SurfaceView and feeds its frames to a QR decoder. When the surface
 * is created the view opens the camera, picks a preview size and focus mode, and rotates the
 * display. It then gives the real frame size and the result listener to one PreviewFrameHandler
 * before starting the preview. When the surface is destroyed it detaches that handler, stops the
 * preview and releases the camera. The listener reaches the handler only inside surfaceCreated, so
 * setResultListener must be called before the surface is created to take effect.
 */
package com.quaberix.flexcoder.barcode;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder	holder;
	private int     previewHeight = 240;
    private int     previewWidth = 320;
    /**
     * Degrees passed to setDisplayOrientation; package-visible so code in this package can change
     * it before the surface is created.
     */
    int 					displayOrientation = 90;
    private PreviewFrameHandler frameCallback;
    public static String TAG = "zying message";
	private ResultListener	resultListener;
	
    public CameraPreview(Context context) {
        super(context);
        
        setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        
        previewHeight = 240;
        previewWidth = 320;
        
        holder = getHolder();
        holder.addCallback(this);
        // Older Android versions need push buffers for a surface that shows a camera preview.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
       
        // One handler lives for the whole view and is reused each time the surface is recreated.
        frameCallback = new PreviewFrameHandler();
    }
    
    /**
     * Releases any camera this view still holds before opening the default one, and returns false
     * when Camera.open returns null or throws, for example when the camera is in use.
     */
    private boolean openCamera() {
        try {
        	if (camera != null) {
        		camera.release();
        		camera = null;
        	}
        	camera = Camera.open();
        	return (camera != null);
        } catch (Exception e) {
        	Log.e(TAG, "failed to open Camera");
        	e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Only stored here; it is passed to the frame handler in surfaceCreated.
     */
    public final void setResultListener(ResultListener resultListener) {
    	this.resultListener = resultListener;
    }
    
    @Override
    public final void		surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public final void		surfaceCreated(SurfaceHolder holder) {
    	if (openCamera()) {
            Camera.Parameters params = camera.getParameters();
    		Log.e("params.getPreviewSize()", "params.getPreviewSize() : " + params.getPreviewSize().width + " - " + params.getPreviewSize().height);
            // The width stays at previewWidth and the height keeps the camera's default aspect
            // ratio, e.g. a 640x480 default gives 320*480/640 = 240. Multiplying first keeps
            // integer division from losing precision. The size is set only when the camera lists
            // it among its supported sizes; otherwise the camera's default size stays.
            Camera.Size size = camera.new Size(previewWidth, previewWidth*params.getPreviewSize().height/params.getPreviewSize().width);
            if (params.getSupportedPreviewSizes().contains(size))
                params.setPreviewSize(size.width, size.height);
            // Continuous-video focus is requested only when the device lists it among its
            // supported modes.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
       		Log.e("params.getPreviewSize()", "Camera.Parameters.FOCUS_MODE_AUTO : " );
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            // Applied before the size is read back below, so the handler sees the size actually in
            // effect, whether the requested one or the default.
            camera.setParameters(params);

            camera.setDisplayOrientation(displayOrientation);
	    	try {
	    		camera.setPreviewDisplay(this.holder);
	    		// DecodeTask reads the NV21 buffer with these dimensions, so they must match the
	    		// frames the camera delivers.
	    		frameCallback.setWidth(camera.getParameters().getPreviewSize().width);
	    		frameCallback.setHeight(camera.getParameters().getPreviewSize().height);
	    		camera.setPreviewCallback(frameCallback);
        	    if (resultListener != null) {
        	    	frameCallback.setListener(resultListener);
        	    }
            	// Started only after the callback is attached, so the first frame already reaches
            	// the handler.
            	camera.startPreview();
            	Log.e(TAG, "camera started correctly");
	    	} catch (IOException exception) {
	    		exception.printStackTrace();
	    		Log.i(TAG, "cannot set preview display");
	    	}
    	}
    }

    @Override
    public final void		surfaceDestroyed(SurfaceHolder holder) {
	    if (this.holder.getSurface() == null || camera == null)
	      return;
	    // The callback is removed before stopping and releasing so no frame reaches the handler
	    // for a released camera; nulling the field lets the next surfaceCreated open a fresh
	    // camera.
	    camera.setPreviewCallback(null);
	    camera.stopPreview();
	    camera.release();
	    camera = null;
    }
}
