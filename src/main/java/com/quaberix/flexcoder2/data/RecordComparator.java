/*
 * Sorts records by one column. It compares the two records' values in that column with
 * DataRecord.compare, and negates the result when descending is set.
 */
package com.quaberix.flexcoder2.data;

import java.util.Comparator;

/**
 * Orders records by one column for DataSet.orderBy.
 */
final class RecordComparator implements Comparator {
	private final String column;
	private final boolean descending;

	RecordComparator(String column, boolean descending) {
		this.column = column;
		this.descending = descending;
	}

	public final int compare(Object a, Object b) {
		int c = DataRecord.compare(((DataRecord) a).getValue(column), ((DataRecord) b).getValue(column));
		return descending ? -c : c;
	}
}
