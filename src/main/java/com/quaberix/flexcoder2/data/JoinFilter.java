/*
 * Stores one join rule as a four-slot vector: table name, column name, join table name and join
 * column name, read from a node's attributes. getJoinTable looks up the join table by name through
 * TableLoader on every call.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.loader.TableLoader;

import java.util.Vector;

import org.w3c.dom.Node;

public final class JoinFilter extends Vector {

	/**
	 * Starts with four empty strings so the getters work before readXml runs.
	 */
	public JoinFilter() {
		set("", "", "", "");
	}

	private void set(String tableName, String columnName, String joinTableName, String joinColumnName) {
		super.removeAllElements();
		super.add(tableName);
		super.add(columnName);
		super.add(joinTableName);
		super.add(joinColumnName);
	}

	public final String getTableName() {
		return (String) super.get(0);
	}

	public final void readXml(Node cn) {
		// If any attribute is missing, the exception is swallowed and the four earlier values stay
		// unchanged, because set runs only after all four reads succeed.
		try {

			String tableName = cn.getAttributes().getNamedItem("TableName")
					.getNodeValue();

			String columnName = cn.getAttributes().getNamedItem("ColumnName")
					.getNodeValue();

			String joinTableName = cn.getAttributes()
					.getNamedItem("JoinTableName").getNodeValue();

			String joinColumnName = cn.getAttributes()
					.getNamedItem("JoinColumnName").getNodeValue();

			set(tableName, columnName, joinTableName, joinColumnName);
		} catch (Exception ex) {

		}
	}

	public final String getColumnName() {
		return (String) super.get(1);
	}

	public final String getJoinColumnName() {
		return (String) super.get(3);
	}

	public final DataSet getJoinTable() {

		String name = (String) super.get(2);
		return TableLoader.instance.findTableByName(name);
	}

	public final String toString() {
		return getColumnName();
	}
}
