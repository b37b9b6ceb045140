/*
 * Lists the three kinds of media that a DOARecordedInfo record can describe.
 */
package com.samsung.upnp.media.server.directory.doa;

public enum FileType {
	Audio,
	Video,
	Image;	
}
