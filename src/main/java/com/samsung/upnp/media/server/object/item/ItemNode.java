/*
 * Base media item in the content tree: a named node whose child properties include one or more res
 * resources, the first ResourceProperty among them being its default resource. createItemNode
 * builds one from an XML node, requiring a title and at least one res, and normalising the
 * protocolInfo of the first res. The lookup methods scan the properties in order to find resources
 * by URL, by kind or by position. Equality with recorded-info objects compares the default
 * resource's stream URI, and the date helpers read dc:date as a day-precision timestamp.
 */
package com.samsung.upnp.media.server.object.item;

import com.samsung.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.ContentPropertyList;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.upnp.media.server.object.ValueValidator;
import com.samsung.upnp.media.server.object.item.sat.DOAThumbnailProperty;
import com.samsung.xml.Node;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemNode extends ContentNode {

    public static final String NAME = "item";

    /**
     * Element name used to recognise resource properties in every scan below.
     */
    public static final String RES = "res";

    /**
     * Attribute on res that holds the content import URL, set by ImportItemNode.
     */
    public static final String IMPORT_URI = "importUri";

    public static final String SIZE = "size";

    public static final String RESOLUTION = "resolution";

    public static final String CONTENTFEATURES = "contentFeatures";

    public static final String DURATION = "duration";

    public static final String COLOR_DEPTH = "colorDepth";

    public int imageDB_id = -1;

    public String audioAlbum_id = "";
    public Date TIMEOUT;
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public ItemNode() {
        setID(-1);
        setName(NAME);
        // ItemNode initail state of XML's storageMedium and writeStatus attributes is UNKNOWN until you change them 
        setStorageMedium("UNKNOWN");
        setWriteStatus("UNKNOWN");
    }

    public static ItemNode createItemNode(Node node) {

        try {
            ItemNode itemNode = new ItemNode();
            // The new item takes the XML element's own name instead of keeping item.
            itemNode.setName(node.getName());

            int n = node.getNAttributes();
            for (int i = 0; i < n; i++)
                itemNode.setAttribute(node.getAttribute(i).getName(), node.getAttribute(i).getValue());
            n = node.getNNodes();
            for (int i = 0; i < n; i++) {
                ContentProperty contentProperty = ContentProperty.CreateContentProperty(node.getNode(i));
                if (contentProperty == null)
                    continue;
                // Unlike the import factory, addProperty keeps repeated properties, so several res
                // entries can coexist.
                itemNode.addProperty(contentProperty);
            }
            // title writing is mandatory
            if (itemNode.getTitle() == null || itemNode.getTitle().length() == 0)
                return null;

            int countRes = 0;
            ContentProperty defaultResource = null;
            // defaultResource is the first res, and only that one has its protocolInfo
            // validated; getDefaultResource also returns the first.
            for (int i = 0; i < itemNode.getNProperties(); i++) {
                ContentProperty contentProperty = itemNode.getProperty(i);
                String cname = contentProperty.getName();
                if (cname.equals(RES)) {
                    countRes++;
                    if (defaultResource == null)
                        defaultResource = (ContentProperty) itemNode.getProperty(i);
                    continue;
                }
            }
            // one resource writing is mandatory
            if (countRes <= 0) {
                return null;
            }
            String protocolInfo = defaultResource.getAttributeValue("protocolInfo");
            String validatedProtocolInfo = DLNAProfileParser.getParser().convertToValidateProtocol(protocolInfo);

            // Validation is tried first on the full protocolInfo, then without its fourth field;
            // if neither form is supported, the item is rejected.
            if (DLNAProfileParser.getParser().isSupportedProtocol(validatedProtocolInfo) == false) {
                validatedProtocolInfo = DLNAProfileParser.getParser().convertToValidateProtocolWithout4thField(validatedProtocolInfo);

                if (DLNAProfileParser.getParser().isSupportedProtocol(validatedProtocolInfo) == false) {
                    return null;
                }
            }
            defaultResource.setAttribute("protocolInfo", validatedProtocolInfo);
            return itemNode;
        } catch (Exception e) {
            // Any exception during building returns null, the same as a validation failure.
            return null;
        }
    }

    @Override
    public void addContentNode(ContentNode node) {
        addNode(node);
        // The child takes this item's ID as its parent and shares its content directory.
        node.setParentID(getID());
        node.setContentDirectory(getContentDirectory());
    }

    public void addResource(ResourceProperty res) {
        // Resources that fail the validator are dropped without notice, leaving the item
        // unchanged.
        if (ValueValidator.isValidContentProperty(res)) {
            addProperty(res);
        }
    }

    @Override
    public boolean removeContentNode(ContentNode node) {
        return removeNode(node);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DOARecordedInfo) {

            DOARecordedInfo doaInfo = (DOARecordedInfo) obj;
            ResourceProperty defaultRes = getDefaultResource();
            if (defaultRes == null)
                return false;

            // The stream URI is compared rather than the published value, and an empty one never
            // matches.
            String defaultResValue = defaultRes.getInputstreamUriString();
            if (defaultResValue == null || defaultResValue.length() == 0)
                return false;

            if (defaultResValue.equals(doaInfo.getUri().toString()))
                return true;
            else
                return false;

        } else {

            return super.equals(obj);
        }
    }

    public ResourceProperty findResPropertyByURL(String url) {
        for (int i = 0, count = getNProperties(); i < count; i++) {
            ContentProperty contentProperty = getProperty(i);
            String cname = contentProperty.getName();
            // Matches by suffix, so a relative URL finds the resource whose full value ends with
            // it; the first match in property order wins.
            if (cname.equals(RES) && contentProperty.getValue().endsWith(url)
                        && (contentProperty instanceof ResourceProperty)) {
                return ((ResourceProperty) contentProperty);
            }
        }
        return null;
    }

    public ResourceProperty getDefaultResource() { //return aboout found first "res"
        for (int i = 0, count = getNProperties(); i < count; i++) {
            ContentProperty contentProperty = getProperty(i);
            String cname = contentProperty.getName();
            // Properties named res that are not ResourceProperty objects are skipped, so the
            // default may differ from the first res element.
            if (cname.equals(RES) && (contentProperty instanceof ResourceProperty)) {
                return ((ResourceProperty) getProperty(i));
            }
        }
        return null;
    }

    public DOAThumbnailProperty getThumbnailResource() {
        for (int i = 0, count = getNProperties(); i < count; i++) {
            ContentProperty contentProperty = getProperty(i);
            String cname = contentProperty.getName();
            // A thumbnail is a res held as a DOAThumbnailProperty; the first one in property order
            // is returned.
            if (cname.equals(RES) && (contentProperty instanceof DOAThumbnailProperty)) {
                return ((DOAThumbnailProperty) getProperty(i));
            }
        }
        return null;
    }

    public ContentPropertyList getResources() {
        ContentPropertyList resList = new ContentPropertyList();

        // Collects every res that is a ResourceProperty, in property order; an item with none
        // gives an empty list.
        for (int i = 0, count = getNProperties(); i < count; i++) {
            ContentProperty contentProperty = getProperty(i);
            String cname = contentProperty.getName();
            if (cname.equals(RES) && (contentProperty instanceof ResourceProperty)) {
                resList.add(getProperty(i));
            }
        }
        return resList;
    }

    public void updateResourceUri(String uri) {
        // Only the default resource's URI changes; other res entries keep theirs, and an item
        // without one is left as it is.
        ResourceProperty resource = getDefaultResource();
        if (resource != null) {
            resource.setUri(uri);
        }
    }

    public String getDate() {
        return getPropertyValue("dc:date");
    }

    public long getDateTime() {
        String date = getDate();

        // Values shorter than 10 characters, the length of yyyy-MM-dd, give 0 without parsing.
        if (date == null || date.length() < 10)
            return 0;

        long result = 0;
        DateFormat dFormat = new SimpleDateFormat(DATE_FORMAT);
        try {
            // DateFormat.parse reads from the start and ignores trailing text, so a value with a
            // time part gives midnight of its day in the default time zone; unparseable text gives
            // 0.
            Date parseDate = dFormat.parse(date);
            if (parseDate == null)
                result = 0;
            else
                result = parseDate.getTime();
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public void setCreator(String value) {
        setProperty("dc:creator", value);
    }

    public void setArtist(String value) {
        setProperty("upnp:artist", value);
    }

    public void setDate(String value) {
        setProperty("dc:date", value);
    }

    public void setAudioAlbum_id(String audioAlbum_id) {
        this.audioAlbum_id = audioAlbum_id;
    }

    public String getAudioAlbum_id() {
        return audioAlbum_id;
    }

    public void setStorageMedium(String value) {
        setProperty("upnp:storageMedium", value);
    }

}
