package com.samsung.mlupnp.upnp;

import com.samsung.mlupnp.xml.Node;

/** A state variable of a service; setting an evented one notifies the service's subscribers. */
public class StateVariable {

	public final static String ELEM_NAME = "stateVariable";

	private Service service;
	private Node stateVariableNode;
	private String value;

	public StateVariable(Service service, Node stateVariableNode) {
		this.service = service;
		this.stateVariableNode = stateVariableNode;
		value = stateVariableNode.getNodeValue("defaultValue");
	}

	public String getName() {
		return stateVariableNode.getNodeValue("name");
	}

	/** UPnP 1.0: a variable is evented unless its sendEvents attribute says "no". */
	public boolean isSendEvents() {
		return !"no".equalsIgnoreCase(stateVariableNode.getAttributeValue("sendEvents"));
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = (value == null) ? "" : value;
		if (isSendEvents())
			service.notify(this);
	}
}
