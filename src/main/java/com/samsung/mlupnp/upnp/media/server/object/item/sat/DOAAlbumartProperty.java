/*
 * Serves an album art image file as a UPnP resource. The length comes straight from the file on
 * disk. Each getInputStream call reads the whole file into memory and returns a stream over that
 * copy, so the file is opened and closed within a single call.
 */
package com.samsung.mlupnp.upnp.media.server.object.item.sat;

import com.samsung.mlupnp.api.Debugs;
import com.samsung.mlupnp.upnp.media.server.object.ResourceProperty;
import com.samsung.mlupnp.upnp.media.server.object.item.IHiddenProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DOAAlbumartProperty extends ResourceProperty implements IHiddenProperty {

    public String filePath = "";

    /**
     * Instantiates a new DOA album art property.
     *
     * @param contentURI the content URI
     * @param contentFeaturesHeader the content features header
     * @param filePath the album art file path
     */
    public DOAAlbumartProperty(String contentURI, String contentFeaturesHeader,
            String filePath) {
        super(contentURI, contentFeaturesHeader);
        this.filePath = filePath;
    }

    @Override
    public long getContentLength() {
        File f = new File(filePath);
        return f.length();
    }

    @Override
    public InputStream getInputStream() {
        FileInputStream fi = null;
        try {
            File f = new File(filePath);
            // The buffer is sized to the file's length at this moment and cast to int. A missing
            // file has length 0, and opening it below then throws.
            byte[] bs = new byte[(int) f.length()];
            fi = new FileInputStream(f);
            int len = fi.read(bs);
            Debugs.debug("DOAAlbumartProperty", "read : " + len);

            return new ByteArrayInputStream(bs);
        } catch (IOException e) {
            // Callers get null whenever the file cannot be opened or read.
            return null;
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing, so the album art file stays on disk.
     */
    @Override
    public void deleteContent() {

    }

}
