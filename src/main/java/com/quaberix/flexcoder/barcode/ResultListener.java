/*
 * Receives the text of each QR code decoded from the camera preview.
 */
package com.quaberix.flexcoder.barcode;

public interface ResultListener {
	
	public void onResult(String result);

}
