package com.samsung.mlupnp.upnp;

import com.samsung.mlupnp.upnp.control.ActionRequest;
import com.samsung.mlupnp.xml.Node;

import java.util.ArrayList;

/**
 * One invocation of an action of a service: its arguments as the SCPD lists them, their values,
 * and the status that a refusing ActionListener sets.
 */
public class Action {

	public final static String ELEM_NAME = "action";

	private Service service;
	private Node actionNode;
	private ArrayList<Argument> argumentList = new ArrayList<Argument>();
	private UPnPStatus status = new UPnPStatus();
	private ActionRequest actionRequest;

	public Action(Service service, Node actionNode) {
		this.service = service;
		this.actionNode = actionNode;
		Node listNode = actionNode.getNode("argumentList");
		for (int n = 0; listNode != null && n < listNode.getNNodes(); n++) {
			if (listNode.getNode(n).getName().equals(Argument.ELEM_NAME))
				argumentList.add(new Argument(listNode.getNode(n)));
		}
	}

	public Service getService() {
		return service;
	}

	public String getName() {
		return actionNode.getNodeValue("name");
	}

	public ArrayList<Argument> getArgumentList() {
		return argumentList;
	}

	public Argument getArgument(String name) {
		for (Argument arg : argumentList) {
			if (arg.getName().equals(name))
				return arg;
		}
		return null;
	}

	public void setArgumentValue(String name, String value) {
		Argument arg = getArgument(name);
		if (arg != null)
			arg.setValue(value);
	}

	/** The code and description that the SOAP fault carries when the action is refused. */
	public void setStatus(int code, String description) {
		status = new UPnPStatus(code, description);
	}

	public UPnPStatus getControlStatus() {
		return status;
	}

	public String getStatusByString() {
		return status.getCode() + " " + status.getDescription();
	}

	public ActionRequest getActionRequest() {
		return actionRequest;
	}

	public void setActionRequest(ActionRequest actionRequest) {
		this.actionRequest = actionRequest;
	}
}
