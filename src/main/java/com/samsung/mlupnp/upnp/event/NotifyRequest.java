package com.samsung.mlupnp.upnp.event;

import com.samsung.mlupnp.http.HTTPRequest;
import com.samsung.mlupnp.http.HTTPSocket;
import com.samsung.mlupnp.xml.XML;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/** A GENA NOTIFY: one event (a property set) for one subscriber. */
public class NotifyRequest extends HTTPRequest {

	/** The SEQ is the subscriber's count at this call. */
	public void setRequest(Subscriber sub, String sid, String propertySet) {
		setHeader("NT", "upnp:event");
		setHeader("NTS", "upnp:propchange");
		setHeader("SID", sid);
		setHeader("SEQ", Long.toString(sub.getNotifyCount()));
		setContentType(XML.CONTENT_TYPE);
		setContent(propertySet);
	}

	/** Sends the request to the delivery URL; true when the subscriber answers 200. */
	public boolean post(String url, int timeout) {
		try (Socket sock = new Socket()) {
			URL deliveryURL = new URL(url);
			int port = (deliveryURL.getPort() < 0) ? 80 : deliveryURL.getPort();
			sock.connect(new InetSocketAddress(deliveryURL.getHost(), port), timeout);
			sock.setSoTimeout(timeout);
			setHost(deliveryURL.getHost(), port);
			String path = (deliveryURL.getFile().length() == 0) ? "/" : deliveryURL.getFile();
			if (!new HTTPSocket(sock).post("NOTIFY " + path + " HTTP/1.1\r\n", this))
				return false;
			String statusLine = new BufferedReader(new InputStreamReader(sock.getInputStream()))
					.readLine();
			return statusLine != null && statusLine.contains(" 200");
		} catch (Exception e) {
			return false;
		}
	}
}
