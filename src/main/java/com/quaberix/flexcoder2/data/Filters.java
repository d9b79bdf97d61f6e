package com.quaberix.flexcoder2.data;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The FILTERS of a data source: FILTERITEM children read as Columns (Name, Type, a DATA child
 * holding the value) with an optional Operator attribute (default "=", see DataRecord.matches).
 */
public final class Filters {

	private int index;
	private Vector items = new Vector();
	private Vector operators = new Vector();

	public Filters(int index) {
		this.index = index;
	}

	public final void readXml(Node node) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeName().compareTo("FILTERITEM") == 0) {
				Column col = new Column(items.size());
				col.readXml(n);
				Node op = n.getAttributes().getNamedItem("Operator");
				items.add(col);
				operators.add(op != null ? op.getNodeValue() : "=");
			}
		}
	}

	public final Vector getItems() {
		return items;
	}

	/**
	 * A filter on a column the record does not have is skipped, so a set can be filtered before
	 * a join adds the columns some filters name.
	 */
	final boolean accepts(DataRecord r) {
		for (int i = 0; i < items.size(); i++) {
			Column col = (Column) items.elementAt(i);
			String value = r.getValue(col.getName());
			if (value != null && !DataRecord.matches(value, (String) operators.elementAt(i), col.getData().asString()))
				return false;
		}
		return true;
	}
}
