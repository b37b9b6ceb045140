/*
 * Describes a local file as a res property with size, duration and, when known, resolution
 * attributes. Two factories build it: one from separate values, and one from a map of media column
 * values keyed by names such as mime_type and _data. Both get protocolInfo from
 * DLNAProfileParser.buildProtocol with origin flags. getInputStream opens the file on each call,
 * and deleteContent leaves the file in place.
 */
package com.samsung.mlupnp.upnp.media.server.object.item;

import com.samsung.mlupnp.upnp.media.server.object.DLNAProfileParser;
import com.samsung.mlupnp.upnp.media.server.object.ResourceProperty;
import com.samsung.mlupnp.xml.Attribute;
import com.samsung.mlupnp.xml.AttributeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class SimpleResourceProperty extends ResourceProperty
{
    public File file = null;

    public SimpleResourceProperty(String uri, String protocolInfo,
            AttributeList attrList, File file)
    {
        super(uri, protocolInfo, attrList);
        this.file = file;
    }

    /**
     * Leaves the file on disk; unlike ImportResourceProperty, removing this resource never deletes
     * content.
     */
    @Override
    public void deleteContent()
    {
    }

    /**
     * duration is milliseconds as text; null or empty counts as 0, and a non-numeric value makes
     * Long.parseLong throw NumberFormatException.
     */
    static public SimpleResourceProperty createSimpleResourceProperty(String uri, String file,
            String mimeType, String size, int width, int height, String duration)
    {
        AttributeList attrList = new AttributeList();
        DLNAProfileParser profileParser = DLNAProfileParser.getParser();
        if (duration == null || duration.length() == 0)
            duration = "0";

        // Formatted as hh:mm:ss. For example, 90000 gives 00:01:30.
        long ms = Long.parseLong(duration);
        String protocolInfo = profileParser.buildProtocol(mimeType, width, height, DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);

        // Resolution is written only when both sides are known: 1920 and 1080 give "1920x1080",
        // and a zero on either side omits it.
        if (width != 0 && height != 0)
            attrList.add(new Attribute("resolution", width + "x" + height));

        attrList.add(new Attribute("size", size));
        // Hours wrap at 24, so 90000000 ms (25 hours) prints 01:00:00.
        attrList.add(new Attribute("duration", String.format(Locale.US, "%02d:%02d:%02d",
                (ms / 3600000) % 24, (ms / 60000) % 60, (ms / 1000) % 60)));

        return new SimpleResourceProperty(uri, protocolInfo, attrList, new File(file));
    }

    static public SimpleResourceProperty createSimpleResourceProperty(String uri, HashMap<String, String> map)
    {
        AttributeList attrList = new AttributeList();
        DLNAProfileParser profileParser = DLNAProfileParser.getParser();
        // A missing key gives null; resolution and size are then added with null values, and width
        // or height fall back to 0.
        String mimeType = map.get("mime_type");
        String size = map.get("_size");
        String width = map.get("width");
        String height = map.get("height");
        String resolution = map.get("resolution");

        String duration = map.get("duration");
        if (duration == null)
            duration = "0";
        long ms = Long.parseLong(duration);
        // Example: 5400000 ms gives 1 hour and prints 01:30:00, while 18000000 ms gives 5 hours,
        // which are cleared, and prints 00:00:00.
        long hours = (ms / 3600000) % 24;

        // Durations of four hours or more get their hours cleared
        if (hours > 3)
            hours = 0;

        int w;
        int h;

        // A missing or non-numeric width or height counts as 0 for buildProtocol.
        try
        {
            w = Integer.parseInt(width);
        } catch (Exception e)
        {
            w = 0;
        }

        try
        {
            h = Integer.parseInt(height);
        } catch (Exception e)
        {
            h = 0;
        }

        String protocolInfo = profileParser.buildProtocol(mimeType, w, h, DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);

        attrList.add(new Attribute("resolution", resolution));

        attrList.add(new Attribute("size", size));
        attrList.add(new Attribute("duration", String.format(Locale.US, "%02d:%02d:%02d",
                hours, (ms / 60000) % 60, (ms / 1000) % 60)));

        return new SimpleResourceProperty(uri, protocolInfo, attrList, new File(
                map.get("_data")));
    }

    @Override
    public InputStream getInputStream()
    {
        // Opens a new stream on each call and returns null if the file cannot be opened.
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
