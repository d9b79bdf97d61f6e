package com.quaberix.flexcoder2.loader;

/**
 * Created with the other managers (DynamicActivity.initManagers); the app's caches live in the
 * image cache, FileManager and the data sources, so it holds nothing itself.
 */
public final class CacheManager {

	public CacheManager() {
	}
}
