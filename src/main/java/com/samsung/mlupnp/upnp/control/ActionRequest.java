package com.samsung.mlupnp.upnp.control;

import com.samsung.mlupnp.http.HTTPRequest;
import com.samsung.mlupnp.xml.Node;
import com.samsung.mlupnp.xml.Parser;
import com.samsung.mlupnp.xml.ParserException;

/** A SOAP control request: the HTTP request and the action element of its body. */
public class ActionRequest {

	public final static String QUERY_SOAPACTION = Control.NAMESPACE + "#QueryStateVariable";

	private HTTPRequest httpReq;
	private Node actionNode;

	public ActionRequest(HTTPRequest httpReq) {
		this.httpReq = httpReq;
		try {
			Node envelope = new Parser().parse(httpReq.getContent());
			for (int n = 0; n < envelope.getNNodes(); n++) {
				Node body = envelope.getNode(n);
				if (getLocalName(body).equals("Body") && body.getNNodes() > 0)
					actionNode = body.getNode(0);
			}
		} catch (ParserException e) {
			actionNode = null;
		}
	}

	/** The action element of the body, null when the body holds none. */
	public Node getActionNode() {
		return actionNode;
	}

	public String getActionName() {
		return getLocalName(actionNode);
	}

	public boolean isQueryControl() {
		return httpReq.getHeaderValue("SOAPACTION").contains(QUERY_SOAPACTION);
	}

	/** The local IP address of the socket the request came in on. */
	public String getLocalAddress() {
		return httpReq.getLocalAddress();
	}

	/** An element's name without its namespace prefix. */
	public static String getLocalName(Node node) {
		return node.getName().substring(node.getName().indexOf(':') + 1);
	}
}
