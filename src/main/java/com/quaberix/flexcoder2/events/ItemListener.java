package com.quaberix.flexcoder2.events;

/**
 * Receives an item's event type (an EventType constant), such as IMAGE_SELECTED.
 */
public interface ItemListener {
	void onEvent(String eventType);
}
