package com.samsung.mlupnp.http;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/** Reads one request from an accepted socket, hands it to the server's listeners, closes. */
public class HTTPServerThread implements Runnable {

	/** Sockets accepted and not yet closed; HTTPServer waits while there are too many. */
	public static final AtomicInteger usedServerSocket = new AtomicInteger();

	private HTTPServer httpServer;
	private Socket sock;

	public HTTPServerThread(HTTPServer httpServer, Socket sock) {
		this.httpServer = httpServer;
		this.sock = sock;
	}

	public void run() {
		HTTPSocket httpSock = new HTTPSocket(sock);
		try {
			HTTPRequest httpReq = new HTTPRequest();
			httpReq.setSocket(httpSock);
			httpReq.setHttpServer(httpServer);
			if (httpReq.read(httpSock))
				httpServer.performRequestListener(httpReq);
			// A large or chunked body was read into a temporary file.
			httpReq.removeContent();
		} finally {
			httpSock.close();
			usedServerSocket.decrementAndGet();
		}
	}
}
