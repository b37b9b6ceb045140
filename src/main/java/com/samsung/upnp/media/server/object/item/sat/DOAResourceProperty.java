/*
 * Attaches the HTTP-exportable resources of a recorded DOA item: the media itself and, when they
 * exist, a subtitle, album art, a micro thumbnail and a small thumbnail. Each resource takes its
 * export URL from the item's ContentDirectory and its DLNA protocol string from the shared parser.
 * Resources built as DOAResourceProperty read their bytes from DOADatabase by content Uri when
 * they are served.
 */
package com.samsung.upnp.media.server.object.item.sat;

import android.net.Uri;

import com.samsung.upnp.media.server.ContentDirectory;
import com.samsung.upnp.media.server.directory.doa.DOADatabase;
import com.samsung.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.upnp.media.server.directory.doa.FileType;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.xml.Attribute;
import com.samsung.xml.AttributeList;

import java.io.InputStream;

public class DOAResourceProperty extends ResourceProperty {
	
	static DLNAProfileParser parser = DLNAProfileParser.getParser();
	private Uri inputStreamUri = null;
	private AttributeList attrs = null;
	
	/**
	 * inputStreamUri must be non-null, because its string form is stored through
	 * setInputstreamUriString before anything else.
	 */
	public DOAResourceProperty(String exportUrl, String protocol, AttributeList attrs, Uri inputStreamUri) {
		super(exportUrl, protocol, attrs);
		setInputstreamUriString(inputStreamUri.toString());
		this.inputStreamUri = inputStreamUri;
		this.attrs = attrs;
	}

	/**
	 * Leaves the underlying media untouched.
	 */
	@Override
	public void deleteContent() {
	}

	/**
	 * Opens the stored content Uri through the DOADatabase singleton on every call.
	 */
	@Override
	public InputStream getInputStream() {
		return DOADatabase.getInstance().getInputStream(inputStreamUri);
	}

	/**
	 * Does nothing if item, info or the item's ContentDirectory is null. All three checks run
	 * before any resource is added, so such an item gets no resources at all.
	 */
	public static void buildDOAResourceProperty(DOARecordedItemNode item, DOARecordedInfo info) {
		if (item == null || info == null)
			return;
		
		AttributeList attrs = new AttributeList();
		String protocol = parser.buildProtocol(info.getMimeType(), info.getWidth(), info.getHeight(), DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);

		// An empty resolution string is skipped like a null one, so no empty attribute is written.
		if (info.getResolution() != null && info.getResolution().length() != 0)
			attrs.add(new Attribute("resolution", info.getResolution()));
		
		attrs.add(new Attribute("size", String.valueOf(info.getSize())));

		if (info.getDurationTime() != null)
			attrs.add(new Attribute("duration", info.getDurationTime()));

		ContentDirectory contentDirectory = item.getContentDirectory();
		if (contentDirectory == null)
			return;

		String exportUrl = contentDirectory.getContentExportURL(item.getID());
		ResourceProperty resource;

		resource = new DOAResourceProperty(exportUrl, protocol, attrs, info.getUri());
		// The main resource is added before any other resource built here.
		item.addResource(resource);
		item.imageDB_id = info.getImageDB_ID();
		item.setAudioAlbum_id(info.getAudioDB_ID());

		if (info.getTYPE() == FileType.Video) {
			String srcSubTitle = info.getSubTitle();
			if (srcSubTitle != null) {
				// A subtitle resource is added only when getSubTitleFile resolves the source. A
				// video without one gets no subtitle resource.
				String subTitle = getSubTitleFile(srcSubTitle);
				if (subTitle != null) {
					String subtitleUrl = contentDirectory.getContentSubtitleExportURL(item.getID());
					resource = new DOASubtitleProperty(subtitleUrl, protocol, subTitle);
					item.addResource(resource);
				}
			}
		}

		if ((info.getAlbumArtUri() != null ) && info.getAlbumArtUri().length() > 0) {
			String srcAlbumart = info.getAlbumArtUri();
			String exportUrlAlbumart = contentDirectory.getContentAlbumArtExportURL(item.getID());
			String profileAlbumart = parser.buildProtocol("image/jpeg", 0, 0, DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);
			resource = new DOAAlbumartProperty(exportUrlAlbumart, profileAlbumart, srcAlbumart);
			item.addResource(resource);
			// Replaces the raw album-art value set by the DOARecordedItemNode constructor with the
			// exported URL.
			item.setProperty("upnp:albumArtURI", exportUrlAlbumart);
		}

		if (info.getTYPE() == FileType.Image) {
			String exportUrlMicro = contentDirectory.getContentMicroThumbnailExportURL(item.getID());
			// Images get a fixed 120x120 micro thumbnail. DOAThumbnailProperty generates it on
			// demand from the image's own Uri.
			String profileMicro = parser.buildProtocol("image/jpeg", 120, 120, DLNAProfileParser.PROTOCOL_TYPE_MICRO);
			AttributeList listMicro = new AttributeList();
			listMicro.add(new Attribute("resolution", "120x120"));
			ResourceProperty porpMicro = new DOAThumbnailProperty(exportUrlMicro, profileMicro, info.getUri(), listMicro);
			item.addResource(porpMicro);
		}

		if (info.getThumbnailsUri() != null) {
			AttributeList list = new AttributeList();
			String exportUrlSmall = contentDirectory.getContentSmallThumbnailExportURL(item.getID());
			// Thumbnail dimensions are cast to int for the protocol string but are concatenated
			// uncast into the resolution attribute.
			String profileSmall = parser.buildProtocol("image/jpeg", (int)info.getThumbnailsWidth(), (int)info.getThumbnailsHeight(), DLNAProfileParser.PROTOCOL_TYPE_SMALL);
			list.add(new Attribute("size", String.valueOf(info.getThumbnailsSize())));
			list.add(new Attribute("resolution", String.valueOf(info.getThumbnailsWidth() + "x" + info.getThumbnailsHeight())));
			resource = new DOAResourceProperty(exportUrlSmall, profileSmall, list, info.getThumbnailsUri());
			item.addResource(resource);
		}
	}
}
