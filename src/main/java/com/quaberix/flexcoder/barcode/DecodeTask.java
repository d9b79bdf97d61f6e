/*
 * Decodes one camera preview frame as a QR code on its own thread. The NV21 bytes are compressed
 * to JPEG, decoded into a Bitmap, turned into ARGB pixels and binarized for ZXing's QRCodeReader.
 * On success the text lands in result and decoded becomes true; PreviewFrameHandler reads both
 * once the thread has terminated.
 */
package com.quaberix.flexcoder.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;

public final class DecodeTask implements Runnable {
	private boolean decoded = false;
	/**
	 * One NV21 frame of width by height pixels, which takes width*height*3/2 bytes, e.g. 320x240
	 * gives 115200.
	 */
	byte[] data;
	int width, height;
	String	result;
	public DecodeTask(byte[] _data, int _width, int _height) {
		this.data = _data;
	    this.width = _width;
	    this.height = _height;
	}
	
	final boolean isDecoded() {
		return decoded;
	}
	
	public final void reset() {
		decoded = false;
		result = null;
	}
	
	@Override
	public final void run() {
		decoded = false;
	    // convert the NV21 preview frame to JPEG so it can be decoded into a bitmap
	    ByteArrayOutputStream out = new ByteArrayOutputStream(); 
        new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 80, out);
        byte[] imageBytes = out.toByteArray();
        
	    Bitmap    bmp = null;
	     
        // A null bitmap skips decoding, leaving decoded false.
        bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

	    if (bmp != null) {
	    	QRCodeReader        reader = new QRCodeReader();
	    	
	    	// One ARGB int per pixel, e.g. 320*240 = 76800 entries.
	    	int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
	    	bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
	    	RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
				
			// Not finding a code, a failed checksum and a bad format all leave decoded false, so
			// the frame counts as not decoded.
			try {
				result = reader.decode(binaryBitmap).getText();
				decoded = true;
			} catch (NotFoundException e) {
			      e.printStackTrace();
			} catch (ChecksumException e) {
			      e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			}
	    }
	}
}
