package com.samsung.api;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.ContentPropertyList;
import com.samsung.upnp.media.server.object.DIDLLiteNode;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.xml.Attribute;
import com.samsung.xml.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The ContentItem class contains the information for the specific object.
 *
 **/
public class ContentItem
{
    /**
     * The type for a folder.
     * This value is returned by getContentType API.
     */
    public final static int CONTENT_CONTAINER = 2;
    /**
     * The type for a photo.
     * This value is returned by getContentType API.
     */    
    public final static int CONTENT_IMAGE = 5;
    /**
     * The type for an audio.
     * This value is returned by getContentType API.
     */ 
    public final static int CONTENT_AUDIO = 3;
    /**
     * The type for a video.
     * This value is returned by getContentType API.
     */
    public final static int CONTENT_VIDEO = 4;
    /**
     * The type for the object except the folder and the code defined above.
     * This value is returned by getContentType API.
     */ 
    public final static int CONTENT_ETC = 6;
    
    private String mObjectId;
    private String mParentID;
    private String mName;
    private String mContentTypeStr;
    private int mContentType;
    private String mDate;
    private int mChildCount;
    private int mObjectUpdateID;
    private ArrayList<ContentResource> mResourceList;
    private ArrayList<String> mAlbumArtUris;
    
    private Node mRawNode;

    /**
     * Placeholder root item: ID "0", parent "-1" and a container type, with no raw node behind it.
     * A child count of -1 means unknown.
     */
    public ContentItem()
    {
        mRawNode = null;
        mObjectId = "0";
        mParentID = "-1";
        mContentType = CONTENT_CONTAINER;
        mChildCount = -1;
        mName = "";
        mResourceList = new ArrayList<ContentResource>();
        mAlbumArtUris = new ArrayList<String>();
    }

    /**
     * Fields start unset, so with a null node the object ID, name and class string stay null. The
     * content type then stays 0, which matches none of the CONTENT_ constants.
     */
    public ContentItem(Node node)
    {
        mParentID = null;
        mChildCount = -1;
        mRawNode = null;
        mResourceList = new ArrayList<ContentResource>();
        mAlbumArtUris = new ArrayList<String>();
        mRawNode = node;
        parseValues(mRawNode);
    }

    /**
     * Returns the first resource whose protocol info contains the profile anywhere as a substring,
     * or null if none does.
     */
    private ContentResource getResourceByProfile(String profile)
    {
        if (mResourceList.size() > 0)
        {
            for (int i = 0 ; i < mResourceList.size() ; i++)
            {
                ContentResource res = mResourceList.get(i);
                if (res.getProtocolInfo().contains(profile))
                    return res;
            }
        }
        else
        {
            return null;
        }

        return null;
    }

    /**
     * A ContentNode is read through its typed accessors. Any other node is walked as generic
     * DIDL-Lite XML, which is the only path that reads childCount and album art.
     */
    private void parseValues(Node node)
    {
        if (node == null)
            return;
        
        if (node instanceof ContentNode)
        {
            ContentNode contentNode = (ContentNode) node;
            mParentID = contentNode.getParentID();
            mObjectId = contentNode.getID();
            mName = contentNode.getName();
            mContentTypeStr = contentNode.getUPnPClass();
            mDate = contentNode.getPropertyValue("dc:date");
            try
            {
                // A missing or non-numeric update ID falls back to -1.
                mObjectUpdateID = Integer.parseInt(contentNode.getPropertyValue("upnp:objectUpdateID"));
            }
            catch (Exception e)
            {
                mObjectUpdateID = -1;
            }

            // The class is matched by substring, so subclasses such as
            // "object.item.audioItem.musicTrack" map to their base type.
            if (mContentTypeStr.contains("object.container"))
                mContentType = CONTENT_CONTAINER;
            else if (mContentTypeStr.contains("object.item.imageItem"))
                mContentType = CONTENT_IMAGE;
            else if (mContentTypeStr.contains("object.item.audioItem"))
                mContentType = CONTENT_AUDIO;
            else if (mContentTypeStr.contains("object.item.videoItem"))
                mContentType = CONTENT_VIDEO;
            else
                mContentType = CONTENT_ETC;

            // Only an ItemNode carries res entries, so a container keeps an empty resource list.
            if (contentNode instanceof ItemNode)
            {
                ItemNode itemNode = (ItemNode) contentNode;
                ContentPropertyList propList = itemNode.getResources();
                for (int i = 0 ; i < propList.size() ; i++)
                {
                    ContentProperty prop = propList.get(i);
                    ContentResource newRes = new ContentResource();

                    newRes.setDuration(prop.getAttributeValue("duration"));
                    newRes.setProtocolInfo(prop.getAttributeValue("protocolInfo"));
                    newRes.setResolutionInfo(prop.getAttributeValue("resolution"));
                    newRes.setResourceUrl(prop.getValue());
                    newRes.setSize(prop.getAttributeValue("size"));

                    mResourceList.add(newRes);
                }
            }
        }
        else
        {
            /* If ContentNode, use optimized method.
             * If generic DIDL Node, use naive method below. */
            mParentID = node.getAttributeValue("parentID");
            // Without an id attribute the object ID stays at its initial value.
            Attribute att = node.getAttribute("id");
            if (att != null)
            {
                mObjectId = att.getValue();
            }

            Node tempNode = node.getNode("dc:title");
            if (tempNode != null)
            {
                mName = tempNode.getValue();
            }

            tempNode = node.getNode("upnp:class");
            // Defaults to "" so a missing upnp:class is classified as CONTENT_ETC instead of
            // failing the contains checks.
            String contentStr = "";
            if (tempNode != null)
            {
                contentStr = tempNode.getValue();
            }
            mContentTypeStr = contentStr;

            tempNode = node.getNode("dc:date");
            if (tempNode != null)
            {
                mDate = tempNode.getValue();
            }

            // A non-numeric value gives -1. An absent element leaves the field at its int default
            // of 0.
            try
            {
                tempNode = node.getNode("upnp:objectUpdateID");
                if (tempNode != null)
                {
                    mObjectUpdateID = Integer.parseInt(tempNode.getValue());
                }
            }
            catch (NumberFormatException e)
            {
                mObjectUpdateID = -1;
            }

            try
            {
                // A non-numeric childCount gives -1, the same "unknown" value the constructors
                // set.
                mChildCount = Integer.parseInt(node.getAttributeValue("childCount"));
            }
            catch (NumberFormatException e)
            {
                mChildCount = -1;
            }

            if (contentStr.contains("object.container"))
                mContentType = CONTENT_CONTAINER;
            else if (contentStr.contains("object.item.imageItem"))
                mContentType = CONTENT_IMAGE;
            else if (contentStr.contains("object.item.audioItem"))
                mContentType = CONTENT_AUDIO;
            else if (contentStr.contains("object.item.videoItem"))
                mContentType = CONTENT_VIDEO;
            else
                mContentType = CONTENT_ETC;

            // Resources keep document order. The first res element becomes the default resource
            // used by the getDefaultResource* methods.
            for (int i = 0 ; i < node.getNNodes() ; i++)
            {
                tempNode = node.getNode(i);
                if ((tempNode != null) && (tempNode.getName().equals("res")))
                {
                    ContentResource newRes = new ContentResource();

                    newRes.setDuration(tempNode.getAttributeValue("duration"));
                    newRes.setProtocolInfo(tempNode.getAttributeValue("protocolInfo"));
                    newRes.setResolutionInfo(tempNode.getAttributeValue("resolution"));
                    newRes.setResourceUrl(tempNode.getValue());
                    newRes.setSize(tempNode.getAttributeValue("size"));

                    mResourceList.add(newRes);
                }
            }

            // Matched with contains so prefixed names such as "upnp:albumArtURI" are picked up.
            for (int i = 0 ; i < node.getNNodes() ; i++)
            {
                tempNode = node.getNode(i);
                if ((tempNode != null) && (tempNode.getName().contains("albumArtURI")))
                {
                    mAlbumArtUris.add(tempNode.getValue());
                }
            }
        }
    }

    /**
     * Equality uses only content type and name. Two different objects with the same title and type
     * compare equal.
     */
    @Override
    public boolean equals(Object object)
    {

        if (object == null)
            return false;

        if (!(object instanceof ContentItem))
            return false;

        if (((ContentItem) object).getContentType() != this.getContentType())
            return false;

        // A null name on the other item never matches, even when this item's name is also null.
        if (((ContentItem) object).getName() == null)
            return false;

        if (((ContentItem) object).getName().equals(this.getName()) == false)
            return false;

        return true;

    }

    @Override
    public int hashCode()
    {
        String name = this.getName();
        return this.getContentType() * 31 + (name == null ? 0 : name.hashCode());
    }

    /**
     * Get the album arts of the content item.
     * 
     * @return the list of the album art URLs .
     */
    public List<String> getAlbumArtUris()
    {
        // Returns the internal list itself, so changes by the caller affect this item.
        return mAlbumArtUris;
    }

    /**
     * Get the number of the child of the object.<br>
     * This value is valid only in case of directory.
     * 
     * @return the number of the child.
     */
    public int getChildCount()
    {
        return mChildCount;
    }

    /**
     * Get the type of current object.
     * 
     * @return the type of current object.<br>
     * its value is among CONTENT_CONTAINER, CONTENT_ETC, CONTENT_AUDIO, CONTENT_IMAGE, CONTENT_VIDEO
     */
    public int getContentType()
    {
        return mContentType;
    }

    /**
     * Get the UPnP class of current object.
     * 
     * @return the UPnP class of current object as a string type.
     * For example "object.item.videoItem"
     */
    public String getContentTypeStr()
    {
        return mContentTypeStr;
    }

    /**
     * Get the date of current object.
     * 
     * @return the date of current object as a string type.
     * For example "2000-01-01"
     */
    public String getDate()
    {
        return mDate;
    }

    /**
     * Get the basic resource of current object.
     * 
     * @return the basic resource of current object as ContentResource type.
     */
    public ContentResource getDefaultResouce()
    {
        if (mResourceList.size() <= 0)
            return null;
        return mResourceList.get(0);
    }

    /**
     * Get the length of the basic resource of current object as a string type.
     * 
     * @return a string representing the length of the basic resource. ex "01:23:45"
     */
    public String getDefaultResourceDuration()
    {
        // An item without resources reports "00:00:00", the same value setDuration stores for a
        // missing duration.
        if (mResourceList.size() <= 0)
            return "00:00:00";
        return mResourceList.get(0).getDuration();
    }

    /**
     * Get the size of the basic resource of current object as a string type.
     * 
     * @return a size as a string of the basic resource.
     */
    public String getDefaultResourceSize()
    {
        // An item without resources reports a size of "0".
        if (mResourceList.size() <= 0)
            return "0";
        return mResourceList.get(0).getSize();
    }

    /**
     * Get the name of current object.
     * 
     * @return the name of current object.
     */
    public String getName()
    {
        return mName;
    }

    /**
     * Get the ID of current object.
     * 
     * @return the ID of current object.
     */
    public String getObjectId()
    {
        return mObjectId;
    }

    /**
     * Get the update id of current object.
     * 
     * @return the update id of current object.
     */
    public int getObjectUpdateID()
    {
        return mObjectUpdateID;
    }

    /**
     * Get the parent id of current object.
     * 
     * @return the ID of the parent object of the current object.
     */
    public String getParentID()
    {
        return mParentID;
    }

    public Node getRawNode()
    {
        return mRawNode;
    }

    /**
     * Get a list of resource about the content
     * 
     * @return a ArrayList of the ContentResource.
     */
    public List<ContentResource> getResourceList()
    {
        return mResourceList;
    }

    /**
     * Get the uri of the snapshot image of the content                   
     * 
     * @return a string containing the URI.
     */
    public String getSnapImageUri()
    {
        // Lookup order is the "_TN" thumbnail resource, then a "_SM" resource, then the first
        // album art URI. If none exists, the result is "" and never null.
        ContentResource res = getThumbnailResource();

        if (res != null)
            return res.getResourceUrl();

        res = getResourceByProfile("_SM");

        if (res != null)
            return res.getResourceUrl();

        if (mAlbumArtUris != null && mAlbumArtUris.size() > 0)
            return mAlbumArtUris.get(0);
        else
            return "";
    }

    /**
     * Get the thumbnail resource.
     * 
     * @return ContentResource
     */
    public ContentResource getThumbnailResource()
    {
        return getResourceByProfile("_TN");
    }

    /**
     * Make a string from this object.  
     * 
     * @return String
     */
    @Override
    public String toString()
    {
        // Wraps the raw node in a DIDL-Lite root to produce the XML text.
        DIDLLiteNode node = new DIDLLiteNode();
        node.addNode(mRawNode);
        return node.toString();
    }

}
