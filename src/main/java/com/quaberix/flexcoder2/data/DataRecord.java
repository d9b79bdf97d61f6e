package com.quaberix.flexcoder2.data;

import java.util.Hashtable;

/**
 * One row of a DataSet: its values by column name.
 */
public final class DataRecord {

	private final DataSet dataSet;
	private final Hashtable values = new Hashtable();

	/**
	 * Starts with the values of from, when given.
	 */
	public DataRecord(DataSet dataSet, DataRecord from) {
		this.dataSet = dataSet;
		if (from != null)
			values.putAll(from.values);
	}

	/**
	 * Null when the record has no such column.
	 */
	public String getValue(String column) {
		return (String) values.get(column);
	}

	final void setValue(String column, String value) {
		if (value != null)
			values.put(column, value);
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	/**
	 * Numbers compare as numbers ("5" = "5.0", "10" > "9"), anything else as text. Null comes
	 * first.
	 */
	static int compare(String a, String b) {
		if (a == null || b == null)
			return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/**
	 * Operators: =, !=, <, <=, >, >= (compared as in compare). A null value, a null pattern or an
	 * unknown operator never matches.
	 */
	public static boolean matches(String value, String op, String pattern) {
		if (value == null || pattern == null)
			return false;
		int c = compare(value, pattern);
		if (op.compareTo("=") == 0)
			return c == 0;
		if (op.compareTo("!=") == 0)
			return c != 0;
		if (op.compareTo("<") == 0)
			return c < 0;
		if (op.compareTo("<=") == 0)
			return c <= 0;
		if (op.compareTo(">") == 0)
			return c > 0;
		if (op.compareTo(">=") == 0)
			return c >= 0;
		return false;
	}
}
