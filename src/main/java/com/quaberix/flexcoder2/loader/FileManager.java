package com.quaberix.flexcoder2.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A key/value store that survives a restart: one UTF-8 file a key in the app's files dir
 * (folder "store").
 */
public final class FileManager {

	public static FileManager instance;

	private final File folder;

	public FileManager(Context context) {
		folder = new File(context.getFilesDir(), "store");
		folder.mkdirs();
		instance = this;
	}

	public final void put(String key, String value) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(folder, key));
		out.write(value.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * The stored String, or null when nothing is stored under key.
	 */
	public final Object get(String key) throws IOException {
		File file = new File(folder, key);
		if (!file.exists())
			return null;
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		int n = 0;
		while (n < buffer.length)
			n += in.read(buffer, n, buffer.length - n);
		in.close();
		return new String(buffer, "UTF-8");
	}
}
