// Stand-in for the Google Maps API v1 add-on's Overlay (com.google.android.maps).
package com.google.android.maps;

/**
 * Something kept in a MapView's overlay list.
 */
public abstract class Overlay {
}
