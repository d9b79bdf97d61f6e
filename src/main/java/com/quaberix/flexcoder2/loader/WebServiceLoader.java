/*
 * Holds the WebService objects read from a WEBSERVICES node and finds the service that handles a
 * given action id.
 */
package com.quaberix.flexcoder2.loader;

import com.quaberix.flexcoder2.items.WebService;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WebServiceLoader {
	public static WebServiceLoader instance;
	
	private Vector webServices;
	
	public WebServiceLoader(){
		webServices = new Vector();
		instance = this;
	}
	
	/**
	 * Returns the first service whose findItem knows the action id, in load order, or null.
	 */
	public final WebService findWebService(int actionId){
		WebService webService;
		
		int i = 0;
		while(i < webServices.size()){
			webService = (WebService) webServices.elementAt(i);
			if(webService.findItem(actionId) != null)
				return webService;
			i++;
		}	
		return null;
	}
	
	public final void loadWebServices(Node webServicesNode){
		NodeList serviceNodeList = webServicesNode.getChildNodes();
		
		// Each call replaces the whole list, so services from an earlier load are dropped.
		webServices = new Vector();
		
		for(int i = 0; i < serviceNodeList.getLength(); i++){
			Node serviceNode = serviceNodeList.item(i);
			// Every service node must carry Id and Name attributes.
			int id = Integer.parseInt(serviceNode.getAttributes().getNamedItem("Id").getNodeValue());
			String name = serviceNode.getAttributes().getNamedItem("Name").getNodeValue();
			
			WebService webService = new WebService(id, name);
			webService.loadFromXml(serviceNode);
			
			if(webServices == null)
				webServices = new Vector();
			
			webServices.add(webService);
		}
	}
}
