package com.quaberix.flexcoder2.loader;

import com.quaberix.flexcoder2.data.DataSource;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The data sources of the definition, found by id. DATASOURCES holds
 * &lt;DATASOURCE Id="1" Name=".." Distinct=".." OrderValue=".." OrderType=".."&gt; nodes read by
 * DataSource.readXml; their TABLE must be loaded before them.
 */
public final class DataSources {

	private static Vector sources = new Vector();

	public DataSources() {
		sources = new Vector();
	}

	/**
	 * A source with the id of an earlier one replaces it. Each source builds its result, so its
	 * current record is set.
	 */
	public static void loadDataSources(Node node) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeName().compareTo("DATASOURCE") == 0) {
				Node label = n.getAttributes().getNamedItem("Name");
				DataSource source = new DataSource(Integer.parseInt(n.getAttributes().getNamedItem("Id").getNodeValue()),
						label != null ? label.getNodeValue() : null);
				source.readXml(n);
				sources.remove(find(source.sourceId));
				sources.add(source);
				if (source.getTable() != null)
					source.buildResult();
			}
		}
	}

	public static DataSource find(int id) {
		for (int i = 0; i < sources.size(); i++) {
			DataSource source = (DataSource) sources.elementAt(i);
			if (source.sourceId == id)
				return source;
		}
		return null;
	}
}
