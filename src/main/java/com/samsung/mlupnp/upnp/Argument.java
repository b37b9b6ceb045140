package com.samsung.mlupnp.upnp;

import com.samsung.mlupnp.xml.Node;

/** One argument of an action, as the SCPD declares it, with the value of one invocation. */
public class Argument {

	public final static String ELEM_NAME = "argument";

	private Node argumentNode;
	private String value = "";

	public Argument(Node argumentNode) {
		this.argumentNode = argumentNode;
	}

	public String getName() {
		return argumentNode.getNodeValue("name");
	}

	public boolean isInDirection() {
		return "in".equalsIgnoreCase(argumentNode.getNodeValue("direction"));
	}

	public String getValue() {
		return value;
	}

	/** The value as a number, 0 when it is none. */
	public int getIntegerValue() {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setValue(String value) {
		this.value = (value == null) ? "" : value;
	}

	public void setValue(int value) {
		setValue(Integer.toString(value));
	}
}
