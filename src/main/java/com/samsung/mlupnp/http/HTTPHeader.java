package com.samsung.mlupnp.http;

public class HTTPHeader {

	private String name;
	private String value;

	public HTTPHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/** Reads a "Name: value" line; a line with no colon gives a header with no name. */
	public HTTPHeader(String line) {
		int colon = line.indexOf(':');
		name = (colon < 0) ? "" : line.substring(0, colon).trim();
		value = (colon < 0) ? "" : line.substring(colon + 1).trim();
	}

	public String getName() {
		return name;
	}

	public boolean hasName() {
		return name.length() > 0;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
