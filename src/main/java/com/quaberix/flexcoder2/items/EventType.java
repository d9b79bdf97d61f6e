/*
 * Items pass these names to fireEvent: DownloadFinishedRunnable raises LOAD_END, and
 * PickImageListener forwards a pick outcome.
 */
package com.quaberix.flexcoder2.items;

/**
 * Event type names as they stand in the Type attribute of an EVENT element.
 */
public final class EventType {
	public static final String ON_CLICK = "OnClick";
	public static final String CHECKED = "Checked";
	public static final String VALUE_CHANGED = "ValueChanged";
	/**
	 * A PickImage action installs a PickImageListener on a photo capture item, which then fires
	 * one of these two.
	 */
	public static final String IMAGE_SELECTED = "ImageSelected";
	public static final String SELECTION_CANCELLED = "SelectionCancelled";
	public static final String SELECTION_CHANGED = "SelectionChanged";
	public static final String DATA_LOADED = "DataLoaded";
	public static final String ITEM_SELECTED = "ItemSelected";
	public static final String ITEM_DESELECTED = "ItemDeselected";
	public static final String ITEM_RESELECTED = "ItemReselected";
	/**
	 * The XML name is "Scroll", without the prefix the constant carries.
	 */
	public static final String ACTION_SCROLL = "Scroll";
	/**
	 * While this and LOAD_END run, the owner's page may not yet be current, so
	 * EventHandler.findItem searches it first.
	 */
	public static final String LOAD_START = "LoadStart";
	public static final String LOAD_END = "LoadEnd";
	public static final String BUNDLE_FOREGROUND = "BundleForeground";
	public static final String BUNDLE_BACKGROUND = "BundleBackground";
	public static final String BACK_PRESSED = "BackPressed";
}
