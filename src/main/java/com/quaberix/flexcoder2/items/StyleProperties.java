package com.quaberix.flexcoder2.items;

/**
 * Style values of a container page. A value is a dimension string: the number and its unit
 * (such as "150" and "" or "10" and "%w"); it is applied to the page as that property.
 */
public final class StyleProperties {
	final Page owner;

	StyleProperties(Page owner) {
		this.owner = owner;
	}

	public final void setValue(String name, String value, String unit) {
		owner.setProperty(name, value + unit);
	}

	/**
	 * Sets the value only when the page has none yet.
	 */
	public final void setDefault(String name, String value, String unit) {
		if (owner.getProperty(name) == null)
			setValue(name, value, unit);
	}

	public final void setWidth(String key, String value, String unit) {
		setValue(BaseItem.WIDTH_PROPERTY, value, unit);
	}

	public final void setHeight(String key, String value, String unit) {
		setValue(BaseItem.HEIGHT_PROPERTY, value, unit);
	}

	public final void resize(int width, int height) {
		owner.setSize(width, height);
	}
}
