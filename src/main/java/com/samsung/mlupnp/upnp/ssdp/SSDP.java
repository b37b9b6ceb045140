package com.samsung.mlupnp.upnp.ssdp;

public class SSDP {

	public final static String ADDRESS = "239.255.255.250";
	public final static int PORT = 1900;
	public final static int TTL = 4;
	public final static String ALL = "ssdp:all";

	/** A message: the start line, then each name and value of the headers. */
	public static String getMessage(String startLine, String... headers) {
		StringBuilder buf = new StringBuilder(startLine).append("\r\n");
		for (int n = 0; n + 1 < headers.length; n += 2)
			buf.append(headers[n]).append(": ").append(headers[n + 1]).append("\r\n");
		return buf.append("\r\n").toString();
	}
}
