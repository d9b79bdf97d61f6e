/*
 * Holds one column as a three-slot vector: slot 0 is the name, slot 1 the type and slot 2 the
 * data. readXml fills the slots from a column XML node's Name and Type attributes and its DATA
 * child, which is parsed into a DataBlock.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.items.DataBlock;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A vector based column
 */


public final class Column extends Vector {

	private int position;

	public Column(int _position) {
		position = _position;
	}

	public final String getName() {
		return (String) super.get(0);
	}
	
	public final void readXml(Node cn) {
		String name = cn.getAttributes().getNamedItem("Name").getNodeValue();
		String type = cn.getAttributes().getNamedItem("Type").getNodeValue();

		NodeList children = cn.getChildNodes();

		for (int k = 0; k < children.getLength(); k++) {

			Node child = children.item(k);

			if (child.getNodeName().compareTo("DATA") == 0) {

				DataBlock db = new DataBlock();
				db.readXml(child);
				// The vector is cleared before each fill, so it always ends with exactly three
				// slots and the last DATA child wins. With no DATA child the vector stays as it
				// was, so the getters need a DATA child to have been read.
				removeAllElements();
				super.add(name);
				super.add(type);
				super.add(db);
			}
		}
	}

	public final String getType() {
		return (String) super.get(1);
	}

	public final DataBlock getData() {
		Object data = super.get(2);
		// A String in slot 2 is wrapped in a new DataBlock on every call, so changes to the
		// returned block are not stored back.
		if (data instanceof String) {
			return new DataBlock((String) data);
		} else {
			return (DataBlock) data;
		}
	}

	public final String toString() {
		return getName();
	}
}
