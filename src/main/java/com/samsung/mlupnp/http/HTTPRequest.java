package com.samsung.mlupnp.http;

/**
 * A request read from an accepted socket; its response goes back on the same socket.
 */
public class HTTPRequest extends HTTPPacket {

	private HTTPSocket httpSocket;

	public void setSocket(HTTPSocket httpSocket) {
		this.httpSocket = httpSocket;
	}

	public String getMethod() {
		return getFirstLineToken(0);
	}

	public String getURI() {
		return getFirstLineToken(1);
	}

	/** The local IP address of the socket the request came in on. */
	public String getLocalAddress() {
		return httpSocket.getSocket().getLocalAddress().getHostAddress();
	}

	public boolean post(HTTPResponse httpRes) {
		return httpSocket.post(httpRes);
	}

	public boolean returnResponse(int statusCode) {
		return post(new HTTPResponse(statusCode));
	}
}
