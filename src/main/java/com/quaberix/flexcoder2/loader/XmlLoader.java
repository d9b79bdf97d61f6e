/*
 * Parses the app definition XML string and hands each top-level section to its loader: system
 * settings, pages, data sources, CSS list, tables, web services, resources and messages. loadXml
 * parses, applies the system node, runs parseNodes, and can store the XML and project version
 * through FileManager when an APPLICATION section was seen. loadUpdate compares the bundled
 * version with the stored one and replays the stored XML only when the stored one is newer.
 * Resources are also saved separately as a FLEXCODER document so restoreResources can reload them
 * before that replay.
 */
package com.quaberix.flexcoder2.loader;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.Clock;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.DataBlock;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlLoader  {
	
	public static XmlLoader instance;
	
	/**
	 * appFound is reset by each parseNodes run and read by loadXml. resourcesRestored is set by
	 * loadUpdate and stops parseNodes from reloading RESOURCES unless forUpdate is true.
	 */
	boolean appFound = false, resourcesRestored = false;
	public XmlLoader(){
		instance = this;
	}
	
	/**
	 * Returns null when no actor contributed parameters, "" when building fails, and otherwise the
	 * serialized QUERYPARAM document. Every element of actors must be a DataBlock. Setting all
	 * includes parameters that are not enabled.
	 */
	public static String buildQueryParams(Vector actors, boolean all){
		String result;
		boolean isQueryParamsFound = false;
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			
			Element rootElement = doc.createElement("QUERYPARAM");
			rootElement.setAttribute("EventId", "11");
			rootElement.setAttribute("ActionId", "111");
			doc.appendChild(rootElement);
			
			if(actors != null){
				BaseItem item;
				DataBlock data;
				for(int i = 0; i < actors.size(); i++){
					data = (DataBlock)actors.elementAt(i);
					item = data.getItem();
					if(item != null)
						if(item.getQueryParams() != null && (item.getQueryParams().isEnabled() || all)){
							item.getQueryParams().appendTo(doc, rootElement);
							isQueryParamsFound = true;
						}
				}
			}
			if(!isQueryParamsFound)
				result = null;
			else {
				TransformerFactory transfac = TransformerFactory.newInstance();
				Transformer trans = transfac.newTransformer();
				DOMSource source = new DOMSource(doc);
				StringWriter sw = new StringWriter();
				StreamResult sr = new StreamResult(sw);
				trans.transform(source, sr);
				
				result = sw.toString();
			}
		}catch(Exception err){
			result = "";
			err.printStackTrace();
		}
		return result;
	}
	
	private static void saveResourceFile(String resources){
		try {
			FileManager.instance.put("resourceFile", resources);
		} catch (Exception e) {
		}
	}
	
	/**
	 * forUpdate is the save flag passed in by loadXml. Any exception stops the remaining nodes,
	 * skips showHome and shows an alert with the exception message.
	 */
	private void parseNodes(NodeList rootChilds, boolean forUpdate){
		try {
			long start;
			appFound = false;
			Node node;
			int len = rootChilds.getLength();
			for(int i = 0; i < len; i++){
				start = Clock.currentTime();
				node = rootChilds.item(i);
				String nodeName = node.getNodeName();
				
				if(nodeName.compareTo("APPLICATION") == 0){
					// With forUpdate true the APPLICATION children are not dispatched, but
					// appFound is still set below.
					if(!forUpdate){
						
						// A failure in one APPLICATION section skips the rest of that section's
						// children, while the outer loop goes on with the next top-level node.
						try {
							NodeList appChilds = node.getChildNodes();
							int appChildsLength = appChilds.getLength();
							for(int j = 0; j < appChildsLength; j++){
								
								long time = Clock.currentTime();
								
								node = appChilds.item(j);
								String appChildNodeName = node.getNodeName();
								if(appChildNodeName.compareTo("SYSTEM") == 0){
									AppConstants.loadSystem(node);
								}else if(appChildNodeName.compareTo("PAGES") == 0){
									DynamicActivity.instance.navigationManager.loadPages(node);
									
									System.out.println("#### pages : " + (Clock.currentTime() - time));
									
								}else if(appChildNodeName.compareTo("DATASOURCES") == 0){
									DataSources.loadDataSources(node);
									
									System.out.println("#### dataSources : " + (Clock.currentTime() - time));
									
								}else if(appChildNodeName.compareTo("CSSLIST") == 0){
									BillingManager.loadCssList(node);
								}else if(appChildNodeName.compareTo("TABLES") == 0){
									TableLoader.loadTables(node);
								}else if(appChildNodeName.compareTo("WEBSERVICES") == 0){
									WebServiceLoader.instance.loadWebServices(node);
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						System.out.println("#### app : " + (Clock.currentTime() - start));
					}
					
					appFound = true;
				}else if(nodeName.compareTo("PAGES") == 0){
					DynamicActivity.instance.navigationManager.loadPages(node);
				}else if(nodeName.compareTo("WEBSERVICES") == 0){
					WebServiceLoader.instance.loadWebServices(node);
				}else if(nodeName.compareTo("RESOURCES") == 0){
					/**
					 * If resources were not restored, load them. Otherwise load them again only when updating.
					 */
					if(!resourcesRestored){ 
						DynamicActivity.instance.mediaManager.loadResources(node);
						// Serializes everything the media manager now holds, not only this node.
						saveResourceFile(serializeResources()); // save
					}else if(forUpdate){
						DynamicActivity.instance.mediaManager.loadResources(node);
						saveResourceFile(serializeResources()); // save again
					}
				}else if(nodeName.compareTo("DATASOURCES") == 0){
					DataSources.loadDataSources(node);
				}else if(nodeName.compareTo("CSSLIST") == 0){
					BillingManager.loadCssList(node);
				}else if(nodeName.compareTo("TABLES") == 0){
					TableLoader.loadTables(node);
				}else if(nodeName.compareTo("MESSAGE") == 0){
					// A MESSAGE node must carry HEADER and TEXT attributes.
					String msgTitle = node.getAttributes().getNamedItem("HEADER").getNodeValue();
					String msgText = node.getAttributes().getNamedItem("TEXT").getNodeValue();
					Clock.instance.showAlert(msgTitle, msgText);
				}
			}
			DynamicActivity.instance.navigationManager.showHome();
		} catch (Exception e) {
			Clock.instance.showAlert("Hata", "Ayr\u0131\u015ft\u0131r\u0131lamayan veri kayna\u011f\u0131.\n\n " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the FLEXCODER document written by serializeResources, applies its root as system
	 * settings, and loads each RESOURCES child. Returns false when nothing is stored or parsing
	 * fails. Errors while loading resources are swallowed, and it still returns true.
	 */
	private static boolean restoreResources(){
		boolean success = false;
		try {
			String result = (String) FileManager.instance.get("resourceFile");
			
			if(result == null)
				return false;
			
			NodeList appChilds = null;
			DocumentBuilderFactory  docFactory = DocumentBuilderFactory.newInstance();
			try {
				InputStream input =  new ByteArrayInputStream(result.getBytes("UTF-8"));

				DocumentBuilder builder = docFactory.newDocumentBuilder();
				Document doc = builder.parse(input);
				
				Node flexcoderNode = doc.getChildNodes().item(0);
				
				AppConstants.loadSystem(flexcoderNode);
				
				appChilds = flexcoderNode.getChildNodes();
			}
			catch(Throwable err){
				err.printStackTrace();
				return false;
			}
			
			try {
				int len = appChilds.getLength();
				for(int i = 0; i < len; i++){
					Node node = appChilds.item(i);
					if(node.getNodeName().compareTo("RESOURCES") == 0){
						DynamicActivity.instance.mediaManager.loadResources(node);
					}
				}
			} catch (Exception e) {
			}

			success = true;
		} catch (Exception e) {
		}
		
		return success;
	}
	
	/**
	 * The FLEXCODER root written here is the node restoreResources later reads back. Returns null
	 * if building or serializing fails.
	 */
	private static String serializeResources(){
		
		String result = null;
		
		try {
			// create an empty document
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();

			// create root (FLEXCODER) element
			Element rootElement = doc.createElement("FLEXCODER");
			doc.appendChild(rootElement);

			DynamicActivity.instance.mediaManager.saveResources(doc, rootElement);
			
			DOMSource source = new DOMSource(doc);
			
			StringWriter sw = new StringWriter();
			StreamResult sr = new StreamResult(sw);
			TransformerFactory.newInstance().newTransformer().transform(source, sr);
			result = sw.toString();
			
			
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		return result;
	}
	
	public final void loadXml(String xmlString, boolean save){
		long start = Clock.currentTime();
		
		
		DocumentBuilderFactory  docFactory = DocumentBuilderFactory.newInstance();
		InputStream input = null;
		NodeList rootChilds = null;
		try {
			// If parsing fails, rootChilds stays null, and parseNodes fails on its first call and
			// shows its alert.
			input = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));

			System.out.println("#### ByteArrayInputStream : " + (Clock.currentTime() - start));
			
			DocumentBuilder builder = docFactory.newDocumentBuilder();
			Document doc = builder.parse(input);
			
			
			
			System.out.println("#### pars xml : " + (Clock.currentTime() - start));
			
			Node flexcoderNode = doc.getChildNodes().item(0);
			
			AppConstants.loadSystem(flexcoderNode);
			
			rootChilds = flexcoderNode.getChildNodes();
		}
		catch(Throwable err){
			err.printStackTrace();
		}
		
		System.out.println("#### init xml : " + (Clock.currentTime() - start));
		
		start = Clock.currentTime();
		
		// The save flag doubles as forUpdate, which decides how APPLICATION and RESOURCES nodes
		// are treated.
		parseNodes(rootChilds, save);
		
		System.out.println("#### create objects : " + (Clock.currentTime() - start));
		
		start = Clock.currentTime();
		
		if(appFound && save){
			try {
				FileManager.instance.put("xmlFile", xmlString);
				FileManager.instance.put("version", AppConstants.projectVersion); // the saved definition's version, read by loadUpdate
			} catch (Exception e) {
			}
		}
		
		System.out.println("#### write xml : " + (Clock.currentTime() - start));
		
	}
	
	
	public final boolean loadUpdate(){
		boolean success = false;
		
		try {
			// The whole system.dat asset is read as the bundled version string.
			InputStream versionFile = DynamicActivity.instance.getAssets().open(DynamicActivity.layoutFolder + "resources" + DynamicActivity.deviceType + "/system.dat");
			String version = "";
			if(versionFile != null){
				byte[] buffer = new byte[versionFile.available()];
				versionFile.read(buffer);
				version = new String(buffer);
				versionFile.close();
			}
			
			String updateVersion =(String) FileManager.instance.get("version");
			
			// For example, bundled "1.2" and stored "1.5" go on to the update, while stored "1.0"
			// returns false. With no stored version, parseFloat throws and the method returns
			// false.
			if(Float.parseFloat(version) >= Float.parseFloat(updateVersion))
				return false;
			
			long start = -1;
			
			
			start = Clock.currentTime();
			
			// Runs before the XML replay so that parseNodes, called with forUpdate false, does not
			// reload resources that were restored here.
			resourcesRestored = restoreResources();
			
			System.out.println("#### read resources : " + (Clock.currentTime() - start));
			
			start = Clock.currentTime();
			
			String result = (String) FileManager.instance.get("xmlFile");
			
			System.out.println("#### read xml : " + (Clock.currentTime() - start));
			
			if(result != null){
				start = Clock.currentTime();
				
				// Passing false replays the stored definition without writing it back, and the
				// APPLICATION section is dispatched in full.
				loadXml(result, false);
				
				System.out.println("#### rars xml : " + (Clock.currentTime() - start));
				
				success = true;
				
				
			}
			
		} catch (Exception e) {
			
		}
		
		return success;
	}
	
}
