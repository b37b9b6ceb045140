/*
 * A resource describing an existing local media file. The factories turn a MIME type, size,
 * dimensions and a millisecond duration into protocolInfo and res attributes, and the file path
 * backs reads. Deleting the content does nothing, so the file stays on disk.
 */
package com.samsung.upnp.media.server.object.item;

import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.xml.Attribute;
import com.samsung.xml.AttributeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Time;
import java.util.HashMap;
import java.util.TimeZone;

public class SimpleResourceProperty extends ResourceProperty {

    /**
     * File read by getInputStream; a missing file makes that method return null.
     */
    private File contentFile = null;

    public SimpleResourceProperty(String value, String protocolInfo, AttributeList attrs, File file) {
        super(value, protocolInfo, attrs);
        contentFile = file;
    }

    @Override
    public void deleteContent() {
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new FileInputStream(contentFile);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Duration is in ms; null or empty becomes 0, and non-numeric text throws
     * NumberFormatException. The duration is written as hh:mm:ss, e.g. 90000 ms
     * becomes 00:01:30.
     */
    public static SimpleResourceProperty createSimpleResourceProperty(String uri, String path, String mimetype,
                    String size, int width, int height, String duration) {
        AttributeList attrList = new AttributeList();
        DLNAProfileParser parser = DLNAProfileParser.getParser();
        if (duration == null || duration.length() == 0)
            duration = "0";
        // Time.toString prints in the default time zone, so subtracting that zone's offset makes
        // the printed hh:mm:ss equal the elapsed duration.
        Time dur = new Time(Long.parseLong(duration) - TimeZone.getDefault().getOffset(Long.parseLong(duration)));

        String protocolInfo = parser.buildProtocol(mimetype, width, height, DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);

        // Resolution is written only when both dimensions are nonzero, as widthxheight; for
        // example, 1920 and 1080 give 1920x1080.
        if (width != 0 && height != 0) {
            String res = width + "x" + height;
            attrList.add(new Attribute(ItemNode.RESOLUTION, res));
        }

        attrList.add(new Attribute(ItemNode.SIZE, size));
        attrList.add(new Attribute(ItemNode.DURATION, dur.toString()));

        return new SimpleResourceProperty(uri, protocolInfo, attrList, new File(path));

    }

    public static SimpleResourceProperty createSimpleResourceProperty(String uri, HashMap<String, String> data) {
        AttributeList attrList = new AttributeList();
        DLNAProfileParser parser = DLNAProfileParser.getParser();

        // Fields are read by fixed map keys; any missing key except duration passes null onward.
        String mimetype = (String) data.get("mime_type");
        String size = (String) data.get("_size");
        String width = (String) data.get("width");
        String height = (String) data.get("height");
        String rs = (String) data.get("resolution");
        String duration = (String) data.get("duration");
        // Only a missing duration defaults to 0; an empty or non-numeric string makes
        // Long.parseLong throw.
        if (duration == null)
            duration = "0";

        Time dur = new Time(Long.parseLong(duration) - TimeZone.getDefault().getOffset(Long.parseLong(duration)));
        // Hours above 3 are reset to 0, so a duration of 5 h 10 min is written as 00:10:00.
        if (dur.getHours() > 3) {
            dur.setHours(0);
        }
        int w, h;
        // A missing or non-numeric width or height becomes 0 for building the protocol profile.
        try {
            w = Integer.parseInt(width);
        } catch (Exception e) {
            w = 0;
        }
        try {
            h = Integer.parseInt(height);
        } catch (Exception e) {
            h = 0;
        }
        String protocolInfo = parser.buildProtocol(mimetype, w, h, DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);

        // Unlike the other factory, resolution is added even when the map lacks it, with whatever
        // value the map holds.
        attrList.add(new Attribute(ItemNode.RESOLUTION, rs));
        attrList.add(new Attribute(ItemNode.SIZE, size));
        attrList.add(new Attribute(ItemNode.DURATION, dur.toString()));
        return new SimpleResourceProperty(uri, protocolInfo, attrList, new File((String) data.get("_data")));

    }
}
