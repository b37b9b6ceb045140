/*
 * Base for a "res" property: the URI is the element value and the protocol is also written as its
 * protocolInfo attribute. Subclasses supply the content stream and deletion. The MIME type and
 * fourth field are fetched lazily from the shared parser and then cached.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.xml.Attribute;
import com.samsung.xml.AttributeList;

import java.io.File;
import java.io.InputStream;

public abstract class ResourceProperty extends ContentProperty {
	static DLNAProfileParser parser = DLNAProfileParser.getParser();
	String protocol = "";
	String mime = "";
	String feature = "";
	String inputStreamUriString = "";

	public ResourceProperty(String uri, String protocol) {
		this(uri, protocol, null);
	}

	/**
	 * protocolInfo is added after any attributes from the list.
	 */
	public ResourceProperty(String uri, String protocol, AttributeList attirbuteList)
	{
		setName("res");
		setValue(uri);
		this.protocol = protocol;

		if (attirbuteList != null) {
			for (Attribute attribute : attirbuteList) {
				addAttribute(attribute);
			}
		}

		addAttribute("protocolInfo", protocol);
	}

	public abstract void deleteContent();

	public abstract InputStream getInputStream();

	/**
	 * Swaps the last extension for .smi and returns that path only if the file exists, so
	 * "/m/a.mp4" gives "/m/a.smi". A path with no dot, or with its only dot at index 0, gives
	 * null.
	 */
	public static String getSubTitleFile(String mediaPath) {
		int pos = mediaPath.lastIndexOf(".");
		if (pos <= 0) {
			return null;
		}
		String subTitlePath = mediaPath.substring(0, pos) + ".smi";
		File file = new File(subTitlePath);
		if (file.exists()) {
			return subTitlePath;
		}
		return null;
	}

	public String get4thfield() {
		// An empty value or "*" counts as unknown, so the parser is asked again on each call until
		// it returns something else.
		if ((this.feature == null) || (this.feature.equals(""))
				|| (this.feature.equals("*"))) {
			this.feature = parser.get4thField(getProtocol());
		}
		return this.feature;
	}

	public long getContentLength() {
		Attribute attr = getAttribute("size");
		if (attr == null)
			return 0L;
		// A non-numeric size attribute makes Long.valueOf throw NumberFormatException.
		return Long.valueOf(attr.getValue()).longValue();
	}

	public String getInputstreamUriString() {
		return this.inputStreamUriString;
	}

	public String getMimeType() {
		if (this.mime.equals("")) {
			this.mime = parser.getMimeType(getProtocol());
		}
		return this.mime;
	}

	public String getProtocol() {
		return this.protocol;
	}

	public void setInputstreamUriString(String uriString) {
		this.inputStreamUriString = uriString;
	}

	public void setUri(String uri) {
		setValue(uri);
	}

	public void updateProtocol(String protocol) {
		// The cached mime and feature values are left unchanged.
		this.protocol = protocol;
		setAttribute("protocolInfo", protocol);
	}
}
