/*
 * Builds a UPnP item from a DOARecordedInfo record. It copies the artist, title and creator, and
 * maps the MIME type to a UPnP class through the shared DLNAProfileParser.
 */
package com.samsung.upnp.media.server.object.item.sat;

import com.samsung.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.item.ItemNode;

public class DOARecordedItemNode extends ItemNode {
	
	public DOARecordedItemNode(DOARecordedInfo doaInfo) {
		setArtist(doaInfo.getArtist());
		setTitle(doaInfo.getTitle());
		setCreator(doaInfo.getCreator());
		
		DLNAProfileParser parser = DLNAProfileParser.getParser();
		String UPnPClass = parser.getUPnPClassByMimetype(doaInfo.getMimeType());
		setUPnPClass(UPnPClass);
		
		// Stores the raw album-art value here; buildDOAResourceProperty replaces it with an export
		// URL when it adds an album-art resource.
		if (doaInfo.getAlbumArtUri() != null)
			setProperty("upnp:albumArtURI", doaInfo.getAlbumArtUri().toString());
	}

}
