/*
 * Name and value of one XML attribute; the value is stored as "" rather than null.
 */
package com.samsung.mlupnp.xml;

public class Attribute {

	private String name;
	private String value;

	public Attribute(String name, String value) {
		this.name = name;
		setValue(value);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = (value == null) ? "" : value;
	}
}
