/*
 * A Format that accepts every file, because equals(File) returns true for any argument.
 */
package com.samsung.mlupnp.upnp.media.server.object.format;

import com.samsung.mlupnp.upnp.media.server.object.Format;

import java.io.File;

public class DefaultFormat implements Format {

    @Override
    public boolean equals(File file) {
        return true;
    }

}
