/*
 * Keeps a list of Page objects and a stack of page ids that records the navigation path, starting
 * with a -1 entry that marks the bottom. openPage releases the page that is open now, then finds
 * or builds the target page, loads it and, when asked, shows it through DynamicActivity. It then
 * trims or grows the stack. goBack pops the stack and reopens the page below, or ends the process
 * once only -1 is left. loadPages builds pages from XML child nodes and then shows the home page.
 */
package com.quaberix.flexcoder2.loader;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.ContainerItem;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.items.RepeaterItem;

import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PageManager {
	
	public static PageManager instance;
	
	private Vector pages;
	/**
	 * Holds Integer ids; the -1 pushed by the constructor never names a page, and goBack treats
	 * reaching it as leaving the app.
	 */
	private Stack pageStack;
	private boolean loaded = false;
	
	public Context context;
	
	/**
	 * -1 means no page is open. activePageId starts equal to homePageId, so the first showHome
	 * call acts.
	 */
	public int currentPageId = -1,
	homePageId = 100001,
	activePageId = homePageId;

	public PageManager(Context context){
		this.context = context;
		instance = this;
		
		pages = new Vector();
		pageStack = new Stack();
		pageStack.push(-1);
	}
	
	/**
	 * Linear search by id. A match that is a ContainerItem is also marked active, so
	 * getCurrentPage has that side effect too.
	 */
	public final Page findPage(int id){
		Page page;
		
		for(int i = 0; i < pages.size(); i++){
			page = (Page)pages.elementAt(i);
			if(page.getId() == id){
				if (page instanceof ContainerItem) {
					((ContainerItem)page).setActive(true);
				}
				return page;
			}
		}
		return null;
	}
	
	public final void showHome(){
		// Only this method sets activePageId, and it sets it to -1, so home is opened at most once
		// through here.
		if(activePageId != -1){
			openPage(null, homePageId, true);
			activePageId = -1;
		}
	}
	
	public final void openPage(Context context, final int pageId, boolean purge){
		
		try {
			Page page = null;
			
			if(currentPageId != -1){
				page = findPage(currentPageId);
				if(page != null)
					page.release();
			}
			
			if(context == null)
				context = this.context;
			
			// When pageId is -1 the page variable still holds the current page found above, so
			// that page is loaded again.
			if(pageId != -1){
				page = findPage(pageId);
				if(page == null)
					page = new Page(context, pageId);
			}
			
			if(page != null)
				page.load();			
			
			if(purge){
				
				System.out.println("page init : " + pageId );
				
				DynamicActivity.instance.showPage(page);
				
				if(page.orientation.compareTo("Sensor") == 0)
					page.refreshItems();
			}
			currentPageId = pageId;
			
			// For example, with stack [-1, 100001, 5, 7], opening 5 pops back to [-1, 100001, 5],
			// while opening 9 pushes to give [-1, 100001, 5, 7, 9].
			if(pageStack.isEmpty() || ((Integer)pageStack.peek()).intValue() == currentPageId)
				return;
			if(pageStack.contains(currentPageId)){
				while (((Integer)pageStack.peek()).intValue() != currentPageId) {
					pageStack.pop();
				}
			}else{
				pageStack.push(pageId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public final void addPage(Page p){
		// Only the first page with the same id is removed before appending, so the new page moves
		// to the end of the list.
		if(hasPage(p.getId())){
			Page page;
			for(int i = 0; i < pages.size(); i++){
				page = (Page)pages.elementAt(i);
				if(page.getId() == p.getId()){
					pages.removeElement(page);
					break;
				}
			}
		}
		pages.addElement(p);
	}
	
	public final void loadPages(Node node){
		NodeList nodeList = node.getChildNodes();
		
		for(int i = 0; i < nodeList.getLength(); i++){
			Node pageNode = nodeList.item(i);
			// Each child node must carry Id and Type attributes. An existing page with that id is
			// reused; otherwise the Type picks the class.
			int id = Integer.parseInt(pageNode.getAttributes().getNamedItem("Id").getNodeValue());
			String type = pageNode.getAttributes().getNamedItem("Type").getNodeValue();
			
			ContainerItem page = null;
			try {
				page = (ContainerItem) findPage(id);
			} catch (Exception e) {
			}
			if(page == null){
				if(type.compareTo(BaseItem.CONTAINER_TYPE) == 0){
					page = new ContainerItem(context, id);
				}else if(type.compareTo(BaseItem.REPEATER_TYPE) == 0){
					page = new RepeaterItem(context, id);
				}
			}
			
			page.loadFromXml(pageNode, true);
			node.removeChild(pageNode);
			// The child list is live, so removing the node shifts the next child into index i, and
			// the decrement keeps it from being skipped.
			i--;
		}
		
		DynamicActivity.instance.navigationManager.showHome();
	}
	
	public final void goBack(boolean purge){
		if(currentPageId != -1){
			// For example, [-1, 100001, 5] becomes [-1, 100001] and 100001 is reopened. openPage
			// then finds it on top and leaves the stack unchanged.
			pageStack.pop();
			int previousPageId = ((Integer)pageStack.peek()).intValue();
			if(previousPageId != -1){
				openPage(context, previousPageId, purge);
			}else {
				System.exit(0);
				DynamicActivity.instance.finish();
			}				
		}else {
			System.exit(0);
			DynamicActivity.instance.finish();
		}
	}
	
	public final Page getCurrentPage(){		
		return findPage(currentPageId);
	}
	
	public final void removePage(Page page){
		try {
			pages.removeElement(page);
		} catch (Exception e) {
		}
	}
	
	public final boolean hasPage(int id){
		boolean result = false;
		Page page;
		
		for(int i = 0; i < pages.size(); i++){
			page = (Page)pages.elementAt(i);
			
			if(page.getId() == id){
				result = true;
				break;
			}
		}	
		return result;
	}
	
}
