package com.quaberix.flexcoder2.items;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaberix.flexcoder.net.RequestClient;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.ByteEncoder;
import com.quaberix.flexcoder2.data.ResourceEntry;

import java.io.ByteArrayOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One image: a MediaManager resource id, or a source (a local path: absolute for a file, else an
 * asset beside the bundled definition; or a URL, downloaded off the UI thread), or only a colour.
 * A non-empty source wins over the resource id. The source may come from a template with [Field]
 * bindings that items resolve against their record. On a PROPERTY element the id is the Value
 * (written by the item) and the template or source is the Source attribute.
 */
public final class ImageResource {

	// kinds: a resource of MediaManager, an image file/asset/URL, a colour only
	public static final int TYPE_BITMAP = 0;
	public static final int TYPE_DRAWABLE = 1;
	public static final int TYPE_COLOR = 2;

	// load states: no bitmap (none named or unreadable), download running, bitmap at hand
	public static final int STATE_NONE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_LOADED = 2;

	public int resourceId = -1;
	public String colorValue;

	private String source = "";
	private String template = "";
	private Bitmap bitmap;
	private int state = STATE_NONE;
	// told when a download starts and ends
	private ImageItem listener;

	public ImageResource(int id) {
		setResourceId(id);
	}

	public ImageResource(String source) {
		setSource(source);
	}

	public int getType() {
		if (source.length() > 0)
			return TYPE_DRAWABLE;
		return resourceId == -1 && colorValue != null ? TYPE_COLOR : TYPE_BITMAP;
	}

	public int getState() {
		return state;
	}

	/**
	 * Names the image by resource id; the source is dropped.
	 */
	public void setResourceId(int id) {
		resourceId = id;
		source = "";
		read();
	}

	/**
	 * A path, an asset or a URL; "" leaves the resource id. A URL starts its download.
	 */
	public void setSource(String value) {
		if (value.compareTo(source) == 0)
			return;
		source = value;
		if (getUrl() != null) {
			bitmap = null;
			state = STATE_LOADING;
			if (listener != null)
				listener.showProgressBar();
			RequestClient.get(DynamicActivity.instance, value, new ImageDownloadHandler(this, value));
		} else {
			read();
		}
	}

	public String getSource() {
		return source;
	}

	public void setUrl(String url) {
		setSource(url);
	}

	/**
	 * The source when it is a URL, else null.
	 */
	public String getUrl() {
		return source.startsWith("http") ? source : null;
	}

	/**
	 * The template from the definition, or else the current source.
	 */
	public String getSourceTemplate() {
		return template.length() > 0 ? template : source;
	}

	/**
	 * Reads a resource or local image; a download is left to run.
	 */
	private void read() {
		if (getUrl() != null)
			return;
		if (source.length() > 0)
			bitmap = new ResourceEntry(-1, source, null, null).getBitmap();
		else
			bitmap = resourceId != -1 ? DynamicActivity.instance.mediaManager.getBitmap(resourceId) : null;
		state = bitmap != null ? STATE_LOADED : STATE_NONE;
	}

	/**
	 * Called on the UI thread when the download of url ended; data is null on failure. A source
	 * set meanwhile drops it.
	 */
	void onDownloaded(String url, byte[] data) {
		if (url.compareTo(source) != 0)
			return;
		bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
		state = bitmap != null ? STATE_LOADED : STATE_NONE;
		if (listener != null) {
			listener.onLoadComplete();
			listener.refreshImage();
		}
	}

	/**
	 * The bitmap, read again while a local image is missing; null while downloading.
	 */
	public Bitmap getBitmap() {
		if (bitmap == null)
			read();
		return bitmap;
	}

	/**
	 * getBitmap for an image item: the item shows the progress bar while a download runs and is
	 * refreshed when it ends.
	 */
	public Bitmap loadBitmap(ImageItem item) {
		listener = item;
		if (state == STATE_LOADING)
			item.showProgressBar();
		return getBitmap();
	}

	/**
	 * The bitmap as Base64 PNG; "" without a bitmap.
	 */
	public String getBase64() {
		Bitmap b = getBitmap();
		if (b == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new String(ByteEncoder.encode(out.toByteArray()));
	}

	public void writeProperties(Element property) {
		if (getSourceTemplate().length() > 0)
			property.setAttribute("Source", getSourceTemplate());
	}

	/**
	 * A Source with [Field] bindings waits for a record; a plain one is set now.
	 */
	public void readProperties(Node property) {
		Node value = property.getAttributes().getNamedItem("Source");
		if (value != null) {
			template = value.getNodeValue();
			if (template.indexOf('[') == -1)
				setSource(template);
		}
	}
}
