/*
 * A format whose file test accepts any file at all, whatever its path, type or existence.
 */
package com.samsung.upnp.media.server.object.format;

import com.samsung.upnp.media.server.object.Format;

import java.io.File;

public class DefaultFormat implements Format {

    @Override
    public boolean equals(File file) {
        return true;
    }

}
