package com.quaberix.flexcoder2.loader;

import com.quaberix.flexcoder2.data.ObjectProperties;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The CSSLIST property groups: &lt;CSS Id="slot"&gt;&lt;PROPERTIES&gt;&lt;PROPERTY Name Value/&gt;..
 * &lt;/PROPERTIES&gt;&lt;/CSS&gt;, each read by ObjectProperties.readProperties.
 */
public final class BillingManager {

	/** property names ObjectProperties copies into its typed fields */
	public static String FIRST_ITEM = "FirstItem";
	public static String SECOND_ITEM = "SecondItem";
	public static String THIRD_SIZE = "ThirdSize";
	public static String ORIENTATION = "Orientation";
	public static String FIRST_SIZE = "FirstSize";
	public static String SECOND_SIZE = "SecondSize";

	private static Vector groups = new Vector();

	public BillingManager() {
		groups = new Vector();
	}

	/**
	 * A group with the slot of an earlier one replaces it.
	 */
	public static void loadCssList(Node node) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeName().compareTo("CSS") == 0) {
				ObjectProperties group = new ObjectProperties(Integer.parseInt(n.getAttributes().getNamedItem("Id").getNodeValue()));
				group.readProperties(n);
				groups.remove(find(group.slot));
				groups.add(group);
			}
		}
	}

	public static ObjectProperties find(int slot) {
		for (int i = 0; i < groups.size(); i++) {
			ObjectProperties group = (ObjectProperties) groups.elementAt(i);
			if (group.slot == slot)
				return group;
		}
		return null;
	}
}
