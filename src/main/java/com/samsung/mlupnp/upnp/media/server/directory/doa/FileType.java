/*
 * The kind of media a DOARecordedInfo describes: audio, video or image.
 */
package com.samsung.mlupnp.upnp.media.server.directory.doa;

public enum FileType {
    Audio,
    Video,
    Image
}
