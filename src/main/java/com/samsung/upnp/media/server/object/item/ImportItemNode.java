/*
 * Builds an upload-target item from a client-supplied XML item node. The item is rejected unless
 * it has a title, is not restricted, and carries exactly one resource with a supported
 * protocolInfo. Once built, the res importUri follows the item's ID and content directory, and it
 * is refreshed whenever either of them is set. A millisecond countdown, started at creation,
 * decides how long the item stays postable: reduceLifeTime subtracts the time since the previous
 * check, rebirth restarts the countdown, and isPostAble reports whether any time remains.
 */
package com.samsung.upnp.media.server.object.item;

import com.samsung.upnp.media.server.ContentDirectory;
import com.samsung.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.xml.Node;
import com.samsung.xml.XML;

import java.io.File;

public class ImportItemNode extends ItemNode {

    /**
     * Countdown start in milliseconds (35000); each new item starts with this value, and rebirth
     * restores it.
     */
    public final static int LIFE_TIME = 35 * 1000;// milisecond

    private int lifeTime = 0;

    /**
     * Timestamp of the last countdown step; the factory sets it on success, so the first
     * reduceLifeTime measures from creation.
     */
    private long lastAutodestroyCheckTime = 0;

    private ImportItemNode() {
        setName(NAME);
        lifeTime = LIFE_TIME;
    }

    public static ImportItemNode createImportItemNode(Node node) {
        if (node == null)
            return null;
        try {
            ImportItemNode itemNode = new ImportItemNode();
            int n = node.getNAttributes();
            for (int i = 0; i < n; i++)
                itemNode.setAttribute(node.getAttribute(i).getName(), node.getAttribute(i).getValue());
            n = node.getNNodes();
            for (int i = 0; i < n; i++) {
                ContentProperty contentProperty = ContentProperty.CreateContentProperty(node.getNode(i));
                if (contentProperty == null)
                    continue;
                // setProperty replaces the property that getProperty finds under the same name, so
                // repeated child elements do not pile up as separate entries.
                itemNode.setProperty(contentProperty);
            }

            String title = itemNode.getTitle();
            if (title == null || title.equals(""))
                return null;

            // The stored title is XML-escaped; ImportResourceProperty unescapes it again before
            // using it as a file name.
            itemNode.setTitle(XML.escapeXMLChars(title));

            // A restricted attribute that is present, non-empty and nonzero rejects the item; an
            // empty one is normalised to 0 just below.
            if (itemNode.getAttribute("restricted") != null && itemNode.getAttributeValue("restricted").equals("") == false
                        && itemNode.getRestricted() != 0) {
                return null;
            }

            if (itemNode.getAttributeValue("restricted").equals(""))
                itemNode.setAttribute("restricted", 0);

            // Any dlnaManaged value the client sent is overwritten with a fixed flag string.
            if (itemNode.getAttribute("dlna:dlnaManaged") != null)
                itemNode.setAttribute("dlna:dlnaManaged", "00000004");

            int countRes = 0;
            ContentProperty defaultResource = null;
            for (int i = 0; i < itemNode.getNProperties(); i++) {
                ContentProperty contentProperty = itemNode.getProperty(i);
                String cname = contentProperty.getName();
                if (cname.equals(RES)) {
                    countRes++;
                    defaultResource = (ContentProperty) itemNode.getProperty(i);
                    continue;
                }
            }

            // Exactly one res is required; an item with none, or with more than one, returns null.
            if (countRes != 1) {
                return null;
            }

            String protocolInfo = defaultResource.getAttributeValue("protocolInfo");
            String validatedProtocolInfo = DLNAProfileParser.getParser().convertToValidateProtocol(protocolInfo);

            // If the converted protocolInfo is not supported, a second attempt drops its fourth
            // field; when both forms fail, the item is rejected.
            if (DLNAProfileParser.getParser().isSupportedProtocol(validatedProtocolInfo) == false) {
                validatedProtocolInfo = DLNAProfileParser.getParser().convertToValidateProtocolWithout4thField(validatedProtocolInfo);

                if (DLNAProfileParser.getParser().isSupportedProtocol(validatedProtocolInfo) == false) {
                    return null;
                }
            }
            defaultResource.setAttribute("protocolInfo", validatedProtocolInfo);

            // resumable upload
            if (defaultResource.getAttribute("dlna:resumeUpload") != null) {
                Node res_node = node.getNode("res");
                if (res_node != null) {
                    res_node.setAttribute("dlna:resumeUpload", "0");
                }
            }
            itemNode.lastAutodestroyCheckTime = System.currentTimeMillis();
            return itemNode;
        } catch (Exception e) {
            // Any exception while building is treated as a rejection and returns null.
            return null;
        }
    }

    private void setProperty(ContentProperty p) {
        if (p == null)
            return;

        ContentProperty contentProperty = getProperty(p.getName());
        if (contentProperty != null) {
            removeProperty(contentProperty);
        }
        addProperty(p);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        // An imported file matches when the recorded-info data path ends with the file's absolute
        // path; otherwise the resource value must equal the recorded URI string exactly.
        if (obj instanceof DOARecordedInfo) {

            DOARecordedInfo doaInfo = (DOARecordedInfo) obj;
            ResourceProperty defaultRes = getDefaultResource();
            if (defaultRes == null)
                return false;

            if (defaultRes instanceof ImportResourceProperty) {
                File contentFile = ((ImportResourceProperty) defaultRes).mediaFile;
                String filePath = contentFile != null ? contentFile.getAbsolutePath() : null;
                String doaInfoPath = doaInfo.getDataPath();
                if (filePath != null && doaInfoPath != null && doaInfoPath.endsWith(filePath)) {
                    return true;
                }
            }

            String defaultResValue = defaultRes.getValue();
            if (defaultResValue == null)
                return false;

            if (defaultResValue.equals(doaInfo.getUri().toString()))
                return true;
            else
                return false;
        } else {
            // Objects other than recorded-info entries are compared by the inherited equality.
            return super.equals(obj);
        }
    }

    public boolean isPostAble() {
        return lifeTime > 0;
    }

    public void rebirth() {
        lifeTime = LIFE_TIME;
    }

    /**
     * Subtracts the milliseconds since the previous check. For example, an item created at t has
     * 15000 left after a call at t+20000 and -5000 after a call at t+40000, so isPostAble then
     * returns false.
     */
    public void reduceLifeTime(long now) {
        int deltaTime = (int) (now - lastAutodestroyCheckTime);
        lifeTime -= deltaTime;
        lastAutodestroyCheckTime = now;
    }

    @Override
    public void setContentDirectory(ContentDirectory dir) {
        super.setContentDirectory(dir);
        // Setting either the directory or the ID rewrites the res importUri, so whichever is set
        // last, the URL uses the current ID once a directory exists.
        if (getContentDirectory() != null) {
            setPropertyAttribute(RES, IMPORT_URI, getContentDirectory().getContentImportURL(getID()));
        }
    }

    @Override
    public void setID(int id) {
        super.setID(id);
        if (getContentDirectory() != null) {
            setPropertyAttribute(RES, IMPORT_URI, getContentDirectory().getContentImportURL(getID()));
        }
    }
}
