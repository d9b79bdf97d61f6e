/*
 * A plain pair of a name and a value, both public and mutable, used by ObjectProperties.
 */
package com.quaberix.flexcoder2.data;

/**
 * A property record
 */


public final class Property {

	public String name;
	public String value;

	public Property(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
