/*
 * A resource backed by a file that an upload produced, stored in a target directory under a name
 * built from the item's title and the file postfix for its MIME type. One factory moves a
 * temporary file into place, falling back to a stream copy if the move fails. The other copies an
 * input stream byte by byte. Both give the resource the item's export URL, and the resulting file
 * then serves reads, length queries and deletion of the content.
 */
package com.samsung.upnp.media.server.object.item;

import android.os.Environment;

import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.xml.XML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImportResourceProperty extends ResourceProperty {

    private static final DLNAProfileParser parser = DLNAProfileParser.getParser();

    /**
     * Package-visible so ImportItemNode can compare file paths; when it is null, deleteContent
     * does nothing.
     */
    File mediaFile = null;

    private ImportResourceProperty(String uri, String protocolInfo, File file) {
        super(uri, protocolInfo);
        mediaFile = file;
    }

    @Override
    public void deleteContent() {
        if (mediaFile != null) {
            mediaFile.delete();
        }
    }

    @Override
    public long getContentLength() {
        return mediaFile.length();
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new FileInputStream(mediaFile);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private static File createDestFileName(String pathname, String name, String mimetype) {
        // An empty or null directory falls back to the external storage root plus a slash; the
        // pathname is joined with no separator added, so a caller-supplied one must already end
        // with one.
        if (pathname == null || pathname.equals("")) {
            pathname = Environment.getExternalStorageDirectory().getPath() + "/";
        }
        // keep the title from leaving the target directory
        if (name != null) {
            name = name.replace('/', '_').replace('\\', '_');
        }
        String postfix = DLNAProfileParser.getParser().getPostfixByMimetype(mimetype);
        File f = new File(pathname + name + postfix);
        int cnt = 0;
        // Probes numbered names until one is free; for example, if song.mp3 is taken it tries
        // song(1).mp3, then song(2).mp3.
        while (f.exists()) {
            f = new File(pathname + name + "(" + Integer.toString(++cnt) + ")" + postfix);
        }
        return f;
    }

    public static ImportResourceProperty createImportResourceProperty(String path, ImportItemNode item, ContentProperty resource,
                File tempfile) {
        // The resource is published at the item's export URL, so the item needs a content
        // directory and its final ID before this call.
        String uri = item.getContentDirectory().getContentExportURL(item.getID());

        String protocolInfo = "";
        if (resource != null) {
            protocolInfo = resource.getAttributeValue("protocolInfo");
        }
        File mediaFile = createDestFileName(path, XML.unEscapeXMLChars(item.getTitle()), parser.getMimeType(protocolInfo));

        mediaFile.delete();

        if (!tempfile.renameTo(mediaFile)) {
            // The move can fail across storage volumes, so the content is copied instead.
            ImportResourceProperty copied;
            try {
                // The stream overload closes this stream itself and chooses its own free
                // destination name.
                copied = createImportResourceProperty(path, item, resource, new FileInputStream(tempfile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            if (copied == null) {
                return null;
            }
            mediaFile = copied.mediaFile;
        }

        // The temporary file is removed after either the rename or a successful copy; a failed
        // copy returns earlier and leaves it in place.
        tempfile.delete();

        // Only this file-based path adds the origin flags to protocolInfo; the stream overload
        // keeps the client's value unchanged.
        protocolInfo = parser.attachAdditionalFlags(protocolInfo, DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);
        return new ImportResourceProperty(uri, protocolInfo, mediaFile);

    }

    public static ImportResourceProperty createImportResourceProperty(String path, ImportItemNode item, ContentProperty resource, InputStream is) {
        String uri = item.getContentDirectory().getContentExportURL(item.getID());

        String protocolInfo = "";
        if (resource != null) {
            protocolInfo = resource.getAttributeValue("protocolInfo");
        }
        File mediaFile = createDestFileName(path, XML.unEscapeXMLChars(item.getTitle()), parser.getMimeType(protocolInfo));

        FileOutputStream fos = null;
        try {
            // A null stream still creates an empty destination file.
            fos = new FileOutputStream(mediaFile);
            if (is != null) {
                int b;
                // Copies one byte per read call; the stream is closed in the finally block, so the
                // caller hands over ownership of it.
                while ((b = is.read()) != -1) {
                    fos.write(b);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new ImportResourceProperty(uri, protocolInfo, mediaFile);

    }
}
