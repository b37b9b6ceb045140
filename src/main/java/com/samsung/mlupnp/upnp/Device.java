/*
 * Turns a parsed device description into a running UPnP root device. loadDescription must run
 * before start, because start's SSDP targets and HTTP routes read the description and the service
 * list it fills. start opens an HTTPServer that sends each request back to httpRequestRecieved. It
 * also opens an SSDPSocket whose thread calls searchReceived for each M-SEARCH and calls announce
 * on its schedule, and both of these answer from getNotifyTargets. stop sends byebye for the same
 * targets and closes both; start calls stop first, so a second start replaces the first.
 */
package com.samsung.mlupnp.upnp;

import com.samsung.mlupnp.http.Date;
import com.samsung.mlupnp.http.HTTPRequest;
import com.samsung.mlupnp.http.HTTPRequestListener;
import com.samsung.mlupnp.http.HTTPResponse;
import com.samsung.mlupnp.http.HTTPServer;
import com.samsung.mlupnp.net.HostInterface;
import com.samsung.mlupnp.upnp.ssdp.SSDP;
import com.samsung.mlupnp.upnp.ssdp.SSDPPacket;
import com.samsung.mlupnp.upnp.ssdp.SSDPSocket;
import com.samsung.mlupnp.xml.Node;
import com.samsung.mlupnp.xml.Parser;
import com.samsung.mlupnp.xml.ParserException;
import com.samsung.mlupnp.xml.XML;

import java.io.InputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A UPnP root device, built from its device description; each service loads its own SCPD.
 * start(ip) serves the descriptions, SOAP control and GENA over HTTP on that address and
 * announces the device with SSDP on that address's interface; stop() says byebye and closes.
 */
public class Device implements HTTPRequestListener {

	public final static String ELEM_NAME = "device";
	public final static String ROOTDEVICE = "upnp:rootdevice";
	public final static String DESCRIPTION_URI = "/description.xml";
	public final static int DEFAULT_HTTP_PORT = 4004;
	/**
	 * Seconds. It is the SSDP max-age, and it is halved into milliseconds for the re-announce
	 * interval: 1800 * 1000 / 2 = 900000 ms, or 15 minutes.
	 */
	public final static int LEASE_TIME = 1800;
	/**
	 * How many consecutive ports start tries, counting from httpPort; with the default 4004 that
	 * is ports 4004 through 4103.
	 */
	private final static int HTTP_PORT_TRIES = 100;

	private Node rootNode;
	private Node deviceNode;
	private ServiceList serviceList = new ServiceList();
	/**
	 * Starts at the default and then keeps the port the last successful start found, so a restart
	 * tries that port first.
	 */
	private int httpPort = DEFAULT_HTTP_PORT;
	private boolean deferSSDPalive = false;
	/**
	 * The address given to start; getLocation puts it in the LOCATION of the alive messages and of
	 * the search answers.
	 */
	private String interfaceAddress = "";
	private HTTPServer httpServer;
	private SSDPSocket ssdpSocket;

	////////////////////////////////////////////////
	//	Description
	////////////////////////////////////////////////

	/** Loads the device description: the root element, its device and the device's services. */
	public void loadDescription(InputStream in) throws ParserException {
		setRootNode(new Parser().parse(in));
	}

	private void setRootNode(Node root) throws ParserException {
		// Fails before any field changes, so a description without a device element leaves the
		// previous one in place.
		Node device = root.getNode(ELEM_NAME);
		if (device == null)
			throw new ParserException("no device element");
		rootNode = root;
		deviceNode = device;
		serviceList.clear();
		Node listNode = deviceNode.getNode(ServiceList.ELEM_NAME);
		// Only serviceList children named service are kept; a description without a serviceList
		// leaves the device with no services.
		for (int n = 0; listNode != null && n < listNode.getNNodes(); n++) {
			if (listNode.getNode(n).getName().equals(Service.ELEM_NAME))
				serviceList.add(new Service(listNode.getNode(n)));
		}
	}

	public Node getDeviceNode() {
		return deviceNode;
	}

	public String getDeviceType() {
		return deviceNode.getNodeValue("deviceType");
	}

	public String getFriendlyName() {
		return deviceNode.getNodeValue("friendlyName");
	}

	public String getManufacture() {
		return deviceNode.getNodeValue("manufacturer");
	}

	public String getModelName() {
		return deviceNode.getNodeValue("modelName");
	}

	public String getModelNumber() {
		return deviceNode.getNodeValue("modelNumber");
	}

	public String getUDN() {
		return deviceNode.getNodeValue("UDN");
	}

	/** The UDN without its "uuid:"; DeviceInfoManagerImpl reads it by reflection. */
	private String getUUID() {
		String udn = getUDN();
		// For "uuid:1234" this gives "1234"; a UDN without the prefix is returned unchanged.
		return udn.startsWith("uuid:") ? udn.substring("uuid:".length()) : udn;
	}

	/** The service of that type; a type without its version matches any version. */
	public Service getService(String serviceType) {
		for (int n = 0; n < serviceList.size(); n++) {
			Service service = serviceList.getService(n);
			String type = service.getServiceType();
			// The ":" guard stops a prefix from matching a longer name: asking for ...:Foo matches
			// ...:Foo:1 but not ...:FooBar:1. The first match in description order wins.
			if (type.equals(serviceType) || type.startsWith(serviceType + ":"))
				return service;
		}
		return null;
	}

	/** The state variable of that name in any of the services. */
	public StateVariable getStateVariable(String name) {
		// Services are searched in description order, so a name used by two services resolves to
		// the first one.
		for (int n = 0; n < serviceList.size(); n++) {
			StateVariable stateVar = serviceList.getService(n).getStateVariable(name);
			if (stateVar != null)
				return stateVar;
		}
		return null;
	}

	////////////////////////////////////////////////
	//	Start and stop
	////////////////////////////////////////////////

	/** With true, start() sends no ssdp:alive; the first goes out with the periodic ones. */
	public void setDeferSSDPalive(boolean defer) {
		deferSSDPalive = defer;
	}

	public String getLocation() {
		return "http://" + interfaceAddress + ":" + httpPort + DESCRIPTION_URI;
	}

	public boolean start() {
		return start(HostInterface.getInterface());
	}

	public synchronized boolean start(String ip) {
		stop();
		interfaceAddress = ip;
		httpServer = new HTTPServer();
		int port = httpPort;
		// open fails on a port that is taken, and each failure moves to the next port. The limit
		// counts from the old httpPort, which the loop leaves unchanged until a port is found.
		while (!httpServer.open(ip, port)) {
			if (++port >= httpPort + HTTP_PORT_TRIES) {
				httpServer = null;
				return false;
			}
		}
		httpPort = port;
		httpServer.addRequestListener(this);
		httpServer.start();
		// The interval is half the lease, so each ssdp:alive arrives when the previous one has
		// used half of its max-age.
		ssdpSocket = new SSDPSocket(this, LEASE_TIME * 1000L / 2);
		// If the SSDP side cannot open, stop also closes the HTTP server started just above. Its
		// byebye posts are dropped, because the failed open has already closed the socket's send
		// side.
		if (!ssdpSocket.open(ip)) {
			stop();
			return false;
		}
		ssdpSocket.start();
		if (!deferSSDPalive)
			announce();
		return true;
	}

	public synchronized boolean stop() {
		if (ssdpSocket != null) {
			// Byebye goes to the same targets the alive messages used, and it is sent before the
			// socket closes.
			for (String target : getNotifyTargets())
				ssdpSocket.post(SSDP.getMessage("NOTIFY * HTTP/1.1",
						"HOST", SSDP.ADDRESS + ":" + SSDP.PORT, "NT", target,
						"NTS", "ssdp:byebye", "USN", getUSN(target)));
			ssdpSocket.close();
			ssdpSocket = null;
		}
		if (httpServer != null) {
			httpServer.stop();
			httpServer.close();
			httpServer = null;
		}
		return true;
	}

	////////////////////////////////////////////////
	//	SSDP
	////////////////////////////////////////////////

	/** The root device, the UDN, the device type and each service type. */
	private Set<String> getNotifyTargets() {
		// A LinkedHashSet drops repeats, such as two services of one type, and keeps the order:
		// root device, UDN, device type, then services.
		Set<String> targets = new LinkedHashSet<String>();
		targets.add(ROOTDEVICE);
		targets.add(getUDN());
		targets.add(getDeviceType());
		for (int n = 0; n < serviceList.size(); n++)
			targets.add(serviceList.getService(n).getServiceType());
		return targets;
	}

	private String getUSN(String target) {
		// The UDN target's USN is the UDN alone; every other target gets UDN::target, for example
		// uuid:1234::upnp:rootdevice.
		return target.equals(getUDN()) ? target : getUDN() + "::" + target;
	}

	/** Sends ssdp:alive for each notification target. */
	public void announce() {
		// The field is read once into a local because stop may clear it from another thread while
		// the loop runs. Before start or after stop, nothing is sent.
		SSDPSocket sock = ssdpSocket;
		if (sock == null)
			return;
		for (String target : getNotifyTargets())
			sock.post(SSDP.getMessage("NOTIFY * HTTP/1.1",
					"HOST", SSDP.ADDRESS + ":" + SSDP.PORT, "CACHE-CONTROL", "max-age=" + LEASE_TIME,
					"LOCATION", getLocation(), "NT", target, "NTS", "ssdp:alive",
					"SERVER", HTTPResponse.SERVER, "USN", getUSN(target)));
	}

	/** Answers an M-SEARCH for ssdp:all or one of the targets, unicast to its sender. */
	public void searchReceived(SSDPPacket packet) {
		SSDPSocket sock = ssdpSocket;
		String st = packet.getST();
		for (String target : getNotifyTargets()) {
			// ssdp:all gets one answer per target. Any other ST gets at most one answer, and an ST
			// that names no target gets none. Each answer is sent by unicast to the sender's
			// socket address.
			if (sock != null && (st.equals(SSDP.ALL) || st.equals(target)))
				sock.post(SSDP.getMessage("HTTP/1.1 200 OK",
						"CACHE-CONTROL", "max-age=" + LEASE_TIME,
						"DATE", new Date(Calendar.getInstance()).getDateString(), "EXT", "",
						"LOCATION", getLocation(), "SERVER", HTTPResponse.SERVER, "ST", target,
						"USN", getUSN(target)), packet.getRemoteAddress());
		}
	}

	////////////////////////////////////////////////
	//	HTTP
	////////////////////////////////////////////////

	/** A service URL of the description as the path that requests give. */
	private static String getPath(String url) {
		return URI.create(DESCRIPTION_URI).resolve(url).getPath();
	}

	private static HTTPResponse createXMLResponse(Node node) {
		// When there is no node to serve, as for a service whose SCPD was never loaded or a device
		// with no description, the answer is 404.
		if (node == null)
			return new HTTPResponse(404);
		HTTPResponse httpRes = new HTTPResponse(200);
		httpRes.setContentType(XML.CONTENT_TYPE);
		httpRes.setContent(XML.VERSION_HEADER + node.toString());
		return httpRes;
	}

	public void httpRequestRecieved(HTTPRequest httpReq) {
		String method = httpReq.getMethod();
		String uri = httpReq.getURI();
		// The description is matched first. Then each service is checked in order by its SCPD,
		// control and event URL, and the first match handles the request.
		if (method.equals("GET") && uri.equals(DESCRIPTION_URI)) {
			httpReq.post(createXMLResponse(rootNode));
			return;
		}
		for (int n = 0; n < serviceList.size(); n++) {
			Service service = serviceList.getService(n);
			if (method.equals("GET") && uri.equals(getPath(service.getSCPDURL()))) {
				httpReq.post(createXMLResponse(service.getSCPDNode()));
				return;
			}
			if (method.equals("POST") && uri.equals(getPath(service.getControlURL()))) {
				httpReq.post(service.controlReceived(httpReq));
				return;
			}
			if ((method.equals("SUBSCRIBE") || method.equals("UNSUBSCRIBE"))
					&& uri.equals(getPath(service.getEventSubURL()))) {
				// The service sends its own answer to the subscription, so nothing is posted here.
				service.subscriptionReceived(httpReq);
				return;
			}
		}
		// Any other method, or a path no service claims, gets 404.
		httpReq.returnResponse(404);
	}
}
