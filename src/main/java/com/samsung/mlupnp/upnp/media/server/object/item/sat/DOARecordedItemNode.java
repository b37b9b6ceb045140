/*
 * Builds a content-tree item from a recorded entry. It copies artist, title and creator, derives
 * the UPnP class from the MIME type, and sets an album art URI only when the entry has one.
 */
package com.samsung.mlupnp.upnp.media.server.object.item.sat;

import com.samsung.mlupnp.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.mlupnp.upnp.media.server.object.DLNAProfileParser;
import com.samsung.mlupnp.upnp.media.server.object.item.ItemNode;

public class DOARecordedItemNode extends ItemNode {

    public DOARecordedItemNode(DOARecordedInfo Info) {
        setArtist(Info.getArtist());
        setTitle(Info.getTitle());
        setCreator(Info.getCreator());
        setUPnPClass(DLNAProfileParser.getParser().getUPnPClassByMimetype(Info.getMimeType()));
        if (Info.getAlbumArtUri() != null) {
            setProperty("upnp:albumArtURI", Info.getAlbumArtUri().toString());
        }
    }

}
