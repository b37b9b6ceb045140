/*
 * Describes one DLNA resource of a recorded entry and fills items with all their resources. The
 * static builder derives protocol strings and attribute lists from the entry. It then attaches, in
 * order, the original content, a subtitle for videos, album art, a micro thumbnail for images and
 * a small thumbnail. The item must already belong to a content directory, because every export URL
 * comes from there by item ID. Reading a resource's bytes is handed to the shared database, keyed
 * by the stored URI.
 */
package com.samsung.mlupnp.upnp.media.server.object.item.sat;

import android.net.Uri;

import com.samsung.mlupnp.upnp.media.server.ContentDirectory;
import com.samsung.mlupnp.upnp.media.server.directory.doa.DOADatabase;
import com.samsung.mlupnp.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.mlupnp.upnp.media.server.directory.doa.FileType;
import com.samsung.mlupnp.upnp.media.server.object.DLNAProfileParser;
import com.samsung.mlupnp.upnp.media.server.object.ResourceProperty;
import com.samsung.mlupnp.xml.Attribute;
import com.samsung.mlupnp.xml.AttributeList;

import java.io.InputStream;

/**
 * This is DOAResourceProperty class
 */
public class DOAResourceProperty extends ResourceProperty {
    /**
     * Shared by every instance and by the static builder, and fetched once when the class loads.
     */
    public static DLNAProfileParser profileParser = DLNAProfileParser.getParser(); // use
                                                                                   // DLNAProfileParser
                                                                                   // class
    public AttributeList attributes = null;

    /* android */
    public Uri uri = null;

    /**
     * @param contentURI
     * @param contentFeaturesHeader
     * @param attributes
     * @param uri
     */
    public DOAResourceProperty(String contentURI, String contentFeaturesHeader,
            AttributeList attributes, Uri uri) {
        // The URI must be non-null, because calling toString on it here throws
        // NullPointerException otherwise. Its string form becomes the stream source, and the
        // object itself is kept for getInputStream.
        super(contentURI, contentFeaturesHeader, attributes);

        setInputstreamUriString(uri.toString());

        this.uri = uri;
        this.attributes = attributes;
    }

    /**
     * Does nothing when either argument is null. Every export URL is keyed by the item's ID, so
     * the item needs its ID and content directory set first.
     */
    public static void buildDOAResourceProperty(DOARecordedItemNode item, DOARecordedInfo entry) {
        if (item == null || entry == null) {
            return;
        }
        AttributeList attributes = new AttributeList();

        // Protocol for the original content, built from its MIME type and pixel size. The subtitle
        // resource also uses it, because the variable is only reassigned after that point.
        String protocol = profileParser.buildProtocol(entry.getMimeType(), // Content
                                                                           // mime
                                                                           // type
                entry.getWidth(), // Content width(resolution)
                entry.getHeight(), // Content height(resolution)
                profileParser.PROTOCOL_TYPE_ORIGIN);

        // resolution
        if (entry.getResolution() != null && entry.getResolution().length() != 0) {
            Attribute attr = new Attribute("resolution", entry.getResolution());
            attributes.add(attr);
        }

        // size : bytes
        Attribute fileSize = new Attribute("size", String.valueOf(entry.getSize()));
        attributes.add(fileSize);

        // duration
        if (entry.getDurationTime() != null) {
            Attribute durationTime = new Attribute("duration", entry.getDurationTime());
            attributes.add(durationTime);
        }

        ContentDirectory dir = item.getContentDirectory();
        // Without a content directory no export URL can be made, so the item gets no resources,
        // even though the attributes are already built.
        if (dir == null) {
            return;
        }

        // content (original)
        String exportUri = dir.getContentExportURL(item.getID());
        DOAResourceProperty res = new DOAResourceProperty(exportUri, protocol, attributes,
                entry.getUri());
        item.addResource(res);

        item.imageDB_id = entry.getImageDB_ID();
        item.setAudioAlbum_id(entry.getAudioDB_ID());

        // subtitle
        if (entry.getTYPE() == FileType.Video) {
            // Only video entries get a subtitle, and only when getSubTitleFile resolves the path.
            // A null at either step skips the subtitle silently.
            String filePath = entry.getSubTitle();
            if (filePath != null) {
                filePath = ResourceProperty.getSubTitleFile(filePath);
                if (filePath != null) {
                    exportUri = dir.getContentSubtitleExportURL(item.getID());
                    DOASubtitleProperty subtitle = new DOASubtitleProperty(exportUri, protocol,
                            filePath);
                    item.addResource(subtitle);
                }
            }
        }

        // album art
        if (entry.getAlbumArtUri() != null && entry.getAlbumArtUri().length() > 0) {
            // A null or empty album art path adds nothing. Otherwise upnp:albumArtURI is
            // overwritten with the export URL, replacing the raw value the item node constructor
            // set.
            String filePath = entry.getAlbumArtUri();
            exportUri = dir.getContentAlbumArtExportURL(item.getID());
            // Album art is always advertised as JPEG with size 0 by 0, whatever the actual file
            // is.
            protocol = profileParser.buildProtocol("image/jpeg", // album art
                                                                 // image
                                                                 // format
                    0, // album art resolution
                    0, // album art resolution
                    profileParser.PROTOCOL_TYPE_ORIGIN);
            DOAAlbumartProperty res2 = new DOAAlbumartProperty(exportUri, protocol, filePath);
            item.addResource(res2); // album art resource
            item.setProperty("upnp:albumArtURI", exportUri);
        }

        // content (micro thumbnail) for image
        if (entry.getTYPE() == FileType.Image) {
            Uri uri = entry.getUri();

            exportUri = dir.getContentMicroThumbnailExportURL(item.getID());

            String thumbnailMime = "image/jpeg"; // thumbnail image format
            // sqrt(120 * 120) is 120, so both sides are 120 pixels, which matches the fixed
            // resolution attribute below.
            int width = (int) Math.sqrt(120 * 120);
            int height = (int) Math.sqrt(120 * 120);

            protocol = profileParser.buildProtocol(thumbnailMime, width, height,
                    profileParser.PROTOCOL_TYPE_MICRO);

            AttributeList attr = new AttributeList();
            Attribute resolution = new Attribute("resolution", "120x120");
            attr.add(resolution);

            // The micro thumbnail is generated from the image URI the first time it is read or
            // measured, not here.
            DOAThumbnailProperty microThumbnailRes = new DOAThumbnailProperty(exportUri, protocol,
                    uri, attr);
            item.addResource(microThumbnailRes);
        }
        // content (small thumbnail)
        if (entry.getThumbnailsUri() != null) {
            AttributeList attr = new AttributeList();
            exportUri = dir.getContentSmallThumbnailExportURL(item.getID());

            String thumbnailMime = "image/jpeg"; // thumbnail image format

            // Width and height are cast to int for the protocol, while the resolution attribute
            // below concatenates the raw values.
            protocol = profileParser.buildProtocol(thumbnailMime, (int) entry.getThumbnailsWidth(),
                    (int) entry.getThumbnailsHeight(), profileParser.PROTOCOL_TYPE_SMALL);

            Attribute fs = new Attribute("size", String.valueOf(entry.getThumbnailsSize()));
            attr.add(fs);

            Attribute resolution = new Attribute(
                    "resolution",
                    String.valueOf(entry.getThumbnailsWidth() + "x"
                            + entry.getThumbnailsHeight()));
            attr.add(resolution);

            // The small thumbnail reuses this class, so its bytes are read from the database
            // through the thumbnail URI.
            DOAResourceProperty smallThumbnailRes = new DOAResourceProperty(exportUri, protocol,
                    attr, entry.getThumbnailsUri());
            item.addResource(smallThumbnailRes);
        }
    }

    @Override
    public InputStream getInputStream() {
        // Streams come from the database singleton for the stored URI; this class holds no bytes
        // of its own.
        DOADatabase db = DOADatabase.getInstance();
        return db.getInputStream(uri);
    }

    @Override
    public void deleteContent() {

    }

}
