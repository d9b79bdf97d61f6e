/*
 * Describes a query over one loaded DataSet. readXml picks the table through TableLoader and reads
 * the filters, join filters, virtual columns, distinct and ordering options. buildResult runs
 * filter, optional join and refilter, virtual columns, distinct and ordering, then caches the
 * result. The cache is reused while the table's updateTime is not newer than loadTime and every
 * filter and virtual column value still matches the snapshot taken after the last build. getRow,
 * findRow, asText and getRowCount all go through buildResult, which needs table to have been set
 * by readXml.
 */
package com.quaberix.flexcoder2.data;

import android.util.Log;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.ItemList;
import com.quaberix.flexcoder2.items.ParamItem;
import com.quaberix.flexcoder2.loader.HttpManager;
import com.quaberix.flexcoder2.loader.TableLoader;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A data source record
 */


public final class DataSource {

	private DataSet table;

	private JoinFilters joinFilters;
	private Filters filters;
	private VirtualColumns virtualColumns;

	/**
	 * previously generated dataset
	 * will be sent directly, if the source table has not been updated where the filter conditions have not been modified.
	 */
	private DataSet cachedResult;
	/**
	 * Text of each filter column's data at the last build, in the same order as
	 * filters.getItems(); isCacheValid compares against it.
	 */
	private String[] filterValues;
	/**
	 * Text of each virtual column's value at the last build, in the same order as
	 * virtualColumns.getItems().
	 */
	private String[] columnValues;

	/**
	 * An empty string skips the distinct step; any other value is passed to DataSet.distinct.
	 */
	private String distinct = "";

	/**
	 * An empty string leaves the result unsorted; orderType is used only when this is set.
	 */
	private String orderValue = "";
	private String orderType = DataSource.sortAsc;
	public static String sortDesc = "Desc";
	public static String sortAsc = "Asc";

	/**
	 * Largest allowed age of table.updateTime, in the units of Clock.currentTime(), before
	 * isExpired reports true. A TABLE node's ExpireTime attribute replaces it.
	 */
	private long expireTime = 1000;
	/** time the cached result was built */
	private long loadTime = 0;

	private String label;
	public int sourceId;

	/** the record at the cursor: the first row of each new result until an item moves it */
	public DataRecord current;

	public DataSource(int id, String label) {
		// An id of -1 means the id is taken from HttpManager under SOURCE_ID_KEY instead.
		if (id == -1) {
			id = HttpManager.instance.get(HttpManager.SOURCE_ID_KEY);
		}

		this.sourceId = id;
		this.label = label;
	}

	private boolean isCacheValid() {

		if (cachedResult == null)
			return false;

		// A table refreshed after the last build makes the cache stale, and a null table always
		// counts as stale.
		if (table == null || table.updateTime > loadTime) {
			return false;
		}

		// Any exception while comparing counts as a stale cache. Examples are a null snapshot
		// array, an index past the end of the snapshot when items were added, or a null value.
		try {
			if (filters != null) {
				Vector items = filters.getItems();
				for (int i = 0; i < items.size(); i++) {
					Column col = (Column) items.elementAt(i);
					String value = col.getData().asString();
					// Example: if a filter was built with the value "5" and its column data now
					// reads "6", the result is rebuilt.
					if (filterValues[i].compareTo(value) != 0) {
						return false;
					}

				}
			}

			if (virtualColumns != null) {
				Vector items = virtualColumns.getItems();
				for (int i = 0; i < items.size(); i++) {
					VirtualColumn col = (VirtualColumn) items.elementAt(i);
					String value = col.getValue().asString();
					if (columnValues[i].compareTo(value) != 0) {
						return false;
					}
				}
			}
		} catch (Exception nx) {
			return false;
		}

		return true;
	}

	public final DataSet getTable() {
		return table;
	}
	

	/**
	 * The index is into the filtered, joined and sorted result, not the raw table.
	 */
	public final DataRecord getRow(int index) {
		return buildResult().getRecord(index);
	}

	public final DataRecord findRow(String condition) {

		// expects Column=Value

		String[] parts = condition.split("=");
		// Only a condition with exactly one '=' and text on both sides gets past this check.
		// "Code=12" is searched, while "Code", "Code=" and "a=b=c" all return null.
		if (parts != null && parts.length == 2) {

			DataSet set = this.buildResult();

			Vector records = set.getRecords();

			if (records != null) {
				for (int i = 0; i < records.size(); i++) {
					DataRecord r = (DataRecord) records.elementAt(i);
					if (r != null) {
						String value = r.getValue(parts[0]);
						// The first matching row in result order is returned.
						if (DataRecord.matches(value, "=", parts[1])) {
							return r;
						}
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Writes an OBJ element that carries the table id and one child per ParamItem of the table's
	 * item list. Nothing is written when the table or its item list is null.
	 */
	public final void writeXml(Document d, Element pe) {
		if (table != null && table.items != null) {
			ItemList itemList = table.items;
			int tableId = table.getId();

			Element e = d.createElement("OBJ");

			e.setAttribute("WSTableId", new StringBuilder().append(tableId)
					.toString());

			// A null parent makes OBJ the document root.
			if (pe == null) {
				d.appendChild(e);
			} else {
				pe.appendChild(e);
			}

			if (itemList.items != null && itemList.items.size() > 0) {
				for (int i = 0; i < itemList.items.size(); i++) {
					ParamItem item = (ParamItem) itemList.items.elementAt(i);
					item.toXml(d, e);
				}
			}
		}
	}

	public final void readXml(Node node) {

		// Attributes that are left out keep their defaults: no distinct step, no ordering and
		// ascending order.
		if (node.getAttributes().getNamedItem("Distinct") != null) {
			distinct = node.getAttributes().getNamedItem("Distinct")
					.getNodeValue();
		}
		if (node.getAttributes().getNamedItem("OrderValue") != null) {
			orderValue = node.getAttributes().getNamedItem("OrderValue")
					.getNodeValue();
		}
		if (node.getAttributes().getNamedItem("OrderType") != null) {
			orderType = node.getAttributes().getNamedItem("OrderType")
					.getNodeValue();
		}

		NodeList nodeList = node.getChildNodes();

		// For each kind of child node, a later node replaces what an earlier one set.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node currentNode = nodeList.item(i);
			if (currentNode.getNodeName().compareTo("TABLE") == 0) {
				// Id and ExpireTime must be integers; a bad value throws NumberFormatException out
				// of readXml.
				int tabId = Integer.parseInt(currentNode.getAttributes()
						.getNamedItem("Id").getNodeValue());

				if (currentNode.getAttributes().getNamedItem("ExpireTime") != null) {
					expireTime = Long.parseLong(currentNode.getAttributes()
							.getNamedItem("ExpireTime").getNodeValue());
				}

				table = TableLoader.instance.findTable(tabId);

			} else if (currentNode.getNodeName().compareTo("FILTERS") == 0) {
				int index = Integer.parseInt(currentNode.getAttributes()
						.getNamedItem("Id").getNodeValue());

				Filters f = new Filters(index);
				f.readXml(currentNode);
				filters = f;
			} else if (currentNode.getNodeName().compareTo("JOINFILTERS") == 0) {
				int index = Integer.parseInt(currentNode.getAttributes()
						.getNamedItem("Id").getNodeValue());
				JoinFilters jf = new JoinFilters(index);
				NodeList joinNodes = currentNode.getChildNodes();

				for (int f = 0; f < joinNodes.getLength(); f++) {
					Node currentItem = joinNodes.item(f);
					if (currentItem.getNodeName().compareTo("JOINFILTERITEM") == 0) {
						JoinFilter jfi = new JoinFilter();
						jfi.readXml(currentItem);
						jf.addItem(jfi);
					}
				}
				this.joinFilters = jf;
			} else if (currentNode.getNodeName().compareTo(
					"XML_VIRTUALCOLUMNS") == 0) {

				VirtualColumns vcs = new VirtualColumns();

				NodeList columnNodes = currentNode.getChildNodes();

				for (int m = 0; m < columnNodes.getLength(); m++) {
					Node vc = columnNodes.item(m);
					if (vc.getNodeName()
							.compareTo("XML_VIRTUALCOLUMNITEM") == 0) {
						VirtualColumn col = new VirtualColumn();
						col.readXml(vc);
						vcs.addItem(col);
					}
				}

				this.virtualColumns = vcs;

			}

		}

	}

	public final DataSet buildResult() {

		if (!isCacheValid()) {

			long start = DynamicActivity.getCurrentTime();

			// The source filters run before the join and again on the joined set.
			if (joinFilters != null && joinFilters.getCount() > 0) {
				cachedResult = table.filter(this.filters).join(joinFilters).filter(
						this.filters);
			} else {
				cachedResult = table.filter(this.filters);
			}

			if (virtualColumns != null && virtualColumns.getCount() != 0) {
				cachedResult = cachedResult.addVirtualColumns(virtualColumns);
			}

			if (distinct != null && distinct.compareTo("") != 0) {
				cachedResult = cachedResult.distinct(this.distinct);
			}

			if (orderValue != null && orderValue.compareTo("") != 0) {
				cachedResult = cachedResult.orderBy(this.orderValue,
						this.orderType);
			}

			current = cachedResult.size() > 0 ? cachedResult.getRecord(0) : null;

			long elapsed = DynamicActivity.getCurrentTime() - start;
			// Only builds that take more than one unit of getCurrentTime are logged.
			if (elapsed > 1) {
				Log.d("thread", "action table create: " + cachedResult.describe() + " : "
						+ elapsed);
			}

			// The snapshot is taken after the build. If reading any value throws, the failure is
			// ignored and loadTime keeps its old value.
			try {

				if (this.filters != null) {

					Vector items = filters.getItems();
					filterValues = new String[items.size()];
					for (int i = 0; i < items.size(); i++) {
						Column col = (Column) items.elementAt(i);
						filterValues[i] = col.getData().asString();
					}

				}

				if (virtualColumns != null) {
					Vector items = virtualColumns.getItems();
					columnValues = new String[items.size()];
					for (int i = 0; i < items.size(); i++) {
						VirtualColumn col = (VirtualColumn) items.elementAt(i);
						columnValues[i] = col.getValue().asString();
					}
				}

				// loadTime is stamped after the snapshot, so the next isCacheValid compares
				// table.updateTime against the end of this build.
				loadTime = DynamicActivity.getCurrentTime();

			} catch (Exception e) {
			}
		}

		return cachedResult;
	}

	public final String asText() {
		return buildResult().toText(true);
	}

	public final int getRowCount() {
		return buildResult().size();
	}

	/**
	 * Clears the DataSet that readXml looked up, not cachedResult.
	 */
	public final void invalidate() {
		if (table != null) {
			table.clear();
		}
	}

	public final boolean isTableFlagged() {
		boolean flagged = false;
		// A null table throws NullPointerException here, which is caught, so the method returns
		// false.
		try {
			flagged = table.flagged;
		} catch (Exception ex) {
		}
		return flagged;
	}

	/**
	 * A source with no table always counts as expired. Example: with expireTime 1000, a table last
	 * updated 1500 units ago is expired.
	 */
	public final boolean isExpired() {
		if (table == null)
			return true;
		else
			return Clock.currentTime() - table.updateTime > expireTime;
	}

	public final String toString() {
		// Falls back to the source id when no label was given.
		return label == null ? ("DataSource - " + sourceId) : label;
	}
}
