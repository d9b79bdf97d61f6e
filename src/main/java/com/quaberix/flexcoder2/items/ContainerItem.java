package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.layout.PagingView;
import com.quaberix.flexcoder2.map.MapObject;
import com.quaberix.flexcoder2.map.MapObjectJS;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A page read from a PAGE node as Page.toPageXml writes it: its PROPERTY and EVENT children,
 * LAYOUTS with one ITEM (Id, Type) per item, and DATA with the items' query params.
 */
public class ContainerItem extends Page {

	public int refId;
	public boolean active = false;
	public StyleProperties styleProperties = new StyleProperties(this);

	public ContainerItem(Context context, int id) {
		super(context, id);
		itemType = CONTAINER_TYPE;
	}

	/**
	 * With create set, items of LAYOUTS that the page does not hold yet are created.
	 */
	public final void loadFromXml(Node node, boolean create) {
		loadXml(node);
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node group = list.item(i);
			boolean layouts = group.getNodeName().compareTo("LAYOUTS") == 0;
			if (!layouts && group.getNodeName().compareTo("DATA") != 0)
				continue;
			NodeList items = group.getChildNodes();
			for (int j = 0; j < items.getLength(); j++) {
				Node itemNode = items.item(j);
				int id = Integer.parseInt(itemNode.getAttributes().getNamedItem("Id").getNodeValue());
				BaseItem item = findItemById(id);
				if (item == null && layouts && create) {
					item = createItem(id, itemNode.getAttributes().getNamedItem("Type").getNodeValue(), itemNode);
					addItem(item);
				}
				if (item != null)
					item.loadXml(itemNode);
			}
		}
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Creates the item class of a Type; an unknown type gives null.
	 */
	public BaseItem createItem(int id, String type, Node node) {
		if (type.compareTo(CONTAINER_TYPE) == 0)
			return new ContainerItem(context, id);
		if (type.compareTo(REPEATER_TYPE) == 0)
			return new RepeaterItem(context, id);
		if (type.compareTo(ROW_TYPE) == 0)
			return new RowItem(context, this, id);
		if (type.compareTo(TYPE_IMAGE) == 0)
			return new ImageItem(context, this, id);
		if (type.compareTo(IMAGE_BUTTON_TYPE) == 0)
			return new ImageButtonItem(context, this, id);
		if (type.compareTo(CHECK_BOX_TYPE) == 0)
			return new CheckBoxItem(context, this, id);
		if (type.compareTo(INPUT_TYPE) == 0)
			return new InputItem(context, this, id);
		if (type.compareTo(TYPE_PHOTO_CAPTURE) == 0)
			return new PhotoCaptureItem(context, this, id);
		if (type.compareTo(PAGING_VIEW_TYPE) == 0)
			return new PagingView(context, this, id);
		if (type.compareTo(MAP_TYPE) == 0)
			return new MapObject(context, this, id);
		if (type.compareTo(JS_MAP_TYPE) == 0)
			return new MapObjectJS(context, this, id);
		if (type.compareTo(DOWNLOAD_TYPE) == 0)
			return new DownloadItem(context, this, id);
		return null;
	}

	/**
	 * Lays the page out again at its current size.
	 */
	public final void initPage() {
		setLayoutSize(width, height);
		refreshItems();
	}
}
