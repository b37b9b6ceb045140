/*
 * Holds one service's entry in the device description and, once loadSCPD runs, its actions and
 * state variable table. Device routes POSTs on the control URL to controlReceived, which decodes
 * the SOAP body into an Action or a query and asks the listeners. SUBSCRIBE and UNSUBSCRIBE go to
 * subscriptionReceived, which maintains subscriberList. StateVariable.setValue calls notify, which
 * builds a property set, as addSubscriber does for the initial event, and queues one NotifyTask
 * per live subscriber on the shared executor. Expired subscribers are removed whenever
 * getSubscriber or notify walks the list.
 */
package com.samsung.mlupnp.upnp;

import app.upnp.notify.NotifyTask;

import com.samsung.mlupnp.http.HTTPRequest;
import com.samsung.mlupnp.http.HTTPResponse;
import com.samsung.mlupnp.upnp.control.ActionListener;
import com.samsung.mlupnp.upnp.control.ActionRequest;
import com.samsung.mlupnp.upnp.control.Control;
import com.samsung.mlupnp.upnp.control.QueryListener;
import com.samsung.mlupnp.upnp.event.Subscriber;
import com.samsung.mlupnp.xml.Node;
import com.samsung.mlupnp.xml.Parser;
import com.samsung.mlupnp.xml.ParserException;
import com.samsung.mlupnp.xml.XML;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A service of a device: its entry in the device description and its SCPD (actions and state
 * variables). It answers SOAP control through its ActionListener and QueryListener, and keeps the
 * GENA subscribers that its evented state variables notify.
 */
public class Service {

	public final static String ELEM_NAME = "service";
	public final static String EVENT_NAMESPACE = "urn:schemas-upnp-org:event-1-0";
	/**
	 * Milliseconds, handed to each NotifyTask together with the delivery URL.
	 */
	private final static int NOTIFY_TIMEOUT = 10000;

	/** One thread sends every event, so a subscriber's events leave in SEQ order. */
	private final static ExecutorService notifyExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "GENA notify");
		thread.setDaemon(true);
		return thread;
	});

	private Node serviceNode;
	private Node scpdNode;
	private ServiceStateTable stateTable = new ServiceStateTable();
	private ActionListener actionListener;
	private QueryListener queryListener;
	/**
	 * Copy-on-write, so the loops that remove expired subscribers walk a snapshot and never fail
	 * on a change made by another request thread.
	 */
	private CopyOnWriteArrayList<Subscriber> subscriberList = new CopyOnWriteArrayList<Subscriber>();

	public Service(Node serviceNode) {
		this.serviceNode = serviceNode;
	}

	////////////////////////////////////////////////
	//	Description
	////////////////////////////////////////////////

	public String getServiceType() {
		return serviceNode.getNodeValue("serviceType");
	}

	public String getSCPDURL() {
		return serviceNode.getNodeValue("SCPDURL");
	}

	public String getControlURL() {
		return serviceNode.getNodeValue("controlURL");
	}

	public String getEventSubURL() {
		return serviceNode.getNodeValue("eventSubURL");
	}

	/** Loads the service description (SCPD); its state variables start at their defaultValue. */
	public void loadSCPD(InputStream in) throws ParserException {
		setSCPDNode(new Parser().parse(in));
	}

	private void setSCPDNode(Node scpd) {
		// Rebuilds the table from the new SCPD; StateVariable objects handed out earlier are no
		// longer part of it.
		scpdNode = scpd;
		stateTable.clear();
		Node tableNode = scpd.getNode(ServiceStateTable.ELEM_NAME);
		for (int n = 0; tableNode != null && n < tableNode.getNNodes(); n++) {
			// Only stateVariable children count, and a missing serviceStateTable leaves the table
			// empty.
			if (tableNode.getNode(n).getName().equals(StateVariable.ELEM_NAME))
				stateTable.add(new StateVariable(this, tableNode.getNode(n)));
		}
	}

	public Node getSCPDNode() {
		return scpdNode;
	}

	/** A new invocation of the named action, or null when the SCPD has no such action. */
	public Action getAction(String name) {
		// Before loadSCPD there is no action list, so every name gives null.
		Node listNode = (scpdNode == null) ? null : scpdNode.getNode("actionList");
		for (int n = 0; listNode != null && n < listNode.getNNodes(); n++) {
			Node actionNode = listNode.getNode(n);
			if (actionNode.getName().equals(Action.ELEM_NAME)
					&& actionNode.getNodeValue("name").equals(name))
				return new Action(this, actionNode);
		}
		return null;
	}

	public StateVariable getStateVariable(String name) {
		for (StateVariable stateVar : stateTable) {
			if (stateVar.getName().equals(name))
				return stateVar;
		}
		return null;
	}

	////////////////////////////////////////////////
	//	Control
	////////////////////////////////////////////////

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public void setQueryListener(QueryListener listener) {
		queryListener = listener;
	}

	/** The answer to a SOAP request posted to the control URL. */
	public HTTPResponse controlReceived(HTTPRequest httpReq) {
		ActionRequest actionReq = new ActionRequest(httpReq);
		Node actionNode = actionReq.getActionNode();
		if (actionNode == null)
			return new HTTPResponse(400);
		if (actionReq.isQueryControl()) {
			// The variable name is the text of the action element's first child, the varName; an
			// action element with no children counts as an unknown variable.
			StateVariable stateVar = (actionNode.getNNodes() == 0) ? null
					: getStateVariable(actionNode.getNode(0).getValue());
			if (stateVar == null)
				return Control.createFaultResponse(UPnPStatus.INVALID_VAR, "Invalid Var");
			// Without a query listener, every known variable is answered.
			if (queryListener != null && !queryListener.queryControlReceived(stateVar))
				return Control.createFaultResponse(UPnPStatus.ACTION_FAILED, "Action Failed");
			return Control.createQueryResponse(stateVar.getValue());
		}
		Action action = getAction(actionReq.getActionName());
		if (action == null)
			return Control.createFaultResponse(UPnPStatus.INVALID_ACTION, "Invalid Action");
		// Arguments are matched by local name, so a prefix on an argument element makes no
		// difference. Elements that name no argument are ignored, and so are out-arguments.
		for (int n = 0; n < actionNode.getNNodes(); n++) {
			Node argNode = actionNode.getNode(n);
			Argument arg = action.getArgument(ActionRequest.getLocalName(argNode));
			if (arg != null && arg.isInDirection())
				arg.setValue(argNode.getValue());
		}
		action.setActionRequest(actionReq);
		// Without an action listener every action is refused, and the fault carries whatever
		// status the action reports.
		if (actionListener == null || !actionListener.actionControlReceived(action)) {
			UPnPStatus status = action.getControlStatus();
			return Control.createFaultResponse(status.getCode(), status.getDescription());
		}
		return Control.createActionResponse(action);
	}

	////////////////////////////////////////////////
	//	Eventing
	////////////////////////////////////////////////

	/** Answers a SUBSCRIBE (new or renewal) or UNSUBSCRIBE sent to the event URL. */
	public void subscriptionReceived(HTTPRequest httpReq) {
		String sid = httpReq.getHeaderValue("SID");
		Subscriber sub = getSubscriber(sid);
		if (httpReq.getMethod().equals("UNSUBSCRIBE")) {
			if (sub != null)
				subscriberList.remove(sub);
			// 412 when no live subscription has that SID, which includes one that has already
			// expired.
			httpReq.returnResponse((sub != null) ? 200 : 412);
			return;
		}
		long timeout = Subscriber.toTimeOut(httpReq.getHeaderValue("TIMEOUT"));
		// A SID means renewal: the SID stays the same and the timeout restarts from now.
		if (sid.length() > 0) {
			if (sub == null) {
				httpReq.returnResponse(412);
				return;
			}
			sub.renew(timeout);
			httpReq.post(createSubscribeResponse(sub));
			return;
		}
		String callback = httpReq.getHeaderValue("CALLBACK");
		int end = callback.indexOf('>');
		if (!httpReq.getHeaderValue("NT").equals("upnp:event") || !callback.startsWith("<http")
				|| end < 0) {
			httpReq.returnResponse(412);
			return;
		}
		sub = new Subscriber(callback.substring(1, end), timeout);
		// The reply carrying the new SID is posted before addSubscriber queues the initial event.
		httpReq.post(createSubscribeResponse(sub));
		addSubscriber(sub);
	}

	private HTTPResponse createSubscribeResponse(Subscriber sub) {
		HTTPResponse httpRes = new HTTPResponse(200);
		httpRes.setHeader("SID", sub.getSID());
		httpRes.setHeader("TIMEOUT", sub.getTimeOutHeaderValue());
		return httpRes;
	}

	/** The live subscriber of that SID; expired ones are dropped on the way. */
	private Subscriber getSubscriber(String sid) {
		// An expired subscriber is removed as soon as it is met, whether or not it matches, so a
		// renewal after expiry finds nothing.
		for (Subscriber sub : subscriberList) {
			if (sub.isExpired())
				subscriberList.remove(sub);
			else if (sub.getSID().equals(sid))
				return sub;
		}
		return null;
	}

	/** Adds the subscriber and sends it the initial event: every evented variable. */
	private synchronized void addSubscriber(Subscriber sub) {
		subscriberList.add(sub);
		// The initial event carries every evented variable in one property set; a service with no
		// evented variables sends no initial event.
		List<StateVariable> evented = new ArrayList<StateVariable>();
		for (StateVariable stateVar : stateTable) {
			if (stateVar.isSendEvents())
				evented.add(stateVar);
		}
		if (!evented.isEmpty())
			post(sub, createPropertySet(evented));
	}

	/** Sends the variable's value to each live subscriber. */
	public synchronized void notify(StateVariable stateVar) {
		// The property set is built once and shared by every subscriber's task.
		String propertySet = createPropertySet(Collections.singletonList(stateVar));
		for (Subscriber sub : subscriberList) {
			if (sub.isExpired())
				subscriberList.remove(sub);
			else
				post(sub, propertySet);
		}
	}

	private void post(Subscriber sub, String propertySet) {
		// The SID is read here and passed alongside the subscriber itself.
		notifyExecutor.execute(new NotifyTask(this, sub, sub.getSID(), propertySet,
				sub.getDeliveryURL(), NOTIFY_TIMEOUT));
	}

	private static String createPropertySet(List<StateVariable> stateVars) {
		// One e:property per variable, each holding an element named after the variable with its
		// current value as text, all inside one namespaced e:propertyset.
		Node propertySet = new Node("e:propertyset");
		propertySet.setAttribute("xmlns:e", EVENT_NAMESPACE);
		for (StateVariable stateVar : stateVars) {
			Node property = new Node("e:property");
			Node varNode = new Node(stateVar.getName());
			varNode.setValue(stateVar.getValue());
			property.addNode(varNode);
			propertySet.addNode(property);
		}
		return XML.VERSION_HEADER + propertySet.toString();
	}
}
