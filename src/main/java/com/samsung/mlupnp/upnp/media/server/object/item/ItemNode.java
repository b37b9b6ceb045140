/*
 * Models a content directory item built from DIDL-style XML and exposes its res properties.
 * createItemNode copies attributes and children, requires a title and at least one res, and checks
 * only the first res's protocolInfo against DLNAProfileParser. Lookups scan the properties in
 * order and return the first res of the wanted class. equals treats a DOARecordedInfo as equal
 * when the stream URI of the default resource matches the recording's URI.
 */
package com.samsung.mlupnp.upnp.media.server.object.item;

import com.samsung.mlupnp.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.mlupnp.upnp.media.server.object.ContentNode;
import com.samsung.mlupnp.upnp.media.server.object.ContentProperty;
import com.samsung.mlupnp.upnp.media.server.object.ContentPropertyList;
import com.samsung.mlupnp.upnp.media.server.object.DLNAProfileParser;
import com.samsung.mlupnp.upnp.media.server.object.ResourceProperty;
import com.samsung.mlupnp.upnp.media.server.object.ValueValidator;
import com.samsung.mlupnp.upnp.media.server.object.item.sat.DOAThumbnailProperty;
import com.samsung.mlupnp.xml.Node;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemNode extends ContentNode
{
    public static final String NAME = "item";
    public int imageDB_id = -1;
    public String audioAlbum_id = "";

    ////////////////////////////////////////////////
    //	Constructor
    ////////////////////////////////////////////////

    public ItemNode()
    {
        // Defaults are ID -1, name "item", and "UNKNOWN" for storage medium and write status.
        setID(-1);
        setName(NAME);
        setStorageMedium("UNKNOWN");
        setWriteStatus("UNKNOWN");
    }

    /**
     * Unlike ImportItemNode, this keeps the element name of the source node and every child
     * property, duplicates included, and makes no restricted check. A null node throws inside the
     * try, so a null node, a missing title, no res or an unsupported protocolInfo all return null.
     */
    public static ItemNode createItemNode(Node node)
    {
        int n;

        try
        {

            ItemNode itemNode = new ItemNode();

            itemNode.setName(node.getName());
            n = node.getNAttributes();

            for (int i = 0; i < n; i++)
                itemNode.setAttribute(node.getAttribute(i).getName(),
                        node.getAttribute(i).getValue());

            n = node.getNNodes();

            for (int i = 0; i < n; i++)
            {
                ContentProperty property = ContentProperty
                        .CreateContentProperty(node.getNode(i));

                if (property != null)
                    itemNode.addProperty(property);

            }

            if (itemNode.getTitle() == null || (itemNode.getTitle().length() == 0))
            {
                return null;
            }

            // The Item needs at least one <res> element; the first one is used
            n = itemNode.getNProperties();

            ContentProperty p = null;

            int count = 0;

            for (int i = 0; i < n; i++)
            {
                if (itemNode.getProperty(i).getName().equals("res"))
                {
                    count++;
                    // After the loop, p is the first res, which is the only one validated.
                    if (p == null)
                        p = itemNode.getProperty(i);
                }
            }

            if (count <= 0)
            {
                return null;
            }

            String resProtocolinfoValue = p.getAttributeValue("protocolInfo");

            String resProtocolinfoValue_obtain = DLNAProfileParser.getParser().convertToValidateProtocol(
                    resProtocolinfoValue);

            if (!DLNAProfileParser.getParser().isSupportedProtocol(
                    resProtocolinfoValue_obtain))
            {

                resProtocolinfoValue_obtain = DLNAProfileParser.getParser().convertToValidateProtocolWithout4thField(
                        resProtocolinfoValue_obtain);

                // An item whose first res protocolInfo fails both checks is dropped.
                if (!DLNAProfileParser.getParser().isSupportedProtocol(
                        resProtocolinfoValue_obtain))
                {
                    return null;
                }
            }

            // The normalised protocolInfo is written to the first res only; later res elements
            // keep their own values.
            p.setAttribute("protocolInfo", resProtocolinfoValue_obtain);

            return itemNode;

        } catch (Exception ex)
        {

        }

        return null;
    }

    @Override
    public void addContentNode(ContentNode node)
    {
        // Links the child: its parent ID becomes this item's ID and it shares this directory. The
        // ID is copied once, so set the item's ID before adding children.
        addNode(node);
        node.setParentID(getID());
        node.setContentDirectory(getContentDirectory());
    }

    @Override
    public boolean removeContentNode(ContentNode node)
    {
        return removeNode(node);
    }

    public void addResource(ResourceProperty res)
    {
        // A property that ValueValidator rejects is dropped without notice.
        if (ValueValidator.isValidContentProperty(res))
            addProperty(res);
    }

    // Comparator

    @Override
    public boolean equals(Object anObject)
    {
        // Compares against getInputstreamUriString rather than the res value, so a resource with
        // an empty stream URI never matches a recording. A null argument fails instanceof and goes
        // to super.equals.
        if (anObject instanceof DOARecordedInfo)
        {
            DOARecordedInfo recInfo = (DOARecordedInfo) anObject;
            ResourceProperty res = getDefaultResource();
            if (res == null)
            {
                return false;
            }

            String uri = res.getInputstreamUriString();

            if (uri == null || uri.length() == 0)
                return false;

            if (!uri.equals(recInfo.getUri().toString()))
                return false;

            return true;
        }

        return super.equals(anObject);
    }

    public void setDate(String date)
    {
        setProperty("dc:date", date);
    }

    public void setArtist(String artist)
    {
        setProperty("upnp:artist", artist);
    }

    public void setCreator(String creator)
    {
        setProperty("dc:creator", creator);
    }

    // Property 'storageMedium'

    public void setStorageMedium(String mediumStates)
    {
        setProperty("upnp:storageMedium", mediumStates);
    }

    public String getDate()
    {
        return getPropertyValue("dc:date");
    }

    /**
     * Returns milliseconds since the epoch at local midnight for the yyyy-MM-dd part of the date;
     * parse ignores any text after it, such as a time part. A missing date, one shorter than ten
     * characters or one that cannot be parsed gives 0.
     */
    public long getDateTime()
    {
        long time = 0;

        String dateStr = getDate();
        if (dateStr == null || dateStr.length() < 10)
            return time;

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        try
        {
            Date d = df.parse(dateStr);
            if (d == null)
                return time;
            time = d.getTime();
        } catch (Exception e)
        {
        }

        return time;
    }

    public ResourceProperty getDefaultResource()
    {
        // Finds the first property named res that is a ResourceProperty; a res of another class is
        // skipped, so the result can differ from the first res element.
        int n = getNProperties();

        for (int i = 0; i < n; i++)
        {
            ContentProperty p = getProperty(i);
            if (p.getName().equals("res") && (p instanceof ResourceProperty))
                return (ResourceProperty) p;
        }

        return null;
    }

    public ContentPropertyList getResources()
    {
        // Collects every such res, in property order, into a new list; the item's own properties
        // are not changed.
        ContentPropertyList resList = new ContentPropertyList();

        int n = getNProperties();

        for (int i = 0; i < n; i++)
        {
            ContentProperty p = getProperty(i);
            if (p.getName().equals("res") && (p instanceof ResourceProperty))
                resList.add(p);
        }

        return resList;
    }

    public DOAThumbnailProperty getThumbnailResource()
    {
        // Finds the thumbnail among the res properties by its class, not by its attributes.
        int n = getNProperties();

        for (int i = 0; i < n; i++)
        {
            ContentProperty p = getProperty(i);
            if (p.getName().equals("res")
                    && (p instanceof DOAThumbnailProperty))
                return (DOAThumbnailProperty) p;
        }

        return null;
    }

    public ResourceProperty findResPropertyByURL(String url)
    {
        // Matches on the end of the res value, so "/a.jpg" matches a full URL ending in it; the
        // first match wins.
        int n = getNProperties();

        for (int i = 0; i < n; i++)
        {
            ContentProperty p = getProperty(i);
            if (p.getName().equals("res") && p.getValue().endsWith(url)
                    && (p instanceof ResourceProperty))
            {
                return (ResourceProperty) p;
            }
        }
        return null;
    }

    public void updateResourceUri(String uri)
    {
        // Only the default resource changes, and nothing happens when there is none.
        ResourceProperty res = getDefaultResource();

        if (res != null)
            res.setUri(uri);

    }

    public String getAudioAlbum_id()
    {
        return audioAlbum_id;
    }

    public void setAudioAlbum_id(String audioAlbum_id)
    {
        this.audioAlbum_id = audioAlbum_id;
    }

}
