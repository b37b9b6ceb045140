/*
 * A res property whose protocolInfo string is kept both in the protocol field and as its
 * protocolInfo attribute. The MIME type and fourth field are parsed from it on demand through the
 * shared DLNAProfileParser and cached in fields. Subclasses supply the content stream and
 * deletion. getSubTitleFile is a static helper that looks for a .smi file next to a media path.
 */
package com.samsung.mlupnp.upnp.media.server.object;

import com.samsung.mlupnp.xml.Attribute;
import com.samsung.mlupnp.xml.AttributeList;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

public abstract class ResourceProperty extends ContentProperty {
	public static DLNAProfileParser parser = DLNAProfileParser.getParser();


	public String protocol = "";
	public String mimeType = "";
	public String fourthField = "";
	public String inputstreamUri = "";
	public abstract void deleteContent();
	public abstract InputStream getInputStream();

	public ResourceProperty(String val, String protocol) {
		this(val, protocol, null);
	}

	public ResourceProperty(String val, String protocol, AttributeList attrList) {
		setName("res");
		setValue(val);
		this.protocol = protocol;
		if (attrList != null) {
			Iterator<Attribute> it = attrList.iterator();
			while (it.hasNext()) {
				Attribute attribute = (Attribute) it.next();
				addAttribute(attribute);
			}
		}
		// protocolInfo is added after any copied attributes.
		addAttribute("protocolInfo", protocol);
	}

	/**
	 * Once read, the MIME type stays cached. updateProtocol does not clear it, so later calls keep
	 * returning the MIME type of the earlier protocol. Throws if the protocol has fewer than three
	 * fields.
	 */
	public String getMimeType() {
		if (mimeType.equals("")) {
			mimeType = parser.getMimeType(getProtocol());
		}
		return mimeType;
	}

	/**
	 * An empty or * value is re-parsed on every call, so while the cache is a wildcard it follows
	 * updateProtocol.
	 */
	public String get4thfield() {
		if (fourthField == null || fourthField.equals("") || fourthField.equals("*")) {
			fourthField = parser.get4thField(getProtocol());
		}
		return fourthField;
	}

	public String getProtocol() {
		return protocol;
	}

	public long getContentLength() {
		Attribute attribute = getAttribute("size");
		if (attribute == null)
			return 0;
		// A missing size attribute gives 0, and a non-numeric size throws NumberFormatException.
		return Long.valueOf(attribute.getValue());
	}

	public void updateProtocol(String protocol) {
		this.protocol = protocol;
		setAttribute("protocolInfo", protocol);
	}

	public String getInputstreamUriString() {
		return inputstreamUri;
	}

	public void setInputstreamUriString(String uri) {
		inputstreamUri = uri;
	}

	public void setUri(String uri) {
		setValue(uri);
	}

	public static String getSubTitleFile(String path) {
		// /media/movie.mp4 gives /media/movie.smi if that file exists. A path with no dot, or with
		// only a leading one (pos 0), gives null.
		int pos = path.lastIndexOf(".");
		if (pos <= 0)
			return null;

		StringBuilder subTitleFile = new StringBuilder();
		subTitleFile.append(path.substring(0, pos));
		subTitleFile.append(".smi");
		if (new File(subTitleFile.toString()).exists())
			return subTitleFile.toString();
		else
			return null;
	}
}
