package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.request.DataRequest;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ACTION elements of one EVENT of an item, run in order when the event fires. Action types:
 * OpenPage (PageId), GoBack, SetProperty (ItemId, Name, Value or SourceItemId and SourceName),
 * CallService (Id, the action id a web service serves), Confirm (Title, Message, Ok; nested
 * ACTIONs run on OK), Choice (Title, Message, Ok, No; nested POSITIVE and NEGATIVE hold the
 * ACTIONs) and PickImage (ItemId of a photo capture item).
 */
public final class EventHandler {

	public Vector handlers = new Vector();

	final void readXml(Node eventNode) {
		NodeList list = eventNode.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeName().compareTo("ACTION") == 0)
				handlers.addElement(list.item(i));
		}
	}

	final void toXml(Document doc, Element parent, String type) {
		Element event = doc.createElement("EVENT");
		event.setAttribute("Type", type);
		for (int i = 0; i < handlers.size(); i++)
			event.appendChild(doc.importNode((Node) handlers.elementAt(i), true));
		parent.appendChild(event);
	}

	public final void run(BaseItem owner) {
		for (int i = 0; i < handlers.size(); i++)
			runAction(owner, (Element) handlers.elementAt(i));
	}

	/**
	 * Runs the ACTION children of a node, as the nested actions of Confirm and Choice.
	 */
	static void runActions(BaseItem owner, Node parent) {
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeName().compareTo("ACTION") == 0)
				runAction(owner, (Element) list.item(i));
		}
	}

	/**
	 * Finds an item on the owner's page (during LOAD_START/LOAD_END not yet the current one), on
	 * the current page, the page itself, or a built-in item of the root.
	 */
	static BaseItem findItem(BaseItem owner, int id) {
		Page own = owner instanceof Page ? (Page) owner : owner.parent;
		BaseItem found = own != null ? own.findItemById(id) : null;
		if (found != null)
			return found;
		Page page = PageManager.instance.getCurrentPage();
		if (page != null && page.getId() == id)
			return page;
		BaseItem item = page != null ? page.findItemById(id) : null;
		return item != null ? item : RootItem.instance.findItemById(id);
	}

	static void runAction(BaseItem owner, Element action) {
		String type = action.getAttribute("Type");
		if (type.compareTo("OpenPage") == 0) {
			PageManager.instance.openPage(null, Integer.parseInt(action.getAttribute("PageId")), true);
		} else if (type.compareTo("GoBack") == 0) {
			PageManager.instance.goBack(true);
		} else if (type.compareTo("SetProperty") == 0) {
			String value = action.getAttribute("Value");
			if (action.hasAttribute("SourceItemId"))
				value = findItem(owner, Integer.parseInt(action.getAttribute("SourceItemId"))).getProperty(action.getAttribute("SourceName"));
			findItem(owner, Integer.parseInt(action.getAttribute("ItemId"))).setProperty(action.getAttribute("Name"), value);
		} else if (type.compareTo("CallService") == 0) {
			DataRequest request = new DataRequest(DynamicActivity.instance, Integer.parseInt(action.getAttribute("Id")));
			request.setDataBlock(new DataBlock(owner.parentView, owner, ""));
			request.start(false);
		} else if (type.compareTo("Confirm") == 0) {
			DynamicActivity.instance.showConfirmDialog(new NestedConfirmAction(owner, action),
					action.getAttribute("Title"), action.getAttribute("Message"), action.getAttribute("Ok"));
		} else if (type.compareTo("Choice") == 0) {
			DynamicActivity.instance.showChoiceDialog(new NestedChoiceAction(owner, action),
					action.getAttribute("Title"), action.getAttribute("Message"), action.getAttribute("Ok"), action.getAttribute("No"));
		} else if (type.compareTo("PickImage") == 0) {
			PhotoCaptureItem item = (PhotoCaptureItem) findItem(owner, Integer.parseInt(action.getAttribute("ItemId")));
			item.setListener(new PickImageListener(item));
		}
	}
}
