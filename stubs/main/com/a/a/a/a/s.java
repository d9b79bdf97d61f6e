// Stand-in for the image cache library's cache parameters (com.a.a.a.a).
package com.a.a.a.a;

import android.content.Context;

/**
 * Settings of an image cache: a is the memory cache size in bytes. The stand-in cache is
 * memory only, so the disk folder name is not kept.
 */
public class s {
	public int a = 5 * 1024 * 1024;

	public s(Context context, String uniqueName) {
	}
}
