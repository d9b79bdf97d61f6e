package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.items.DataBlock;

import org.w3c.dom.Node;

/**
 * An XML_VIRTUALCOLUMNITEM, read like a Column (Name, Type, DATA). Its value is a template
 * resolved against each record ("[Title] ([Date])", see BaseItem.resolveValue).
 */
public final class VirtualColumn {

	private final Column column = new Column(0);

	public final void readXml(Node node) {
		column.readXml(node);
	}

	public final String getName() {
		return column.getName();
	}

	public final DataBlock getValue() {
		return column.getData();
	}
}
