package com.quaberix.flexcoder2.loader;

import java.util.Hashtable;

/**
 * Id stores: named int values in one table (get/put/remove; pageStore is this manager too; a
 * missing key reads 0), the item counter, and the map from definition ids to runtime ids.
 */
public final class HttpManager {

	public static HttpManager instance;
	public static HttpManager pageStore;

	/** definition id to runtime id; ids not in it stay as they are */
	public static Hashtable idMap = new Hashtable();

	public static String itemCounter = "itemCounter";
	public static String OBJECT_ID_KEY = "objectId";
	public static String SOURCE_ID_KEY = "sourceId";
	public static String PAGE_ID_KEY = "pageId";
	public static String CURRENT_PAGE_KEY = "currentPage";

	private final Hashtable values = new Hashtable();

	public HttpManager() {
		instance = this;
		pageStore = this;
		idMap = new Hashtable();
	}

	public final int get(String key) {
		Integer v = (Integer) values.get(key);
		return v != null ? v.intValue() : 0;
	}

	public final void put(String key, int value) {
		values.put(key, Integer.valueOf(value));
	}

	public final void remove(String key) {
		values.remove(key);
	}

	/**
	 * The index after the last one set under key (not stored until put).
	 */
	public final int nextIndex(String key) {
		return get(key) + 1;
	}

	public final int getSystemId(Hashtable map, int id) {
		Integer mapped = (Integer) map.get(Integer.valueOf(id));
		return mapped != null ? mapped.intValue() : id;
	}
}
