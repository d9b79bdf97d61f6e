package com.quaberix.flexcoder2.items;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A WEBSERVICES child: &lt;WEBSERVICE Id="1" Name="News" Url="http://.."&gt;&lt;ACTION Id="11"/&gt;..
 * &lt;/WEBSERVICE&gt;. The ACTION children are the ids of the actions it serves.
 */
public final class WebService {

	public final int id;
	public final String name;
	public String url;
	private final Vector actionIds = new Vector();

	public WebService(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public final void loadFromXml(Node node) {
		url = node.getAttributes().getNamedItem("Url").getNodeValue();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeName().compareTo("ACTION") == 0)
				actionIds.add(Integer.valueOf(n.getAttributes().getNamedItem("Id").getNodeValue()));
		}
	}

	/**
	 * The action id when this service serves it, else null.
	 */
	public final Integer findItem(int actionId) {
		int i = actionIds.indexOf(Integer.valueOf(actionId));
		return i >= 0 ? (Integer) actionIds.elementAt(i) : null;
	}
}
