/*
 * Builds the root element of a DIDL-Lite document, declaring the default DIDL-Lite namespace and
 * the dc, upnp, dlna and sec prefixes that child elements use.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.xml.Node;

public class DIDLLiteNode extends Node
{
	public DIDLLiteNode()
	{
		super();
		
		setName("DIDL-Lite");
		setAttribute("xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
		setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
		setAttribute("xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
		setAttribute("xmlns:dlna", "urn:schemas-dlna-org:metadata-1-0/");
		setAttribute("xmlns:sec", "urn:schemas-samsung-com:metadata-1-0/");
	}
}
