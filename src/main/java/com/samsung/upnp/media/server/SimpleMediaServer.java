/*
 * Serves one media item over HTTP: startServer opens the server on the first port that binds,
 * listens to it and returns a base URL. Each request is answered by CDSResponseBuilder using the
 * item last passed to registerContent, which is the only state requests share.
 */
package com.samsung.upnp.media.server;

import com.samsung.api.Debugs;
import com.samsung.http.HTTPRequest;
import com.samsung.http.HTTPRequestListener;
import com.samsung.http.HTTPServer;
import com.samsung.upnp.media.server.object.item.ItemNode;

import java.util.ArrayList;

public class SimpleMediaServer implements HTTPRequestListener {
	public static final int DEFAULT_HTTP_PORT = 23574;

	private HTTPServer server = new HTTPServer();
	ItemNode playItem;

	// Start server

	public String startServer(String bindAddress) {
		// A second start returns null without touching the running server.
		if (server.isOpened() == true) {
			Debugs.info("server is already started");
			return null;
		}

		// Try successive ports, giving up after 100 attempts past the default
		int port = DEFAULT_HTTP_PORT;
		// Ports 23574 through 23674 are tried; when the port reaches 23675, null is returned.
		while (server.open(bindAddress, port) == false) {
			port++;
			if ((port - DEFAULT_HTTP_PORT) > 100) {
				Debugs.info("fail to start a simple media server");
				return null;
			}
		}

		Debugs.info("Simple media server starts!!! - Address: " + bindAddress + " Port: " + port);
		server.addRequestListener(this);
		server.start();

		// If only the default port fails, the URL ends in ":23575".
		return "http://" + bindAddress + ":" + port;
	}

	public boolean isServerStarted() {
		if (server == null)
			return false;
		return server.isOpened();
	}

	// Stop server

	public void stopServer() {
		server.stop();
		server.close();
	}

	// Thread Method

	@Override
	public void httpRequestRecieved(HTTPRequest httpRequest) {
		Debugs.info("uri = " + httpRequest.getURI());
		// playItem stays null until registerContent is called.
		httpRequest.post(CDSResponseBuilder.buildResponse(httpRequest, playItem));
	}
	
	public void registerContent(ItemNode item) {
		// Replaces any earlier item, so only one is served at a time.
		playItem = item;
	}
	
	public void unregisterContent(ItemNode item) {
	}
	
	public ArrayList<ItemNode> getRegisteredContents() {
			return null;
	}
}
