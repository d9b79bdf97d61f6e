package com.quaberix.flexcoder2.loader;

import android.graphics.Bitmap;

import com.quaberix.flexcoder2.data.ResourceEntry;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The image resources by id. RESOURCES holds &lt;RESOURCE Id="3" Path="logo.png"/&gt; (a path:
 * absolute for a file, else an asset beside the bundled definition) or
 * &lt;RESOURCE Id="4"&gt;&lt;![CDATA[Base64 image]]&gt;&lt;/RESOURCE&gt;. saveResources writes the
 * same, without the generated bitmaps.
 */
public final class MediaManager {

	private final Vector entries = new Vector();

	/**
	 * An entry with the id of an earlier one replaces it.
	 */
	public final void loadResources(Node node) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeName().compareTo("RESOURCE") == 0) {
				Node path = n.getAttributes().getNamedItem("Path");
				String data = n.getTextContent().trim();
				add(new ResourceEntry(Integer.parseInt(n.getAttributes().getNamedItem("Id").getNodeValue()),
						path != null ? path.getNodeValue() : null, data.length() > 0 ? data : null, null));
			}
		}
	}

	public final void saveResources(Document doc, Element parent) {
		Element resources = doc.createElement("RESOURCES");
		parent.appendChild(resources);
		for (int i = 0; i < entries.size(); i++) {
			ResourceEntry entry = (ResourceEntry) entries.elementAt(i);
			if (entry.generated)
				continue;
			Element e = doc.createElement("RESOURCE");
			e.setAttribute("Id", Integer.toString(entry.getId()));
			if (entry.path != null)
				e.setAttribute("Path", entry.path);
			if (entry.data != null)
				e.appendChild(doc.createCDATASection(entry.data));
			resources.appendChild(e);
		}
	}

	/**
	 * An id of -1 takes the next free id.
	 */
	public final ResourceEntry addBitmap(int id, Bitmap bitmap) {
		if (id == -1) {
			id = 1;
			for (int i = 0; i < entries.size(); i++)
				id = Math.max(id, ((ResourceEntry) entries.elementAt(i)).getId() + 1);
		}
		ResourceEntry entry = new ResourceEntry(id, null, null, bitmap);
		add(entry);
		return entry;
	}

	private void add(ResourceEntry entry) {
		entries.remove(find(entry.getId()));
		entries.add(entry);
	}

	public final ResourceEntry find(int id) {
		for (int i = 0; i < entries.size(); i++) {
			ResourceEntry entry = (ResourceEntry) entries.elementAt(i);
			if (entry.getId() == id)
				return entry;
		}
		return null;
	}

	public final Bitmap getBitmap(int id) {
		ResourceEntry entry = find(id);
		return entry != null ? entry.getBitmap() : null;
	}
}
