/*
 * Builds the three kinds of SOAP answer that Service.controlReceived returns. Each one is wrapped
 * by createResponse in the same envelope, with the XML content type and an empty EXT header.
 */
package com.samsung.mlupnp.upnp.control;

import com.samsung.mlupnp.http.HTTPResponse;
import com.samsung.mlupnp.upnp.Action;
import com.samsung.mlupnp.upnp.Argument;
import com.samsung.mlupnp.xml.Node;
import com.samsung.mlupnp.xml.XML;

/** The SOAP answers of UPnP control: an action's out-arguments, a queried value, a fault. */
public class Control {

	public final static String NAMESPACE = "urn:schemas-upnp-org:control-1-0";
	public final static String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	public final static String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";

	public static HTTPResponse createActionResponse(Action action) {
		// The response element is the action name followed by Response, in the service type's
		// namespace. Out-arguments follow in argument list order, and in-arguments are left out.
		Node resNode = new Node("u:" + action.getName() + "Response");
		resNode.setAttribute("xmlns:u", action.getService().getServiceType());
		for (Argument arg : action.getArgumentList()) {
			if (arg.isInDirection())
				continue;
			Node argNode = new Node(arg.getName());
			argNode.setValue(arg.getValue());
			resNode.addNode(argNode);
		}
		return createResponse(200, resNode);
	}

	public static HTTPResponse createQueryResponse(String value) {
		// The queried value goes in a return element under the control namespace.
		Node resNode = new Node("u:QueryStateVariableResponse");
		resNode.setAttribute("xmlns:u", NAMESPACE);
		Node returnNode = new Node("return");
		returnNode.setValue(value);
		resNode.addNode(returnNode);
		return createResponse(200, resNode);
	}

	/**
	 * Every fault is sent as HTTP 500 with faultcode s:Client. The UPnP code and description go in
	 * detail/UPnPError, for example 401 with Invalid Action.
	 */
	public static HTTPResponse createFaultResponse(int code, String description) {
		Node faultNode = new Node("s:Fault");
		Node faultCode = new Node("faultcode");
		faultCode.setValue("s:Client");
		faultNode.addNode(faultCode);
		Node faultString = new Node("faultstring");
		faultString.setValue("UPnPError");
		faultNode.addNode(faultString);
		Node detail = new Node("detail");
		faultNode.addNode(detail);
		Node error = new Node("UPnPError");
		error.setAttribute("xmlns", NAMESPACE);
		detail.addNode(error);
		Node errorCode = new Node("errorCode");
		errorCode.setValue(code);
		error.addNode(errorCode);
		Node errorDesc = new Node("errorDescription");
		errorDesc.setValue(description);
		error.addNode(errorDesc);
		return createResponse(500, faultNode);
	}

	private static HTTPResponse createResponse(int statusCode, Node bodyContent) {
		// The namespace and encoding style are declared once on the envelope, and the body holds
		// exactly the one element passed in.
		Node envelope = new Node("s:Envelope");
		envelope.setAttribute("xmlns:s", SOAP_ENVELOPE);
		envelope.setAttribute("s:encodingStyle", SOAP_ENCODING);
		Node body = new Node("s:Body");
		body.addNode(bodyContent);
		envelope.addNode(body);
		HTTPResponse httpRes = new HTTPResponse(statusCode);
		httpRes.setContentType(XML.CONTENT_TYPE);
		httpRes.setHeader("EXT", "");
		httpRes.setContent(XML.VERSION_HEADER + envelope.toString());
		return httpRes;
	}
}
