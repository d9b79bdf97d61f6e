/*
 * Static wrapper over android.util.Base64 that returns encoded ASCII bytes, not a String.
 */
package com.quaberix.flexcoder2.data;

import android.util.Base64;

public final class ByteEncoder {

	/**
	 * Base64 without line breaks.
	 */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
