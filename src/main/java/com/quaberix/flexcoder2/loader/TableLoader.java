/*
 * Keeps a process-wide list of DataSet tables, built from a TABLES node whose child groups each
 * hold table nodes. Tables from a WSRESULTTABLES group are web service results: the current page
 * is refreshed for them and they are stamped and notified. Tables from any other group fetch their
 * own data.
 */
package com.quaberix.flexcoder2.loader;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.Clock;
import com.quaberix.flexcoder2.data.DataSet;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TableLoader {
	
	public static TableLoader instance;
	/**
	 * Static, so every TableLoader shares the same tables and the lookups work without an
	 * instance.
	 */
	static private Vector tables = new Vector();
	
	public TableLoader(){
		instance = this;
	}
	
	public static DataSet findTable(int id){
		DataSet table;
		
		for(int i = 0; i < tables.size(); i++){
			table = (DataSet)tables.elementAt(i);
			if(table.getId() == id)
				return table;
		}
		return null;
	}
	
	/**
	 * Returns the first table whose name matches exactly.
	 */
	public static DataSet findTableByName(String name){
		DataSet table;
		
		for(int i = 0; i < tables.size(); i++){
			table = (DataSet)tables.elementAt(i);
			if(table.name.compareTo(name) == 0)
				return table;
		}
		return null;
	}
	
	public static void loadTables(Node tableNode){
		
		NodeList tablesNodeList = tableNode.getChildNodes();

		for(int i = 0; i < tablesNodeList.getLength(); i++){
			Node childNode = tablesNodeList.item(i);
			
			if (childNode.getNodeName().compareTo("WSRESULTTABLES") == 0) { // for ws result
				parseTables(childNode, true);
			}else {
				parseTables(childNode, false);
			}
			
		}
	}
	
	private static void parseTables(Node tableNode, boolean isForWs){
		NodeList tablesNodeList = tableNode.getChildNodes();
		
		for(int i = 0; i < tablesNodeList.getLength(); i++){
			Node childNode = tablesNodeList.item(i);
			// Id is required. Name is optional and defaults to "".
			int id = Integer.parseInt(childNode.getAttributes().getNamedItem("Id").getNodeValue());
			String name = "";
			if(childNode.getAttributes().getNamedItem("Name") != null)
				name = childNode.getAttributes().getNamedItem("Name").getNodeValue();
			
			
			DataSet table = findTable(id);
			// A table with a known id is reused and reloaded in place, so its list position is
			// kept.
			if(table == null){
				table = new DataSet(id, name);
				if(tables == null)
					tables = new Vector();
				
				// if have a table already remove it
				DataSet dataSet = TableLoader.findTable(table.getId());
				if(dataSet != null)
					tables.remove(dataSet);
				
				tables.add(table);
			}
			table.loadFromXml(childNode);
			
			if(!isForWs) // if not for web service fetch data for table items
				table.fetchData();
			
			if(isForWs){
				// Web service results update the page that is open now, which getCurrentPage
				// resolves through the navigation manager.
				DynamicActivity.instance.navigationManager.getCurrentPage().refreshFor(table);
				table.updateTime = Clock.currentTime();
				table.notifyLoaded();
			}
		}
	}
}
