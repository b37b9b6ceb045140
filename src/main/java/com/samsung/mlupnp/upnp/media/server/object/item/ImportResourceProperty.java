/*
 * Stores uploaded content as a file and exposes it as a res property. createUniqueFile picks a
 * free path from the folder, the sanitised title and a MIME-based postfix. The two
 * createImportResourceProperty overloads fill that path, one by moving an existing file and one by
 * copying a stream, and point the res URI at the node's export URL. The file field then backs
 * getInputStream, getContentLength and deleteContent.
 */
package com.samsung.mlupnp.upnp.media.server.object.item;

import android.os.Environment;

import com.samsung.mlupnp.upnp.media.server.object.ContentProperty;
import com.samsung.mlupnp.upnp.media.server.object.DLNAProfileParser;
import com.samsung.mlupnp.upnp.media.server.object.ResourceProperty;
import com.samsung.mlupnp.xml.XML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImportResourceProperty extends ResourceProperty
{
    /**
     * Shared parser instance used for MIME lookups and for protocol flags.
     */
    public static final DLNAProfileParser profileParser = DLNAProfileParser.getParser();

    /**
     * The stored content file; when it is null, deleteContent does nothing.
     */
    public File file = null;

    public ImportResourceProperty(String uri, String protocolInfo, File f)
    {
        super(uri, protocolInfo);
        file = f;
    }

    static public File createUniqueFile(String folder, String title,
            String mimeType)
    {
        // A null or empty folder means the external storage root plus a trailing slash. A given
        // folder is joined to the title as is, so it needs its own trailing separator.
        String internalGallery = folder;
        if (internalGallery == null || internalGallery.equals(""))
        {
            internalGallery = Environment.getExternalStorageDirectory()
                    .getPath() + "/";
        }

        title = toFileName(title);

        String postfix = DLNAProfileParser.getParser().getPostfixByMimetype(
                mimeType);

        File file = new File(internalGallery + title + postfix);
        // If title plus postfix already exists, title(1), title(2) and so on are tried until a
        // free name is found.
        for (int i = 1; file.exists(); i++)
            file = new File(internalGallery + title + "(" + Integer.toString(i)
                    + ")" + postfix);

        return file;
    }

    private static String toFileName(String title)
    {
        // A null title becomes an empty name; slashes, backslashes and the platform separator
        // become underscores, so "a/b" yields "a_b" and the name stays inside the folder.
        if (title == null)
            return "";
        return title.replace('/', '_').replace('\\', '_')
                .replace(File.separatorChar, '_');
    }

    static public ImportResourceProperty createImportResourceProperty(
            String folder, ImportItemNode importNode, ContentProperty resProp,
            File file)
    {
        // The URI comes from the directory's export URL for the node's ID, so the node needs a
        // content directory and its final ID before this call.
        String uri = importNode.getContentDirectory().getContentExportURL(
                importNode.getID());
        String protocolInfo = "";

        if (resProp != null)
            protocolInfo = resProp.getAttributeValue("protocolInfo");

        // The escaped title stored by ImportItemNode is unescaped, so the file name shows the
        // original characters.
        File uploadFile = createUniqueFile(folder, XML.unEscapeXMLChars(importNode.getTitle()),
                profileParser.getMimeType(protocolInfo));

        uploadFile.delete();
        // If the rename fails, the stream overload copies into a path of its own; only its file is
        // kept, and its protocolInfo is not used.
        if (!file.renameTo(uploadFile))
        {
            // The move can fail across storage volumes, so the content is copied instead.
            ImportResourceProperty copied;
            try
            {
                copied = createImportResourceProperty(folder, importNode, resProp,
                        new FileInputStream(file));
            } catch (FileNotFoundException ex)
            {
                ex.printStackTrace();
                return null;
            }
            if (copied == null)
                return null;
            uploadFile = copied.file;
        }
        // Removes the source file; after a successful rename that path no longer exists.
        file.delete();

        // Only this overload adds origin flags to protocolInfo; the stream overload returns the
        // value as read.
        protocolInfo = profileParser.attachAdditionalFlags(protocolInfo,
                DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);

        return new ImportResourceProperty(uri, protocolInfo, uploadFile);
    }

    /**
     * Copies the stream one byte at a time into a new unique file; a null stream yields an empty
     * file. Both streams are closed in finally, so the caller's stream is closed here. A failure
     * to open or write returns null.
     */
    static public ImportResourceProperty createImportResourceProperty(
            String folder, ImportItemNode importNode, ContentProperty resProp,
            InputStream in)
    {
        String uri = importNode.getContentDirectory().getContentExportURL(
                importNode.getID());
        String protocolInfo = "";

        if (resProp != null)
            protocolInfo = resProp.getAttributeValue("protocolInfo");

        File uploadFile = createUniqueFile(folder, XML.unEscapeXMLChars(importNode.getTitle()),
                profileParser.getMimeType(protocolInfo));

        FileOutputStream out = null;

        try
        {
            out = new FileOutputStream(uploadFile);

            if (in != null)
            {
                int byteData;
                while ((byteData = in.read()) != -1)
                    out.write(byteData);
            }

        } catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
            return null;
        } catch (IOException ex)
        {
            ex.printStackTrace();
            return null;
        } finally
        {
            try
            {
                if (in != null)
                    in.close();

                if (out != null)
                    out.close();
            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        return new ImportResourceProperty(uri, protocolInfo, uploadFile);
    }

    @Override
    public void deleteContent()
    {
        if (file != null)
            file.delete();
    }

    @Override
    public long getContentLength()
    {
        // File.length gives 0 when the file does not exist.
        return file.length();
    }

    @Override
    public InputStream getInputStream()
    {
        // Returns a fresh stream on each call, or null when the file cannot be opened; the caller
        // must close it.
        try
        {
            FileInputStream io = new FileInputStream(file);
            return io;
        } catch (FileNotFoundException ex)
        {

        }
        return null;
    }
}
