/*
 * Turns an uploaded item XML node into an ImportItemNode and gives it a short lifetime.
 * createImportItemNode copies the node's attributes and child properties, then rejects the item
 * unless it has a title, is not restricted, has exactly one res, and that res carries a supported
 * protocolInfo. remainingLifeTime and lastUpdateTime, both in milliseconds, are kept by
 * reduceLifeTime, isPostAble and rebirth. setID and setContentDirectory both refresh the res
 * importUri, so the value matches whichever of the two is set last.
 */
package com.samsung.mlupnp.upnp.media.server.object.item;

import com.samsung.mlupnp.upnp.media.server.ContentDirectory;
import com.samsung.mlupnp.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.mlupnp.upnp.media.server.object.ContentProperty;
import com.samsung.mlupnp.upnp.media.server.object.DLNAProfileParser;
import com.samsung.mlupnp.xml.Node;
import com.samsung.mlupnp.xml.XML;

import java.io.File;

public class ImportItemNode extends ItemNode
{
    /**
     * Milliseconds left before isPostAble turns false; reduceLifeTime subtracts elapsed wall-clock
     * time from it.
     */
    public int remainingLifeTime = 0;
    /**
     * Full lifetime in milliseconds; the unit follows from reduceLifeTime working on
     * System.currentTimeMillis differences.
     */
    public final static int LIFE_TIME = 35000;
    /**
     * Time of the last lifetime update, taken from System.currentTimeMillis; it stays 0 until
     * createImportItemNode or reduceLifeTime sets it.
     */
    public long lastUpdateTime = 0;

    public ImportItemNode()
    {
        setName(NAME);
        remainingLifeTime = LIFE_TIME;
    }

    /**
     * Returns null for a null node, for any failed check, or for any exception thrown while
     * building, so callers need only a null test.
     */
    public static ImportItemNode createImportItemNode(Node node)
    {
        int n;

        if (node == null)
            return null;

        try
        {

            ImportItemNode itemNode = new ImportItemNode();

            n = node.getNAttributes();

            for (int i = 0; i < n; i++)
                itemNode.setAttribute(node.getAttribute(i).getName(),
                        node.getAttribute(i).getValue());

            n = node.getNNodes();

            // Children go through replaceProperty, so a child whose name matches an existing
            // property takes that property's place.
            for (int i = 0; i < n; i++)
            {
                ContentProperty property = ContentProperty
                        .CreateContentProperty(node.getNode(i));

                if (property != null)
                    itemNode.replaceProperty(property);
            }

            if (itemNode.getTitle() == null || itemNode.getTitle().equals(""))
            {
                return null;
            }

            // The title is stored escaped; ImportResourceProperty unescapes it again before using
            // it as a file name.
            itemNode.setTitle(XML.escapeXMLChars(itemNode.getTitle()));

            // An item that arrives with a non-empty restricted value other than 0 is rejected.
            if (itemNode.getAttribute("restricted") != null
                    && !itemNode.getAttributeValue("restricted").equals(""))
                if (itemNode.getRestricted() != 0)
                    return null;

            // An empty restricted value is normalised to 0, so an accepted item carries the
            // attribute.
            if (itemNode.getAttributeValue("restricted").equals(""))
                itemNode.setAttribute("restricted", 0);

            // If a dlna:dlnaManaged attribute was uploaded, set its value to 4
            if (itemNode.getAttribute("dlna:dlnaManaged") != null)
                itemNode.setAttribute("dlna:dlnaManaged", "00000004");

            // 5. The Item can only have one single <res> element
            n = itemNode.getNProperties();

            ContentProperty p = null;

            int count = 0;

            for (int i = 0; i < n; i++)
            {
                if (itemNode.getProperty(i).getName().equals("res"))
                {
                    count++;
                    p = itemNode.getProperty(i);
                }
            }

            // Any count other than exactly one res rejects the item, so from here on p is that
            // single res.
            if (count != 1)
            {
                return null;
            }

            String resProtocolinfoValue = p.getAttributeValue("protocolInfo");

            // Validation first tries the full protocolInfo, then falls back to a form without its
            // fourth field; the item is rejected only when both forms are unsupported.
            String resProtocolinfoValue_obtain = DLNAProfileParser.getParser()
                    .convertToValidateProtocol(resProtocolinfoValue);

            if (!DLNAProfileParser.getParser().isSupportedProtocol(
                    resProtocolinfoValue_obtain))
            {

                resProtocolinfoValue_obtain = DLNAProfileParser
                        .getParser()
                        .convertToValidateProtocolWithout4thField(
                                resProtocolinfoValue_obtain);

                if (!DLNAProfileParser.getParser().isSupportedProtocol(
                        resProtocolinfoValue_obtain))
                {
                    return null;
                }
            }

            // The normalised protocolInfo replaces the value the client sent.
            p.setAttribute("protocolInfo", resProtocolinfoValue_obtain);

            // Reset dlna:resumeUpload on the source <res> node
            if (p.getAttribute("dlna:resumeUpload") != null)
            {
                // This edits the original request node, not the copy held by itemNode.
                Node resNode = node.getNode("res");
                if (resNode != null)
                    resNode.setAttribute("dlna:resumeUpload", "0");
            }

            // Stamps the start of the lifetime countdown, so the first reduceLifeTime measures
            // from creation.
            itemNode.lastUpdateTime = System.currentTimeMillis();

            return itemNode;

        } catch (Exception ex)
        {
        }

        return null;
    }

    /**
     * Keeps one property per name: the property getProperty finds under the same name is removed
     * before prop is appended. A null prop is ignored.
     */
    public final void replaceProperty(ContentProperty prop)
    {
        if (prop == null)
            return;

        ContentProperty p = getProperty(prop.getName());

        if (p != null)
            removeProperty(p);

        addProperty(prop);
    }

    // Comparator
    @Override
    public boolean equals(Object anObject)
    {
        // Against a DOARecordedInfo, the first test is by file path: if the default res is an
        // ImportResourceProperty with a file and the recorded data path ends with that file's
        // absolute path, they are equal. Otherwise the res value must equal the recorded URI
        // string. Any other object goes to the superclass.
        if (anObject == null)
            return false;

        if (anObject instanceof DOARecordedInfo)
        {
            DOARecordedInfo recInfo = (DOARecordedInfo) anObject;
            ContentProperty res = getDefaultResource();
            if (res == null)
            {
                return false;
            }

            if (res instanceof ImportResourceProperty)
            {
                ImportResourceProperty importRes = (ImportResourceProperty) res;
                String importFilePath = null;
                if (importRes.file != null)
                    importFilePath = importRes.file.getAbsolutePath();

                String doaFilePath = recInfo.getDataPath();
                /*
                 * Compare the real data path with the import file path; the
                 * data path may carry a prefix before the import file path.
                 */
                if (importFilePath != null && doaFilePath != null)
                {
                    // Example: the data path "/prefix/media/a.mp4" ends with "/media/a.mp4", so
                    // the two match.
                    if (doaFilePath.endsWith(importFilePath))
                    {
                        return true;
                    }

                }
            }

            String uri = res.getValue();

            if (uri == null)
            {
                return false;
            }

            if (!uri.equals(recInfo.getUri().toString()))
                return false;

            return true;
        }

        return super.equals(anObject);
    }

    public boolean isPostAble()
    {
        // True while any lifetime remains; reduceLifeTime can drive the value below zero.
        return (remainingLifeTime > 0);
    }

    public void rebirth()
    {
        // Restores the full lifetime without touching lastUpdateTime.
        remainingLifeTime = LIFE_TIME;
    }

    public void reduceLifeTime(long currentTime)
    {
        // Example: with lastUpdateTime 1000 and currentTime 11000, 35000 - 10000 leaves 25000, and
        // lastUpdateTime moves to 11000.
        int reduceTime = (int) (currentTime - lastUpdateTime);
        remainingLifeTime -= reduceTime;
        lastUpdateTime = currentTime;
    }

    @Override
    public void setContentDirectory(ContentDirectory cdir)
    {
        // The import URL depends on both the directory and the ID, so each of the two setters
        // recomputes it once a directory is present.
        super.setContentDirectory(cdir);
        if (getContentDirectory() != null)
        {
            setPropertyAttribute("res", "importUri",
                    getContentDirectory().getContentImportURL(getID()));
        }
    }

    @Override
    public void setID(int id)
    {
        super.setID(id);
        if (getContentDirectory() != null)
        {
            setPropertyAttribute("res", "importUri",
                    getContentDirectory().getContentImportURL(getID()));
        }
    }
}
