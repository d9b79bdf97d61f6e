/*
 * Holds the named properties of one object, read from PROPERTY children of PROPERTIES nodes. Each
 * property is kept as a Property in a list, where a repeated name replaces the earlier entry. Some
 * names also fill their own fields: two image resources, three size strings and an orientation.
 * OwnerObjectType sets only ownerType and is not added to the list. The size getters turn the
 * stored strings into ints through DynamicActivity.parseDimension on every call.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.ImageResource;
import com.quaberix.flexcoder2.loader.BillingManager;
import com.quaberix.flexcoder2.loader.HttpManager;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * A property group
 */

public final class ObjectProperties {

	private static String sideLeft = "Left"; 
	public ImageResource firstItem;
	public ImageResource secondItem;
	
	public String firstSize = "0";
	public String secondSize = "0";
	public String thirdSize = "0";
	
	/**
	 * Defaults to "Right", so isRight is true until an ORIENTATION property sets another value.
	 */
	public String orientation = sideRight;

	public String ownerType = "ALL";
	
	private static String sideRight = "Right";

	public int slot;
	public Vector properties = new Vector();

	/**
	 * A slot of -1 reads the slot from HttpManager's OBJECT_ID_KEY. Any other value is stored
	 * under that key, so the last explicit slot becomes the one later -1 calls get.
	 */
	public ObjectProperties(int slot) {
		if (slot == -1) {
			slot = HttpManager.instance.get(HttpManager.OBJECT_ID_KEY);
		} else {
			HttpManager.instance.put(HttpManager.OBJECT_ID_KEY, slot);
		}
		this.slot = slot;
	}

	/**
	 * Linear search by exact, case-sensitive name. It returns the first match, or null when there
	 * is none.
	 */
	private Property findProperty(String name) {
		if (properties != null) {
			for (int i = 0; i < properties.size(); i++) {
				Property p = (Property) properties.elementAt(i);
				if (p.name.compareTo(name) == 0) {
					return p;
				}
			}
		}
		return null;
	}

	public final ImageResource getFirstItem() {
		// getBitmap is called only for its effect, and its result is discarded.
		if (firstItem != null)
			firstItem.getBitmap();
		return firstItem;
	}

	public final String getPropertyValue(String name) {
		Property p = findProperty(name);
		return p != null ? p.value : null;
	}

	public final void readProperties(Node node) {
		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {

			Node currentNode = nodeList.item(i);
			if (currentNode.getNodeName().compareTo("PROPERTIES") == 0) {
				NodeList propertyList = currentNode.getChildNodes();
				for (int j = 0; j < propertyList.getLength(); j++) {
					Node currentProperty = propertyList.item(j);

					if (currentProperty.getNodeName().compareTo("PROPERTY") == 0) {

						// A missing Name or Value attribute throws NullPointerException out of
						// readProperties.
						String key = currentProperty.getAttributes()
								.getNamedItem("Name").getNodeValue();

						String value = currentProperty.getAttributes()
								.getNamedItem("Value").getNodeValue();

						if (key.compareTo("OwnerObjectType") == 0) {
							ownerType = value;
						} else {

							if (properties == null) {
								properties = new Vector();
							} else {
								try {
									// When the name is new, findProperty returns null and nothing
									// is removed. The new Property is then appended, so a repeated
									// name moves to the end of the list with its latest value.
									properties.remove(findProperty(key));
								} catch (Exception ignore) {
								}
							}
							properties.add(new Property(key, value));
							if (key.compareTo(BillingManager.FIRST_ITEM) == 0) {
								if (value != null) {
									firstItem = new ImageResource(value);
								}
							} else if (key
									.compareTo(BillingManager.SECOND_ITEM) == 0) {
								if (value != null) {
									secondItem = new ImageResource(value);
								}
							} else if (key.compareTo(BillingManager.THIRD_SIZE) == 0) {
								thirdSize = value;
							} else if (key.compareTo(BillingManager.ORIENTATION) == 0) {
								orientation = value;
							} else if (key.compareTo(BillingManager.FIRST_SIZE) == 0) {
								firstSize = value;
							} else if (key.compareTo(BillingManager.SECOND_SIZE) == 0) {
								secondSize = value;
							}
						}
					}
				}
			}
		}

	}

	public final ImageResource getSecondItem() {
		if (secondItem != null)
			secondItem.getBitmap();
		return secondItem;
	}

	/**
	 * Exact, case-sensitive match against "Right"; a null orientation gives false.
	 */
	public final boolean isRight() {
		return orientation != null && orientation.compareTo(sideRight) == 0;
	}

	public final int getFirstSize() {
		return DynamicActivity.instance.parseDimension(firstSize);
	}

	public final int getSecondSize() {
		return DynamicActivity.instance.parseDimension(secondSize);
	}

	public final int getThirdSize() {
		return DynamicActivity.instance.parseDimension(thirdSize);
	}
}
