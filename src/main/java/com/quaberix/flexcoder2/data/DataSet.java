package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.DataBlock;
import com.quaberix.flexcoder2.items.ItemList;
import com.quaberix.flexcoder2.items.ParamItem;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A table: its rows (the DataRecords of this Vector) and column names. Read from a TABLE node:
 *
 * <pre>
 * &lt;TABLE Id="1" Name="News" Url="http://.." HasMore="true"&gt;
 *   &lt;COLUMN Name="Title" Type="String"&gt;&lt;DATA Value=""/&gt;&lt;/COLUMN&gt;   (Column.readXml; DATA = default value)
 *   &lt;PARAM Id="1" Name="Category" Type="String" Value="2"/&gt;            (ParamItem.readXml, into items)
 *   &lt;ROW&gt;&lt;DATA&gt;&lt;![CDATA[Hello]]&gt;&lt;/DATA&gt;...&lt;/ROW&gt;                      (one DATA a column, in column order)
 * &lt;/TABLE&gt;
 * </pre>
 *
 * DATA holds its value as a Value attribute or as its text (DataBlock.readXml); a row with fewer
 * DATA than columns gets the column defaults. Url (optional): fetchData gets the rows from there;
 * the reply is a FLEXCODER fragment whose TABLES (or WSRESULTTABLES) hold this table without a
 * Url. HasMore="true" flags a table that has more rows on the server than it holds.
 */
public final class DataSet extends Vector {

	public String name;
	public ItemList items = new ItemList();
	public boolean flagged;
	/** time of the last change of the rows */
	public long updateTime;

	private int id;
	private Vector columns = new Vector();
	private String url;

	public DataSet(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public final int getId() {
		return id;
	}

	/**
	 * Replaces the columns, params and rows.
	 */
	public final void loadFromXml(Node node) {
		clear();
		columns.clear();
		items = new ItemList();
		Vector defaults = new Vector();
		Node attr = node.getAttributes().getNamedItem("Url");
		url = attr != null ? attr.getNodeValue() : null;
		attr = node.getAttributes().getNamedItem("HasMore");
		flagged = attr != null && attr.getNodeValue().compareTo("true") == 0;

		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeName().compareTo("COLUMN") == 0) {
				Column col = new Column(columns.size());
				col.readXml(n);
				columns.add(col.getName());
				defaults.add(col.getData().asString());
			} else if (n.getNodeName().compareTo("PARAM") == 0) {
				ParamItem param = new ParamItem();
				param.readXml(n);
				items.items.add(param);
			} else if (n.getNodeName().compareTo("ROW") == 0) {
				DataRecord r = new DataRecord(this, null);
				NodeList cells = n.getChildNodes();
				int k = 0;
				for (int j = 0; j < cells.getLength() && k < columns.size(); j++) {
					if (cells.item(j).getNodeName().compareTo("DATA") == 0) {
						DataBlock db = new DataBlock();
						db.readXml(cells.item(j));
						r.setValue((String) columns.elementAt(k), db.asString());
						k++;
					}
				}
				for (; k < columns.size(); k++)
					r.setValue((String) columns.elementAt(k), (String) defaults.elementAt(k));
				add(r);
			}
		}
		updateTime = Clock.currentTime();
	}

	public final void fetchData() {
		if (url != null && url.length() > 0)
			HttpService.getInstance().fetchUrl(url, new TableFetchCallback(this));
	}

	/**
	 * Called when new rows have arrived: the screen shows them.
	 */
	public final void notifyLoaded() {
		DynamicActivity.instance.refreshScreen();
	}

	public final DataRecord getRecord(int index) {
		return (DataRecord) elementAt(index);
	}

	public final Vector getRecords() {
		return this;
	}

	/** An empty set with this set's id, name and columns. */
	private DataSet derive() {
		DataSet set = new DataSet(id, name);
		set.columns.addAll(columns);
		return set;
	}

	/**
	 * The records that pass every filter; all of them for null filters.
	 */
	public final DataSet filter(Filters filters) {
		DataSet set = derive();
		for (int i = 0; i < size(); i++) {
			DataRecord r = getRecord(i);
			if (filters == null || filters.accepts(r))
				set.add(r);
		}
		return set;
	}

	/**
	 * Inner joins, one JoinFilter after the other: a record joins each row of the join table
	 * whose join column equals its column. The join table's values are added as
	 * "JoinTable.Column" and, where the record has no such column yet, as "Column". A missing
	 * join table gives no rows.
	 */
	public final DataSet join(JoinFilters joinFilters) {
		DataSet set = this;
		for (int i = 0; i < joinFilters.getCount(); i++)
			set = set.join(joinFilters.getItem(i));
		return set;
	}

	private DataSet join(JoinFilter jf) {
		DataSet set = derive();
		DataSet other = jf.getJoinTable();
		if (other == null)
			return set;
		for (int c = 0; c < other.columns.size(); c++) {
			String col = (String) other.columns.elementAt(c);
			set.columns.add(other.name + "." + col);
			if (!set.columns.contains(col))
				set.columns.add(col);
		}
		for (int i = 0; i < size(); i++) {
			DataRecord r = getRecord(i);
			String key = r.getValue(jf.getTableName() + "." + jf.getColumnName());
			if (key == null)
				key = r.getValue(jf.getColumnName());
			for (int j = 0; j < other.size(); j++) {
				DataRecord o = other.getRecord(j);
				if (DataRecord.matches(o.getValue(jf.getJoinColumnName()), "=", key)) {
					DataRecord n = new DataRecord(set, r);
					for (int c = 0; c < other.columns.size(); c++) {
						String col = (String) other.columns.elementAt(c);
						n.setValue(other.name + "." + col, o.getValue(col));
						if (r.getValue(col) == null)
							n.setValue(col, o.getValue(col));
					}
					set.add(n);
				}
			}
		}
		return set;
	}

	public final DataSet addVirtualColumns(VirtualColumns virtualColumns) {
		DataSet set = derive();
		Vector vcs = virtualColumns.getItems();
		for (int c = 0; c < vcs.size(); c++)
			set.columns.add(((VirtualColumn) vcs.elementAt(c)).getName());
		for (int i = 0; i < size(); i++) {
			DataRecord r = getRecord(i);
			DataRecord n = new DataRecord(set, r);
			for (int c = 0; c < vcs.size(); c++) {
				VirtualColumn vc = (VirtualColumn) vcs.elementAt(c);
				n.setValue(vc.getName(), BaseItem.resolveValue(r, vc.getValue().asString()));
			}
			set.add(n);
		}
		return set;
	}

	/**
	 * Keeps the first record of each value of the column.
	 */
	public final DataSet distinct(String column) {
		DataSet set = derive();
		Hashtable seen = new Hashtable();
		for (int i = 0; i < size(); i++) {
			String v = getRecord(i).getValue(column);
			if (v == null)
				v = "";
			if (seen.put(v, v) == null)
				set.add(getRecord(i));
		}
		return set;
	}

	/**
	 * Stable sort on the column, descending when direction is DataSource.sortDesc (any case).
	 */
	public final DataSet orderBy(String column, String direction) {
		DataSet set = derive();
		set.addAll(this);
		Collections.sort(set, new RecordComparator(column, DataSource.sortDesc.compareToIgnoreCase(direction) == 0));
		return set;
	}

	public final String describe() {
		return name + " #" + id + ": " + size() + " rows, " + columns.size() + " columns";
	}

	/**
	 * One line a record, values separated by tabs; the column names first when header is set.
	 */
	public final String toText(boolean header) {
		StringBuffer sb = new StringBuffer();
		if (header)
			appendLine(sb, null);
		for (int i = 0; i < size(); i++)
			appendLine(sb, getRecord(i));
		return sb.toString();
	}

	private void appendLine(StringBuffer sb, DataRecord r) {
		for (int c = 0; c < columns.size(); c++) {
			String col = (String) columns.elementAt(c);
			String v = r == null ? col : r.getValue(col);
			if (c > 0)
				sb.append('\t');
			sb.append(v != null ? v : "");
		}
		sb.append('\n');
	}

	/**
	 * Removes the rows; counts as a change, so data sources rebuild their results.
	 */
	public final void clear() {
		super.clear();
		updateTime = Clock.currentTime();
	}
}
