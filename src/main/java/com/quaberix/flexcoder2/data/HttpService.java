/*
 * Sends GET and POST requests through RequestClient after lightly percent-encoding the URL.
 * Replies come back through GetCallback and PostCallback into processData, which stores the
 * decoded text with AppConstants and reports "Ok" to the caller. POST bodies start with an 8-digit
 * length, and both callbacks skip the first 8 bytes of a reply. Requests use
 * DynamicActivity.instance as their context, and cancel uses the same context to stop them.
 */
package com.quaberix.flexcoder2.data;

import android.util.Log;

import com.quaberix.flexcoder.net.RequestClient;
import com.quaberix.flexcoder.net.StreamEntity;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callback.ResultCallback;
import com.quaberix.flexcoder2.loader.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Gives access to the web services
 */


public final class HttpService {

	public static HttpService getInstance() {

		if (instance == null) {
			return new HttpService();
		}
		return instance;
	}

	public static HttpService instance = null;

	private HttpService() {

	}

	protected static void reportError(Exception e, final ResultCallback handler) {

		// With a null handler the error is dropped without notice.
		if (handler != null) {
			handler.onError(e, false);
		}
	}

	/**
	 * Maps caret escapes to Turkish letters and numeric entities to punctuation. "&#65279;" is
	 * dropped. "^^" is handled first, so "^^C" becomes "'C", not "^Ç".
	 */
	public static String decodeText(String s) {

		return s.replace("^^", "'").replace("^C", "Ç").replace("^O", "Ö")
				.replace("^S", "Ş").replace("^I", "İ").replace("^G", "Ğ")
				.replace("^U", "Ü").replace("^c", "ç").replace("^o", "ö")
				.replace("^s", "ş").replace("^i", "ı").replace("^g", "ğ")
				.replace("^u", "ü").replace("&#8211;", "–")
				.replace("&#8212;", "—").replace("&#8216;", "‘")
				.replace("&#8217;", "’").replace("&#8218;", "‚")
				.replace("&#8220;", "“").replace("&#8221;", "”")
				.replace("&#8226;", "•").replace("&#8230;", "…")
				.replace("&#8240;", "‰").replace("&#8364;", "€")
				.replace("&#8482;", "™").replace("&#65279;", "");
	}

	/**
	 * handler must not be null. It receives only the fixed bytes "Ok", not the text itself; the
	 * text goes to AppConstants.storeData.
	 */
	public static void processData(String text, final ResultCallback handler) {

		System.out.println("Data : " + text.length());

		AppConstants.instance.storeData(text);

		handler.onResult("Ok".getBytes());
	}

	/**
	 * Trims the URL, then encodes only spaces, line feeds and carriage returns. Example: "a b\nc"
	 * becomes "a%20b%0Ac".
	 */
	private static String encodeUrl(String url) {

		String s = url.trim();

		for (int i = 0; i < s.length(); i++) {
			String replace = null;
			if (s.charAt(i) == ' ') {
				replace = "%20";
			} else if (s.charAt(i) == '\n') {
				replace = "%0A";
			} else if (s.charAt(i) == '\r') {
				replace = "%0D";
			}
			if (replace != null) {
				// The replacement makes the string longer. The loop keeps walking the new string,
				// and the inserted '%' and digits match none of the cases, so they are passed
				// over.
				s = s.substring(0, i) + replace + s.substring(i + 1);
			}
		}

		return s;
	}

	/**
	 * Logs a fixed slice of the text. Any exception, such as the one a shorter text throws, is
	 * ignored.
	 */
	protected final void logParseError(String data) {
		try {
			String err = data.substring(73615, 74000);
			Log.i("xmlError " + getClass().getName(), "hatalı kısım : " + err);
		} catch (Exception ex) {
		}
	}

	public final void fetchUrl(String source, final ResultCallback handler) {

		Log.i("geturl " + getClass().getName(), "geturl: " + source);

		// The reply arrives later through the methods of GetCallback.
		RequestClient.get(DynamicActivity.instance, encodeUrl(source),
				new GetCallback(this, handler));
	}

	public final void postData(String _url, String _data,
			final ResultCallback handler) {
		// The bytes use the platform default charset, so the prefix counts bytes, not characters.
		// Example: a 1234-byte body gets the prefix "00001234".
		byte[] data = _data.getBytes();
		String dataLength = "";

		// the body starts with its length, zero-padded to 8 digits
		if (data != null) {
			dataLength = Integer.toString(data.length);
			while (dataLength.length() < 8) {
				dataLength = "0" + dataLength;
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {

			body.write(dataLength.getBytes());

			if (data != null) {
				body.write(data);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Log.e("samcallservice " + getClass().getName(), "post url : "
				+ encodeUrl(_url));

		RequestClient.post(DynamicActivity.instance,
				encodeUrl(_url), new StreamEntity(body),
				new PostCallback(this, handler));
	}

	/**
	 * Cancels the requests tied to DynamicActivity.instance, which is the context both fetchUrl
	 * and postData use.
	 */
	public final void cancel() {
		RequestClient.cancel(DynamicActivity.instance);
		Log.i("httpobject " + getClass().getName(), "connection canceled");
	}
}
