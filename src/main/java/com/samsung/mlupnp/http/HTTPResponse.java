/*
 * The constructor fixes the status code and, for final codes, the default headers; the version and
 * header storage come from HTTPPacket.
 */
package com.samsung.mlupnp.http;

import java.util.Calendar;

public class HTTPResponse extends HTTPPacket {

	/**
	 * Computed once at class load from the os.name and os.version system properties plus
	 * HTTPServer's name and version.
	 */
	public final static String SERVER = System.getProperty("os.name") + "/"
			+ System.getProperty("os.version") + " UPnP/1.0 " + HTTPServer.NAME + "/"
			+ HTTPServer.VERSION;

	private int statusCode;

	/** A final response (200 and up) closes the connection and says so. */
	public HTTPResponse(int statusCode) {
		this.statusCode = statusCode;
		// Informational codes such as 100 Continue get no headers at all, not even Content-Length.
		if (statusCode < 200)
			return;
		setServer(SERVER);
		setDate(Calendar.getInstance());
		setConnection("close");
		setContentLength(0);
	}

	public String getStatusLineString() {
		return "HTTP/" + getVersion() + " " + statusCode + " " + getReasonPhrase(statusCode) + "\r\n";
	}

	/**
	 * Any code not listed, e.g. 401 or 503, gets the phrase "Not Implemented".
	 */
	public static String getReasonPhrase(int code) {
		switch (code) {
		case 100: return "Continue";
		case 200: return "OK";
		case 400: return "Bad Request";
		case 404: return "Not Found";
		case 412: return "Precondition Failed";
		case 417: return "Expectation Failed";
		case 500: return "Internal Server Error";
		default: return "Not Implemented";
		}
	}
}
