/*
 * Base view for the definition items. It keeps an id, a parent page, Width and Height modes,
 * margins as dimension strings, pixel offsets, font and colour, event handlers by type, query
 * params and an optional data source id. loadXml takes definition XML, applies its PROPERTY
 * children through setProperty and routes EVENT, SUBOBJECTS, CHILDREN, CELLSTATE and PARAM
 * children; toXmlLayout and toXmlData write that state back as ITEM nodes. Size flows from
 * onLayoutSize through setLayoutSize into updateLayout, which copies size and parsed margins into
 * RelativeLayout params and schedules a redraw. load runs these in order: source record, size,
 * rebuild, map.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.data.DataSource;
import com.quaberix.flexcoder2.loader.DataSources;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of every item: a RelativeLayout with an id, a size and margins given as dimension strings,
 * PROPERTY values, EVENT handlers and an optional data source. An item node of a definition is
 * read by loadXml: its PROPERTY children (readProperties), EVENT children, and its SUBOBJECTS,
 * CHILDREN and CELLSTATE groups, and PARAM children, its query params.
 */
public class BaseItem extends RelativeLayout {

	// item types, as in the Type attribute of an item or page node
	public static final String TYPE_PAGE = "Page";
	public static final String CONTAINER_TYPE = "Container";
	public static final String REPEATER_TYPE = "Repeater";
	public static final String ROW_TYPE = "Row";
	public static final String TYPE_IMAGE = "Image";
	public static final String IMAGE_BUTTON_TYPE = "ImageButton";
	public static final String CHECK_BOX_TYPE = "CheckBox";
	public static final String INPUT_TYPE = "Input";
	public static final String TYPE_PHOTO_CAPTURE = "PhotoCapture";
	public static final String PAGING_VIEW_TYPE = "PagingView";
	public static final String MAP_TYPE = "Map";
	public static final String JS_MAP_TYPE = "JSMap";
	public static final String DOWNLOAD_TYPE = "Download";
	public static final String TYPE_BUNDLE = "Bundle";
	public static final String TYPE_DEVICE = "Device";
	public static final String TYPE_HARDWARE = "Hardware";
	public static final String TYPE_NETWORK = "Network";

	// base properties
	public static final String WIDTH_PROPERTY = "Width";
	public static final String HEIGHT_PROPERTY = "Height";
	public static final String MARGIN_LEFT_PROPERTY = "MarginLeft";
	public static final String MARGIN_TOP_PROPERTY = "MarginTop";
	public static final String MARGIN_RIGHT_PROPERTY = "MarginRight";
	public static final String MARGIN_BOTTOM_PROPERTY = "MarginBottom";
	public static final String VISIBLE_PROPERTY = "Visible";
	public static final String BACKGROUND_COLOR_PROPERTY = "BackgroundColor";
	public static final String TEXT_COLOR_PROPERTY = "TextColor";
	public static final String FONT_PROPERTY = "FontId";
	public static final String FONT_SIZE_PROPERTY = "FontSize";
	public static final String DATA_SOURCE_PROPERTY = "DataSource";
	public static final String PROPERTIES_BLOCK = "Properties";
	public static final String SIZE_KEY = "Size";
	public static final String PROP_OFFSET = "Offset";

	// item properties
	public static final String TEXT_PROPERTY = "Text";
	public static final String RESOURCE_PROPERTY = "Resource";
	public static final String FIT_XY_PROPERTY = "FitXY";
	public static final String FILL_PARENT_PROPERTY = "FillParent";
	public static final String SHOW_PROGRESS_PROPERTY = "ShowProgress";
	public static final String NORMAL_RESOURCE_PROPERTY = "NormalResource";
	public static final String SELECTED_RESOURCE_PROPERTY = "SelectedResource";
	public static final String CHECKED_PROPERTY = "Checked";
	public static final String CHECK_PROPERTY = "IsCheck";
	public static final String HEADER_PROPERTY = "Header";
	public static final String IMAGE_KEY_PROPERTY = "ImageKey";
	public static final String SCALE_PROPERTY = "Scale";
	public static final String HORIZONTAL_ALIGNMENT_PROPERTY = "HorizontalAlignment";
	public static final String VERTICAL_ALIGNMENT_PROPERTY = "VerticalAlignment";
	public static final String TEXT_HORIZONTAL_ALIGNMENT_PROPERTY = "TextHorizontalAlignment";
	public static final String TEXT_VERTICAL_ALIGNMENT_PROPERTY = "TextVerticalAlignment";
	public static final String PROP_IMAGE = "Image";
	public static final String PROP_IMAGE_DATA = "ImageData";
	public static final String PROP_MAX_WIDTH = "MaxWidth";
	public static final String PROP_MAX_HEIGHT = "MaxHeight";
	public static final String PROP_USE_CAMERA = "UseCamera";
	public static final String PROP_USE_GALLERY = "UseGallery";
	public static final String PROP_CAMERA_STRING = "CameraString";
	public static final String PROP_GALLERY_STRING = "GalleryString";
	public static final String PROP_MESSAGE = "Message";
	public static final String PROP_PARAM = "Param";

	// device, hardware and network items
	public static final String PROP_SCREEN_WIDTH = "ScreenWidth";
	public static final String PROP_SCREEN_HEIGHT = "ScreenHeight";
	public static final String PROP_COLOR_COUNT = "ColorCount";
	public static final String PROP_LANGUAGE = "Language";
	public static final String PROP_APP_VERSION = "AppVersion";
	public static final String PROP_PLATFORM = "Platform";
	public static final String PROP_APP_ID = "AppId";
	public static final String PROP_PROJECT_ID = "ProjectId";
	public static final String PROP_PROJECT_VERSION = "ProjectVersion";
	public static final String PROP_REGISTRATION_ID = "RegistrationId";
	public static final String PROP_APP_NAME = "AppName";
	public static final String PROP_BUILD_NUMBER = "BuildNumber";
	public static final String PROP_FRAMEWORK_VERSION = "FrameworkVersion";
	public static final String PROP_CPU_NAME = "CpuName";
	public static final String PROP_CPU_MAX_FREQUENCY = "CpuMaxFrequency";
	public static final String PROP_CPU_CURRENT_FREQUENCY = "CpuCurrentFrequency";
	public static final String PROP_TOTAL_MEMORY = "TotalMemory";
	public static final String PROP_FREE_MEMORY = "FreeMemory";
	public static final String PROP_USED_MEMORY = "UsedMemory";
	public static final String PROP_MEMORY_USAGE = "MemoryUsage";
	public static final String PROP_CPU_USAGE = "CpuUsage";
	public static final String PROP_NETWORK_TYPE_NAME = "NetworkTypeName";
	public static final String PROP_NETWORK_CONNECTED = "NetworkConnected";
	public static final String PROP_CONNECTION_TYPE = "ConnectionType";
	public static final String PROP_NETWORK_EXTRA_INFO = "NetworkExtraInfo";

	// paging view and map
	public static final String PROP_SELECTED_INDEX = "SelectedIndex";
	public static final String PROP_SELECTED_FIELD = "SelectedField";
	public static final String PROP_DATA_KEY = "DataKey";
	public static final String PROP_PAGE_SIZE = "PageSize";
	public static final String PROP_PAGE_INDEX = "PageIndex";
	public static final String PROP_TOTAL_ITEMS = "TotalItems";
	public static final String PROP_ORIENTATION = "Orientation";
	public static final String PROP_PADDING_TOP = "PaddingTop";
	public static final String PROP_PADDING_BOTTOM = "PaddingBottom";
	public static final String PROP_PADDING_LEFT = "PaddingLeft";
	public static final String PROP_PADDING_RIGHT = "PaddingRight";
	public static final String PROP_HORIZONTAL_GAP = "HorizontalGap";
	public static final String PROP_VERTICAL_GAP = "VerticalGap";
	public static final String PROP_COLUMN_COUNT = "ColumnCount";
	public static final String PROP_VERTICAL_ANCHOR = "VerticalAnchor";
	public static final String PROP_HORIZONTAL_ANCHOR = "HorizontalAnchor";
	public static final String PROP_VERTICAL_ALIGN = "VerticalAlign";
	public static final String PROP_HORIZONTAL_ALIGN = "HorizontalAlign";
	public static final String PROP_SCROLL_ON_SELECT = "ScrollOnSelect";
	public static final String PROP_SCROLLBARS = "ScrollBars";
	public static final String PROP_SELECT_ON_SCROLL = "SelectOnScroll";
	public static final String PROP_IGNORE_ITEM_EVENTS = "IgnoreItemEvents";
	public static final String PROP_COORDINATES = "Coordinates";
	public static final String PROP_MAP_TYPE = "MapType";
	public static final String PROP_DATA_PREFIX = "Data";
	public static final String PROP_PIN_INDEX = "PinIndex";
	public static final String PROP_PIN_NUMBER = "PinNumber";
	public static final String PROP_DATA_INDEX = "DataIndex";
	/**
	 * Starting value of layoutMode, defaultSize and defaultMode.
	 */
	public static final String DEFAULT_LAYOUT_MODE = "Default";

	/**
	 * The activity context, shared by all items.
	 */
	public static Context context;

	/**
	 * Passed to View.setId in the constructor, and returned by the overridden getId; toXmlLayout
	 * and toXmlData write it as the Id attribute.
	 */
	public int id;
	/**
	 * Null when the item is built with the context-only constructor.
	 */
	public Page parent;
	/**
	 * Written as the Type attribute by toXmlLayout; empty unless a subclass sets it, as BaseRow
	 * sets ROW_TYPE.
	 */
	public String itemType = "";

	/**
	 * Pixel size last given to setLayoutSize; the content, inner, available and layout getters
	 * return these here.
	 */
	public int width = 0, height = 0;
	/**
	 * Kept as the raw strings from the definition and parsed with parseDimension only when
	 * updateLayout runs.
	 */
	public String marginLeft = "0", marginTop = "0", marginRight = "0", marginBottom = "0";
	/**
	 * Set from the Offset property and added to the left and top margins in updateLayout.
	 */
	public int offsetX = 0, offsetY = 0;

	/**
	 * When set, getLayout returns this row instead of the item itself.
	 */
	public BaseRow defaultRow;
	public int defaultRowId = -1;

	/**
	 * Its colorValue keeps the BackgroundColor string exactly as given.
	 */
	public ImageResource background = new ImageResource(-1);
	public Drawable backgroundDrawable;
	public int fontId = 0;
	/**
	 * Dimension string, parsed by getFontSize each time it is asked.
	 */
	String fontSize = "24";
	int textColor = Color.BLACK;

	public String layoutMode = DEFAULT_LAYOUT_MODE;
	public String defaultSize = DEFAULT_LAYOUT_MODE;
	public String defaultMode = DEFAULT_LAYOUT_MODE;
	public View parentView;
	public int offsetWidth = 0;
	public boolean selectionEnabled = true;
	/**
	 * Raised by one on each notifyChanged call.
	 */
	public int dataVersion = 0;
	public int savedIndex = -1;

	/**
	 * Holds the Width string and its wrapContent flag, which onLayoutSize reads; getProperty
	 * returns the string.
	 */
	final SizeMode widthMode = new SizeMode();
	final SizeMode heightMode = new SizeMode();
	int rowId = -1;
	/**
	 * -1 means no source: getDataSource then returns null and toXml writes no DataSource property.
	 */
	int dataSourceId = -1;
	/**
	 * Last record handed to refresh(DataRecord); refresh() shows it again.
	 */
	DataRecord record;
	/**
	 * Created on the first PARAM child; while it is null, toXmlData writes nothing.
	 */
	ItemList queryParams;
	/**
	 * Maps an event type string to its EventHandler. All EVENT nodes of one Type feed the same
	 * handler.
	 */
	final Hashtable events = new Hashtable();

	/**
	 * The given context is also stored in the static context field, so the item built last sets
	 * the context shared by all items.
	 */
	public BaseItem(Context c, Page parent, int id) {
		super(c);
		context = c;
		this.parent = parent;
		this.id = id;
		setId(id);
	}

	public BaseItem(Context c) {
		// Falls back to the shared static context when c is null, and uses no parent and id 0.
		this(c != null ? c : context, null, 0);
	}

	/**
	 * Returns the public id field. It matches View's id only while nothing assigns the field after
	 * construction.
	 */
	@Override
	public int getId() {
		return id;
	}

	/*
	 * Properties
	 */
	public String getProperty(String name) {
		// Width and Height give their raw definition strings. Visible gives "true" only for
		// VISIBLE, so both GONE and INVISIBLE report "false". Every other name gives null.
		if (name.compareTo(WIDTH_PROPERTY) == 0) {
			return widthMode.value;
		} else if (name.compareTo(HEIGHT_PROPERTY) == 0) {
			return heightMode.value;
		} else if (name.compareTo(VISIBLE_PROPERTY) == 0) {
			return getVisibility() == View.VISIBLE ? "true" : "false";
		}
		return null;
	}

	/**
	 * Returns true when the name is a base property. Sizes and margins are dimension strings.
	 */
	public boolean setProperty(String name, String value) {
		// Width and Height return right after onLayoutSize, which already calls updateLayout.
		// Other known names fall through to the single updateLayout at the end. An unknown name
		// returns false and touches no layout.
		if (name.compareTo(WIDTH_PROPERTY) == 0) {
			widthMode.set(value);
			onLayoutSize();
			return true;
		} else if (name.compareTo(HEIGHT_PROPERTY) == 0) {
			heightMode.set(value);
			onLayoutSize();
			return true;
		} else if (name.compareTo(MARGIN_LEFT_PROPERTY) == 0) {
			marginLeft = value;
		} else if (name.compareTo(MARGIN_TOP_PROPERTY) == 0) {
			marginTop = value;
		} else if (name.compareTo(MARGIN_RIGHT_PROPERTY) == 0) {
			marginRight = value;
		} else if (name.compareTo(MARGIN_BOTTOM_PROPERTY) == 0) {
			marginBottom = value;
		} else if (name.compareTo(PROP_OFFSET) == 0) {
			// The value is split at commas. "5,7" gives offsets of 5 and 7 after parseDimension;
			// "5" becomes "5,", splits to one element, and offsetY stays 0.
			String[] xy = (value + ",").split(",");
			offsetX = DynamicActivity.instance.parseDimension(xy[0]);
			offsetY = xy.length > 1 ? DynamicActivity.instance.parseDimension(xy[1]) : 0;
		} else if (name.compareTo(VISIBLE_PROPERTY) == 0) {
			// Only the exact string "false" hides the item; "False" or "0" leave it visible.
			setVisibleState(value.compareTo("false") != 0);
		} else if (name.compareTo(BACKGROUND_COLOR_PROPERTY) == 0) {
			background.colorValue = value;
			// Color.parseColor takes #RRGGBB, #AARRGGBB or a colour name, and throws
			// IllegalArgumentException on anything else.
			setBackgroundColor(Color.parseColor(value));
		} else if (name.compareTo(TEXT_COLOR_PROPERTY) == 0) {
			textColor = Color.parseColor(value);
		} else if (name.compareTo(FONT_SIZE_PROPERTY) == 0) {
			// The size is stored first, and the current font id is then applied again so the new
			// size is used.
			fontSize = value;
			applyFont(fontId);
		} else if (name.compareTo(FONT_PROPERTY) == 0) {
			// A value that is not an integer makes Integer.parseInt throw NumberFormatException.
			applyFont(Integer.parseInt(value));
		} else if (name.compareTo(DATA_SOURCE_PROPERTY) == 0) {
			// Only the id is kept here; getDataSource looks the source up each time it is called.
			dataSourceId = Integer.parseInt(value);
		} else {
			return false;
		}
		updateLayout();
		return true;
	}

	public String getResourcePath(String name) {
		return null;
	}

	/*
	 * XML
	 */

	/**
	 * Takes a single PROPERTY node, or a node whose PROPERTY children are all applied.
	 */
	public void readProperties(Node node) {
		// Each PROPERTY node must carry both a Name and a Value attribute; getNamedItem returns
		// null for a missing one, and the getNodeValue call then fails.
		if (node.getNodeName().compareTo("PROPERTY") == 0) {
			setProperty(node.getAttributes().getNamedItem("Name").getNodeValue(),
					node.getAttributes().getNamedItem("Value").getNodeValue());
			return;
		}
		// Only direct children are checked, so PROPERTY nodes nested deeper are not applied.
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node p = list.item(i);
			if (p.getNodeName().compareTo("PROPERTY") == 0) {
				setProperty(p.getAttributes().getNamedItem("Name").getNodeValue(),
						p.getAttributes().getNamedItem("Value").getNodeValue());
			}
		}
	}

	/**
	 * Loads a whole item node: properties, events, sub-objects, children and cell states.
	 */
	public void loadXml(Node node) {
		// All properties are applied first. The other child groups are then handled in document
		// order.
		readProperties(node);
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			String name = n.getNodeName();
			if (name.compareTo("EVENT") == 0) {
				String type = n.getAttributes().getNamedItem("Type").getNodeValue();
				EventHandler handler = (EventHandler) events.get(type);
				// The first EVENT of a Type creates the handler; later EVENT nodes of that Type
				// are read into the same handler.
				if (handler == null) {
					handler = new EventHandler();
					events.put(type, handler);
				}
				handler.readXml(n);
			} else if (name.compareTo("SUBOBJECTS") == 0) {
				loadSubObjects(n);
			} else if (name.compareTo("CHILDREN") == 0) {
				loadChildren(n);
			} else if (name.compareTo("CELLSTATE") == 0) {
				loadCellState(n);
			} else if (name.compareTo("PARAM") == 0) {
				// Params are appended in document order, and the list is created only when the
				// first PARAM appears.
				if (queryParams == null)
					queryParams = new ItemList();
				ParamItem param = new ParamItem();
				param.readXml(n);
				queryParams.items.addElement(param);
			}
		}
	}

	/**
	 * Empty here, like loadSubObjects and loadCellState.
	 */
	public void loadChildren(Node node) {
	}

	public void loadSubObjects(Node node) {
	}

	public void loadCellState(Node node) {
	}

	/**
	 * Appends the base properties to parent and returns it; subclasses add their own.
	 */
	public Element toXml(Document doc, Element parent) {
		// Writes the raw Width and Height strings and the margin strings in the PROPERTY shape
		// that readProperties reads back.
		appendProperty(doc, parent, WIDTH_PROPERTY, widthMode.value);
		appendProperty(doc, parent, HEIGHT_PROPERTY, heightMode.value);
		appendProperty(doc, parent, MARGIN_LEFT_PROPERTY, marginLeft);
		appendProperty(doc, parent, MARGIN_TOP_PROPERTY, marginTop);
		appendProperty(doc, parent, MARGIN_RIGHT_PROPERTY, marginRight);
		appendProperty(doc, parent, MARGIN_BOTTOM_PROPERTY, marginBottom);
		if (dataSourceId != -1)
			appendProperty(doc, parent, DATA_SOURCE_PROPERTY, "" + dataSourceId);
		// Hashtable enumeration order is not defined, so the EVENT order in the output can differ
		// from the order that was read.
		for (java.util.Enumeration e = events.keys(); e.hasMoreElements();) {
			String type = (String) e.nextElement();
			((EventHandler) events.get(type)).toXml(doc, parent, type);
		}
		// The element returned by childrenToXml becomes the result; here it is parent unchanged.
		return childrenToXml(doc, parent);
	}

	/**
	 * Writes one PROPERTY element with Name and Value attributes and appends it to parent.
	 */
	static void appendProperty(Document doc, Element parent, String name, String value) {
		Element p = doc.createElement("PROPERTY");
		p.setAttribute("Name", name);
		p.setAttribute("Value", value);
		parent.appendChild(p);
	}

	public Element appendXmlWithCells(Document doc, Element parent) {
		return parent;
	}

	public Element childrenToXml(Document doc, Element parent) {
		return parent;
	}

	/**
	 * Writes this item as an ITEM node of a page's LAYOUTS.
	 */
	public void toXmlLayout(Document doc, Element layouts) {
		// The ITEM element is attached to layouts before it is filled. The element toXml returns
		// is then passed on to appendXmlWithCells.
		Element item = doc.createElement("ITEM");
		item.setAttribute("Id", "" + getId());
		item.setAttribute("Type", itemType);
		layouts.appendChild(item);
		appendXmlWithCells(doc, toXml(doc, item));
	}

	/**
	 * Writes the item's query params as an ITEM node of a page's DATA.
	 */
	public void toXmlData(Document doc, Element data) {
		// Items without PARAM children add no ITEM to DATA.
		if (queryParams == null)
			return;
		Element item = doc.createElement("ITEM");
		item.setAttribute("Id", "" + getId());
		data.appendChild(item);
		queryParams.appendTo(doc, item);
	}

	/*
	 * Data
	 */
	public DataSource getDataSource() {
		// Looks the source up in DataSources on every call; -1 gives null without a lookup.
		return dataSourceId == -1 ? null : DataSources.find(dataSourceId);
	}

	public DataRecord getRecord() {
		return record;
	}

	/**
	 * Does nothing until a record has been shown.
	 */
	public void refresh() {
		if (record != null)
			refresh(record);
	}

	/**
	 * Shows a record: keeps it for resolveValue and getRecord.
	 */
	public void refresh(DataRecord r) {
		// Here the record is only stored.
		record = r;
	}

	/**
	 * Replaces each [Field] in the template with the record's value of that field. A null record
	 * leaves the template as it is.
	 */
	public static String resolveValue(DataRecord r, String template) {
		// A null template gives "", while a null record returns the template with its brackets
		// untouched.
		if (template == null)
			return "";
		if (r == null)
			return template;
		StringBuffer out = new StringBuffer();
		int start = 0;
		int open;
		// Each pass copies the text before the next '[' and then the value of the field name up to
		// the following ']'. With Name=Bo, "Hi [Name]!" becomes "Hi Bo!". A field the record has
		// no value for becomes empty text. The name runs from the first '[' to the next ']', so
		// "[a[b]" looks up "a[b".
		while ((open = template.indexOf('[', start)) != -1) {
			int close = template.indexOf(']', open);
			// A '[' without a closing ']' ends the loop; "a[b" is returned as "a[b".
			if (close == -1)
				break;
			out.append(template.substring(start, open));
			String value = r.getValue(template.substring(open + 1, close));
			out.append(value != null ? value : "");
			start = close + 1;
		}
		// Appends the text after the last closed field.
		out.append(template.substring(start));
		return out.toString();
	}

	public ItemList getQueryParams() {
		return queryParams;
	}

	/**
	 * Always true here.
	 */
	public boolean isReady() {
		return true;
	}

	/*
	 * Fonts and colours
	 */
	public void applyFont(int id) {
		// Here it only records the font id.
		fontId = id;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getFontSize(int id) {
		// Parses the stored fontSize string, "24" unless FontSize was set.
		return DynamicActivity.instance.parseDimension(fontSize);
	}

	/*
	 * Events
	 */
	public EventHandler getEventHandler(String type) {
		// Null when no EVENT of that type was read.
		return (EventHandler) events.get(type);
	}

	/**
	 * Runs the actions of the event's handler in order.
	 */
	public void fireEvent(String type) {
		// An event type without a handler does nothing.
		EventHandler handler = getEventHandler(type);
		if (handler != null)
			handler.run(this);
	}

	/**
	 * Fires the event by default; subclasses may route it elsewhere.
	 */
	public void dispatchAction(String action) {
		fireEvent(action);
	}

	public void onClick() {
		fireEvent(EventType.ON_CLICK);
	}

	/**
	 * Empty here, like onReleased, onSelected and onDeselected.
	 */
	public void onPressed() {
	}

	public void onReleased() {
	}

	public void onSelected() {
	}

	public void onDeselected() {
	}

	public boolean clearSelectionIfRemoved(int index) {
		// Always false here.
		return false;
	}

	public boolean setVisibleState(boolean visible) {
		// A hidden item uses GONE, so it takes no space in the layout. The return value is the
		// flag that was passed in.
		setVisibility(visible ? View.VISIBLE : View.GONE);
		return visible;
	}

	/*
	 * Size and layout
	 */
	public void setSize(int width, int height) {
		// Also applies the margins and schedules a redraw through updateLayout; setInitialSize
		// below only sets the size.
		setLayoutSize(width, height);
		updateLayout();
	}

	public void setInitialSize(int width, int height) {
		setLayoutSize(width, height);
	}

	/**
	 * Sets the size fields and the layout params, if the item has any.
	 */
	public void setLayoutSize(int width, int height) {
		this.width = width;
		this.height = height;
		// The params are null until the view has them; then only the fields change, and
		// updateLayout copies them over later.
		ViewGroup.LayoutParams p = getLayoutParams();
		if (p != null) {
			p.width = width;
			p.height = height;
		}
	}

	public BaseItem getLayout() {
		// Returns the default row when there is one, otherwise the item itself.
		return defaultRow != null ? defaultRow : this;
	}

	public SizeMode getWidthMode() {
		return widthMode;
	}

	public SizeMode getHeightMode() {
		return heightMode;
	}

	public int getContentWidth() {
		return width;
	}

	public int getContentHeight() {
		return height;
	}

	/**
	 * The screen width taken from the activity.
	 */
	public int getMaxWidth() {
		return DynamicActivity.instance.screenWidth;
	}

	public int getInnerWidth() {
		return width;
	}

	public int getInnerHeight() {
		return height;
	}

	public int getAvailableWidth() {
		return width;
	}

	public int getAvailableHeight() {
		return height;
	}

	public int getLayoutWidth() {
		return width;
	}

	public int getLayoutHeight() {
		return height;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * Recomputes the size from the Width and Height properties (dimension strings, or Wrap for
	 * the content size).
	 */
	public void onLayoutSize() {
		// Starts from the current size, so an empty Width or Height string keeps the current
		// value. Wrap takes getContentWidth, which here is width itself. Otherwise the string is
		// parsed, so "100" becomes parseDimension("100").
		int w = width, h = height;
		if (widthMode.wrapContent)
			w = getContentWidth();
		else if (widthMode.value.length() > 0)
			w = DynamicActivity.instance.parseDimension(widthMode.value);
		// The same three cases for the height.
		if (heightMode.wrapContent)
			h = getContentHeight();
		else if (heightMode.value.length() > 0)
			h = DynamicActivity.instance.parseDimension(heightMode.value);
		// setLayoutSize stores the size, and updateLayout then adds the margins and the redraw.
		setLayoutSize(w, h);
		updateLayout();
	}

	/**
	 * Applies the size and margins to the layout params and asks for a new layout.
	 */
	public void updateLayout() {
		ViewGroup.LayoutParams p = getLayoutParams();
		// Size and margins reach only RelativeLayout params. Other params, or none, leave only the
		// redraw. With marginLeft "10" and Offset "5,0", the left margin is parseDimension("10") +
		// 5.
		if (p instanceof RelativeLayout.LayoutParams) {
			p.width = width;
			p.height = height;
			((RelativeLayout.LayoutParams) p).setMargins(
					DynamicActivity.instance.parseDimension(marginLeft) + getOffsetX(),
					DynamicActivity.instance.parseDimension(marginTop) + getOffsetY(),
					DynamicActivity.instance.parseDimension(marginRight),
					DynamicActivity.instance.parseDimension(marginBottom));
		}
		// postInvalidate schedules a redraw and may be called from any thread.
		postInvalidate();
	}

	/**
	 * onLayout, onLayoutChanged and onScreenSizeChanged each recompute the size and margins
	 * through onLayoutSize.
	 */
	public void onLayout() {
		onLayoutSize();
	}

	public void onLayoutChanged() {
		onLayoutSize();
	}

	public void onScreenSizeChanged(int width, int height) {
		onLayoutSize();
	}

	public void refreshStyle() {
		// Here it applies the size and margins again.
		updateLayout();
	}

	public void setRowId(int id) {
		rowId = id;
	}

	public BaseItem getRootItem() {
		// Returns RootItem.instance whichever item is asked.
		return RootItem.instance;
	}

	/*
	 * Life cycle
	 */
	public void load() {
		// The record comes first, then the size, then rebuild, then initMap; rebuild and initMap
		// are empty here.
		refreshFromSource();
		onLayoutSize();
		rebuild();
		initMap();
	}

	public void resume() {
		// a bound item shows its source's new result, not the record it kept
		if (getDataSource() != null)
			refreshFromSource();
		else
			refresh();
	}

	public void release() {
	}

	public void destroy() {
		// Destroying does no more than release here.
		release();
	}

	public void clear() {
	}

	public void reload() {
		// Runs the whole load sequence again.
		load();
	}

	public void notifyChanged() {
		dataVersion++;
	}

	/**
	 * Shows the first record of the data source's current result.
	 */
	public void refreshFromSource() {
		DataSource source = getDataSource();
		// buildResult is called on every refresh. A null result, or no current record, leaves the
		// kept record as it is.
		if (source != null && source.buildResult() != null && source.current != null)
			refresh(source.current);
	}

	public void rebuild() {
	}

	public void initMap() {
	}

	public void onDetach() {
	}
}
