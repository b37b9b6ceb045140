/*
 * Publishes one media item, described by a string property map, over an embedded HTTP server.
 * start checks that the required metadata is present, takes the host interface address, and opens
 * the server on the first free port counting up from the default. It then builds the item node
 * from the properties, adding a resource URL and any subtitle, and registers itself as the request
 * listener. Every request is answered with a response built from that one item node, and stop
 * shuts the server down.
 */
package com.samsung.mlupnp.upnp;

import android.graphics.BitmapFactory;

import com.samsung.mlupnp.api.Debugs;
import com.samsung.mlupnp.http.HTTPRequest;
import com.samsung.mlupnp.http.HTTPRequestListener;
import com.samsung.mlupnp.http.HTTPServer;
import com.samsung.mlupnp.net.HostInterface;
import com.samsung.mlupnp.upnp.media.server.CDSResponseBuilder;
import com.samsung.mlupnp.upnp.media.server.object.DLNAProfileParser;
import com.samsung.mlupnp.upnp.media.server.object.ResourceProperty;
import com.samsung.mlupnp.upnp.media.server.object.item.ItemNode;
import com.samsung.mlupnp.upnp.media.server.object.item.SimpleResourceProperty;
import com.samsung.mlupnp.upnp.media.server.object.item.sat.DOASubtitleProperty;
import com.samsung.mlupnp.xml.Node;
import com.samsung.mlupnp.xml.ParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class SimpleDevice implements HTTPRequestListener {

	/**
	 * Starting point of the port search in start; configureNetwork resets httpPort to this value.
	 */
	public final static int DEFAULT_HTTP_PORT = 23574;

	////////////////////////////////////////////////
	//	Member
	////////////////////////////////////////////////

	// IP address for embbeded HTTP server
	public String ipAddress = "localhost";

	// HTTP port for embbeded HTTP server
	public int httpPort = DEFAULT_HTTP_PORT;

	// properties for resource in the item node
	public HashMap<String, String> properties = null;

	// embbeded HTTP server instance
	public HTTPServer httpServer = null;

	/**
	 * Filled by buildItem and then read by postResponse and getItemNode.
	 */
	public ItemNode itemNode = null;

	////////////////////////////////////////////////
	//	Constructor
	////////////////////////////////////////////////

	public SimpleDevice(HashMap<String, String> properties) {
		// The item node starts empty and stays so until buildItem runs.
		itemNode = new ItemNode();
		this.properties = properties;
	}

	////////////////////////////////////////////////
	//	HTTP request 
	////////////////////////////////////////////////

	public final void postResponse(HTTPRequest httpReq) {
		// The URI is not examined, so every request receives a response built from the same
		// itemNode.
		String contentStr = CDSResponseBuilder.buildResponse(httpReq, itemNode);
		httpReq.post(contentStr);
	}

	////////////////////////////////////////////////
	//	accessor
	////////////////////////////////////////////////

	public final void setHttpServer(HTTPServer httpServer) {
		this.httpServer = httpServer;
	}

	////////////////////////////////////////////////
	//	Validation
	////////////////////////////////////////////////

	public final boolean hasRequiredMetadata() {
		String title = properties.get("title");
		String mimeType = properties.get("mime_type");
		String _size = properties.get("_size");

		// Only presence is checked, so an empty string still passes.
		if (title == null || mimeType == null || _size == null)
			return false;

		return true;
	}

	////////////////////////////////////////////////
	//	url
	////////////////////////////////////////////////

	public final String getBaseUrl() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("http://");
		buffer.append(ipAddress);
		buffer.append(":");
		buffer.append(httpPort);
		buffer.append("/");
		return buffer.toString();
	}

	public final String getSubtitleBaseUrl() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("http://");
		buffer.append(ipAddress);
		buffer.append(":");
		buffer.append(httpPort);
		// Adds "subtitle/" to the base URL; this prefix is used for the subtitle resource.
		buffer.append("/");
		buffer.append("subtitle/");
		return buffer.toString();
	}

	////////////////////////////////////////////////
	//	BuildItem
	////////////////////////////////////////////////

	public final void buildItem() {
		// Title
		String title = properties.get("title");

		// MimeType
		String mimeType = properties.get("mime_type");
		// Without a mime type the item gets no title or resource. start already requires
		// mime_type, so this only matters for direct calls.
		if (mimeType == null)
			return;

		String data = properties.get("_data");
		// Image
		if (mimeType.contains("image")) {
			// A substring test, so any type containing "image" matches; mime types matching none
			// of the three branches get no UPnP class but still get a title and resource.
			itemNode.setUPnPClass("object.item.imageItem.photo");
			if (data != null) {
				try {
					FileInputStream fis = new FileInputStream(data);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Reads only the image bounds into opts without decoding the pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(fis, null, opts);
					fis.close();
					// The dimensions go into the shared properties map before the resource is
					// built from that map below.
					properties.put("width", String.valueOf(opts.outWidth));
					properties.put("height", String.valueOf(opts.outHeight));
				} catch (FileNotFoundException e) {
					// A missing file is only printed; width and height stay unset and the build
					// continues.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Video
		else if (mimeType.contains("video")) {
			itemNode.setUPnPClass("object.item.videoItem.movie");
			// Video and audio get placeholder dimensions of 0.
			properties.put("width", "0");
			properties.put("height", "0");
		}
		// Audio
		else if (mimeType.contains("audio")) {
			itemNode.setUPnPClass("object.item.audioItem.musicTrack");
			properties.put("width", "0");
			properties.put("height", "0");
		}

		itemNode.setTitle(title);

		// res
		SimpleResourceProperty simpleRes = SimpleResourceProperty.createSimpleResourceProperty(getBaseUrl(), properties);
		itemNode.addResource(simpleRes);

		// subtitle
		if (data != null) {
			// A null result means no subtitle file, and only the media resource is added.
			String subTitleFile = ResourceProperty.getSubTitleFile(data);
			if (subTitleFile != null) {
				DLNAProfileParser dlnaProfile = DLNAProfileParser.getParser();
				// The protocol comes from the media's mime type with zero dimensions and the small
				// protocol type.
				String protocol = dlnaProfile.buildProtocol(mimeType, 0, 0, DLNAProfileParser.PROTOCOL_TYPE_SMALL);

				DOASubtitleProperty subRes = new DOASubtitleProperty(getSubtitleBaseUrl(), protocol, subTitleFile);
				itemNode.addResource(subRes);
			}
		}
	}

	////////////////////////////////////////////////
	//	Configure Network
	////////////////////////////////////////////////

	public final void configureNetwork() {
		// Binds HostInterface to ipAddress and resets httpPort to the default, overwriting any
		// earlier setHTTPPort value.
		UPnP.setEnable(9);

		// set bind address
		setInterfaceAddress(ipAddress);

		// set bind port
		setHTTPPort(DEFAULT_HTTP_PORT);
	}

	////////////////////////////////////////////////
	//	public methods
	////////////////////////////////////////////////

	public Node getItemNode() {
		try {
			String contentXMLStr = null;
			contentXMLStr = itemNode.toString(false);
			// The item is serialized to XML and parsed back into a Node; a parse failure returns
			// null. The local itemNode hides the field.
			Node itemNode = UPnP.getXMLParser().parse(contentXMLStr);
			return itemNode;
		} catch (ParserException e) {
		}
		return null;
	}

	////////////////////////////////////////////////
	//	HTTPRequestListener
	////////////////////////////////////////////////

	@Override
	public void httpRequestRecieved(HTTPRequest httpReq) {
		Debugs.info("uri = " + httpReq.getURI());

		// Nothing is routed by URI; the log line is the only use of it.
		postResponse(httpReq);
	}

	////////////////////////////////////////////////
	//	HTTP port
	////////////////////////////////////////////////

	public void setHTTPPort(int port) {
		// Only changes the field; an already opened server is not moved.
		httpPort = port;
	}

	////////////////////////////////////////////////
	//	Configure Network
	////////////////////////////////////////////////

	public void setInterfaceAddress(String address) {
		// A static call on HostInterface, so the setting is not held by this device.
		HostInterface.setInterface(address);
	}

	////////////////////////////////////////////////
	//	start
	////////////////////////////////////////////////

	public boolean start() {
		// Validate the required fields
		if (hasRequiredMetadata() == false)
			return false;

		// A local server; the field is set only once opening and building have succeeded.
		HTTPServer httpServer = new HTTPServer();

		// configure the network must be placed before build item
		ipAddress = HostInterface.getInterface();
		// ipAddress must be set before configureNetwork, which binds to it.
		configureNetwork();

		// Tries consecutive ports upward from 23574 until one opens, up to the highest valid port.
		while (httpServer.open(ipAddress, httpPort) == false) {
			// If 23574 and 23575 are taken, the loop opens 23576. Past 65535 it gives up, leaving
			// the field null.
			httpPort++;
			if (httpPort > 65535)
				return false;
		}

		System.out.println("ipAddress " + ipAddress + " httpPort " + httpPort);

		// build DIDL-Lite
		buildItem();

		// start HTTP server
		setHttpServer(httpServer);
		// The listener is added before start so that the first request already reaches
		// postResponse.
		httpServer.addRequestListener(this);
		httpServer.start();

		return true;
	}

	////////////////////////////////////////////////
	//	stop
	////////////////////////////////////////////////

	public boolean stop() {
		// Stays false when start never reached setHttpServer; otherwise it is the result of close.
		boolean ret = false;

		// stop HTTP server
		if (httpServer != null) {
			httpServer.stop();
			ret = httpServer.close();
		}

		return ret;
	}
}
