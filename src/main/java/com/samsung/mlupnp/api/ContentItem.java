/*
 * Turns a UPnP ContentDirectory object, given as a parsed node, into a flat record of ids, title,
 * class string, numeric content type, date, update id, child count, resource list and album-art
 * URIs. The Node constructor keeps the node and calls loadFromNode, which reads a typed
 * ContentNode through its accessors, or any other node through its child elements and attributes.
 * Both paths classify the class string the same way and append to resourceList, whose first entry
 * is what the getDefault methods report. findResource searches protocolInfo strings and backs the
 * thumbnail and snap-image lookups.
 */
package com.samsung.mlupnp.api;

import com.samsung.mlupnp.upnp.media.server.object.ContentNode;
import com.samsung.mlupnp.upnp.media.server.object.ContentProperty;
import com.samsung.mlupnp.upnp.media.server.object.DIDLLiteNode;
import com.samsung.mlupnp.upnp.media.server.object.item.ItemNode;
import com.samsung.mlupnp.xml.Attribute;
import com.samsung.mlupnp.xml.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UPnP 컨텐츠디렉토리에서 사용되는 컨텐츠 항목의 종류, 이름, 해상도, 구성된 uri 등을 포함한다.
 */
public class ContentItem {

    /**
     * Numeric content kinds that loadFromNode picks from the class string; the values start at 2.
     */
    public static final int CONTENT_CONTAINER = 2;
    public static final int CONTENT_AUDIO = 3;
    public static final int CONTENT_VIDEO = 4;
    public static final int CONTENT_IMAGE = 5;
    public static final int CONTENT_ETC = 6;

    public String objectId;
    public String parentId = null;
    public String date;
    public int contentType;
    public String contentTypeStr;
    public int objectUpdateId;
    /**
     * -1 means no child count was read; only the generic-node path of loadFromNode sets it, from
     * the childCount attribute.
     */
    public int childCount = -1;
    public String name;
    /**
     * Filled in document order by loadFromNode, so index 0 is the first res entry, which the
     * getDefault methods rely on.
     */
    public ArrayList<ContentResource> resourceList = new ArrayList<ContentResource>();
    public ArrayList<String> albumArtUris = new ArrayList<String>();
    /**
     * Set only by the Node constructor and serialized by toString; the no-argument constructor
     * leaves it null.
     */
    public Node rawNode = null;

    /**
     * Describes the root container: object id "0", parent "-1" and an empty name.
     */
    public ContentItem() {
        this.objectId = "0";
        this.parentId = "-1";
        this.contentType = CONTENT_CONTAINER;
        this.childCount = -1;
        this.name = "";
    }

    /**
     * The node is stored before parsing, so rawNode is kept even when loadFromNode reads nothing
     * from it.
     */
    public ContentItem(Node node) {
        this.rawNode = node;
        this.loadFromNode(node);
    }

    /**
     * Scans the list in order and returns the first resource whose protocolInfo contains the tag
     * as a substring. It returns null when none match or the list is empty. For example, tag "_TN"
     * matches any protocolInfo that has "_TN" anywhere in it.
     */
    public final ContentResource findResource(String nameTag) {
        if (this.resourceList.size() <= 0) {
            return null;
        }

        for (int index = 0; index < this.resourceList.size(); index++) {
            ContentResource resource = this.resourceList.get(index);
            String protocol = resource.getProtocolInfo();
            if (protocol.contains(nameTag)) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Appends to resourceList and albumArtUris without clearing them, so loading twice into one
     * item duplicates entries. Fields the node does not provide keep their previous values, and a
     * null node leaves the item unchanged.
     */
    public final void loadFromNode(Node node) {
        if (node == null) {
            return;
        }
        if (node instanceof ContentNode) {
            ContentNode entNode = (ContentNode) node;
            this.parentId = entNode.getParentID();
            this.objectId = entNode.getID();
            this.name = entNode.getName();
            this.contentTypeStr = entNode.getUPnPClass();
            this.date = entNode.getPropertyValue("dc:date");
            // Any parse failure, including a missing property, sets objectUpdateId to -1.
            try {
                this.objectUpdateId = Integer.parseInt(entNode.getPropertyValue("upnp:objectUpdateID"));
            } catch (Exception e) {
                this.objectUpdateId = -1;
            }
            // These are substring tests in a fixed order, and the first match wins.
            // "object.item.audioItem.musicTrack" contains "object.item.audioItem" and becomes
            // CONTENT_AUDIO, while a class matching none of the four becomes CONTENT_ETC.
            if (this.contentTypeStr.contains("object.container")) {
                this.contentType = ContentItem.CONTENT_CONTAINER;
            } else if (this.contentTypeStr.contains("object.item.imageItem")) {
                this.contentType = ContentItem.CONTENT_IMAGE;
            } else if (this.contentTypeStr.contains("object.item.audioItem")) {
                this.contentType = ContentItem.CONTENT_AUDIO;
            } else if (this.contentTypeStr.contains("object.item.videoItem")) {
                this.contentType = ContentItem.CONTENT_VIDEO;
            } else {
                this.contentType = ContentItem.CONTENT_ETC;
            }
            // Only item nodes carry res properties, so containers leave resourceList empty.
            if (entNode instanceof ItemNode) {
                ItemNode itemNode = (ItemNode) entNode;
                // Each property's value becomes the resource URL, and its attributes supply
                // duration, protocolInfo, resolution and size. ContentResource stores "00:00:00"
                // for a blank duration and "" for a null URL.
                CopyOnWriteArrayList<ContentProperty> propertyList = itemNode.getResources();
                int nProperties = propertyList.size();
                for (int index = 0; index < nProperties; index++) {
                    ContentProperty property = propertyList.get(index);
                    ContentResource resource = new ContentResource();
                    resource.setDuration(property.getAttributeValue("duration"));
                    resource.setProtocolInfo(property.getAttributeValue("protocolInfo"));
                    resource.setResolutionInfo(property.getAttributeValue("resolution"));
                    resource.setResourceUrl(property.getValue());
                    resource.setSize(property.getAttributeValue("size"));
                    this.resourceList.add(resource);
                }
            }
        } else {
            // Generic XML path: values come from the object element's own attributes and from its
            // child elements, looked up by tag name.
            Node resNode;
            Attribute attr;

            this.parentId = node.getAttributeValue("parentID");

            attr = node.getAttribute("id");
            if (attr != null) {
                this.objectId = attr.getValue();
            }

            // Name, date and object id keep their earlier values when their element or attribute
            // is absent.
            resNode = node.getNode("dc:title");
            if (resNode != null) {
                this.name = resNode.getValue();
            }

            resNode = node.getNode("upnp:class");
            // Falls back to an empty string, so the classification below finds no match and picks
            // CONTENT_ETC instead of failing on null.
            this.contentTypeStr = resNode != null ? resNode.getValue() : "";

            resNode = node.getNode("dc:date");
            if (resNode != null) {
                this.date = resNode.getValue();
            }

            // An absent upnp:objectUpdateID element leaves objectUpdateId unchanged, while a
            // non-numeric one sets it to -1.
            try {
                resNode = node.getNode("upnp:objectUpdateID");
                if (resNode != null) {
                    this.objectUpdateId = Integer.parseInt(resNode.getValue());
                }
            } catch (NumberFormatException e) {
                this.objectUpdateId = -1;
            }

            // Integer.parseInt rejects null, empty and non-numeric text with
            // NumberFormatException, so a missing or malformed childCount attribute yields -1;
            // "12" yields 12.
            try {
                this.childCount = Integer.parseInt(node.getAttributeValue("childCount"));
            } catch (NumberFormatException e) {
                this.childCount = -1;
            }

            if (this.contentTypeStr.contains("object.container")) {
                this.contentType = ContentItem.CONTENT_CONTAINER;
            } else if (this.contentTypeStr.contains("object.item.imageItem")) {
                this.contentType = ContentItem.CONTENT_IMAGE;
            } else if (this.contentTypeStr.contains("object.item.audioItem")) {
                this.contentType = ContentItem.CONTENT_AUDIO;
            } else if (this.contentTypeStr.contains("object.item.videoItem")) {
                this.contentType = ContentItem.CONTENT_VIDEO;
            } else {
                this.contentType = ContentItem.CONTENT_ETC;
            }

            // Collects every direct child named exactly "res", in document order; null children
            // are skipped.
            int nNodes = node.getNNodes();
            for (int index = 0; index < nNodes; index++) {
                Node cNode = node.getNode(index);
                if (cNode == null) {
                    continue;
                }
                String nodeName = cNode.getName();
                if (nodeName.equals("res")) {
                    ContentResource resource = new ContentResource();
                    resource.setDuration(cNode.getAttributeValue("duration"));
                    resource.setProtocolInfo(cNode.getAttributeValue("protocolInfo"));
                    resource.setResolutionInfo(cNode.getAttributeValue("resolution"));
                    resource.setResourceUrl(cNode.getValue());
                    resource.setSize(cNode.getAttributeValue("size"));
                    this.resourceList.add(resource);
                }
            }

            // A second pass over the same children picks up any element whose name contains
            // "albumArtURI", so a prefixed name such as "upnp:albumArtURI" also matches.
            nNodes = node.getNNodes();
            for (int index = 0; index < nNodes; index++) {
                Node cNode = node.getNode(index);
                if (cNode == null) {
                    continue;
                }
                String nodeName = cNode.getName();
                if (nodeName.contains("albumArtURI")) {
                    albumArtUris.add(cNode.getValue());
                }
            }
        }
    }

    /**
     * Equality compares only content type and name, not object id. Two items of the same type and
     * title in different folders are equal, and an argument whose name is null is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof ContentItem == false) {
            return false;
        }
        ContentItem item = (ContentItem) obj;
        if (item.getContentType() != this.getContentType()) {
            return false;
        }
        if (item.getName() != null) {
            return item.getName().equals(this.getName());
        }
        return false;
    }

    /**
     * Combines the same two fields that equals compares; for example, type 4 (video) with name "a"
     * gives 4 * 31 + 97 = 221.
     */
    @Override
    public int hashCode() {
        String name = this.getName();
        return this.getContentType() * 31 + (name == null ? 0 : name.hashCode());
    }

    /**
     * 컨텐츠의 AlbumArt uri 목록을 반환한다.
     * 
     * @return 컨텐츠의 AlbumArt uri 목록을 반환한다.
     */
    public List<String> getAlbumArtUris() {
        return this.albumArtUris;
    }

    /**
     * 하위항목의 개수, {@code ContentDirectory} 컨테이너가 아닌경우 -1
     * 
     * @return 하위 항목의 개수를 반환한다.
     */
    public int getChildCount() {
        return this.childCount;
    }

    /**
     * 컨텐츠의 종류를 반환한다.
     * 
     * @return 컨텐츠 종류를 반환한다.
     * @see #CONTENT_ETC
     * @see #CONTENT_IMAGE
     * @see #CONTENT_VIDEO
     * @see #CONTENT_AUDIO
     * @see #CONTENT_CONTAINER
     */
    public int getContentType() {
        return this.contentType;
    }

    /**
     * 컨텐츠 종류를 Upnp ContentType 의 문자열로 반환한다.
     * 
     * @return 컨텐츠 종류를 Upnp ContentType 의 문자열로 반환한다.
     */
    public String getContentTypeStr() {
        return this.contentTypeStr;
    }

    /**
     * 컨텐츠의 최종 갱신시간을 반환한다.
     * 
     * @return 컨텐츠의 최종 갱신시간을 반환한다.
     */
    public String getDate() {
        return this.date;
    }

    /**
     * 기본 Resolution 위치의 컨텐츠 정보.
     * 
     * @return 기본 Resolution 위치의 컨텐츠 정보를 반환한다.
     */
    public ContentResource getDefaultResouce() {
        // The first resource in list order is the default; returns null when there are none.
        if (this.resourceList.size() <= 0) {
            return null;
        }

        return this.resourceList.get(0);
    }

    /**
     * 컨텐츠 파일의 기본 Resolution 위치에서 설정 정보 중 재생시간
     * 
     * @return 컨텐츠 정보 중 재생시간 (Video, Audio 에서만 사용됨)
     */
    public String getDefaultResourceDuration() {
        // Returns "00:00:00" when there are no resources; otherwise returns the first resource's
        // duration, which ContentResource also sets to "00:00:00" when blank.
        if (this.resourceList.size() <= 0) {
            return "00:00:00";
        }

        return this.resourceList.get(0).getDuration();
    }

    /**
     * 컨텐츠 파일의 기본 Resolution 위치에서 설정 정보 중 파일 크기.
     * 
     * @return 컨텐츠 파일의 기본 Resolution 위치에서 설정 정보 중 파일 크기를 반환한다.
     */
    public String getDefaultResourceSize() {
        // Returns "0" when there are no resources; otherwise returns the first resource's size
        // string as it was stored.
        if (this.resourceList.size() <= 0) {
            return "0";
        }

        return this.resourceList.get(0).getSize();
    }

    /**
     * 컨텐츠의 이름을 반환한다.
     * 
     * @return 컨텐츠의 이름을 반환한다.
     */
    public String getName() {
        return this.name;
    }

    /**
     * 컨텐츠의 ID를 반환한다.
     * 
     * 컨테이너도 오브젝트로 간주되며, 모든 오브젝트들은 계층구조를 이루며 최상위는 0으로 설정하고 있다.
     * 
     * @return 컨텐츠의 ID를 반환한다.
     */
    public String getObjectId() {
        return this.objectId;
    }

    /**
     * 컨텐츠의 UpdateID를 반환한다.
     * 
     * @return 컨텐츠의 UpdateID를 반환한다.
     */
    public int getObjectUpdateID() {
        return this.objectUpdateId;
    }

    /**
     * 부모 컨테이너의 ID를 반환한다.
     * 
     * @see {@link #getObjectId()}
     * 
     * @return 부모 컨테이너의 ID를 반환한다.
     */
    public String getParentID() {
        return this.parentId;
    }

    public Node getRawNode() {
        return this.rawNode;
    }

    /**
     * 컨텐츠 파일의 모든 Resolution 위치를 돌려준다.
     * 
     * @return 컨텐츠 파일의 모든 Resolution 위치를 돌려준다.
     */
    public List<ContentResource> getResourceList() {
        return resourceList;
    }

    /**
     * 사전 크기의 Resolution 위치를 돌려준다.
     * 
     * @return 사전 크기 Thumbnail or Resolution Uri를 돌려준다.
     */
    public String getSnapImageUri() {
        // Tries a resource whose protocolInfo contains "_TN", then one containing "_SM", then the
        // first album-art URI. Returns "" when none of these exist.
        String snapImageUri = "";

        ContentResource resource = getThumbnailResource();
        if (resource != null) {
            snapImageUri = resource.getResourceUrl();
        } else {
            resource = findResource("_SM");
            if (resource != null) {
                snapImageUri = resource.getResourceUrl();
            } else if (albumArtUris != null && albumArtUris.size() > 0) {
                snapImageUri = albumArtUris.get(0);
            }
        }

        return snapImageUri;
    }

    /***
     * 컨텐츠 파일의 Thumbnail Resource를 얻는다.
     * 
     * @return DLNA ProtocolInfo 상에 _TN 이 있는 ContentResource 를 반환한다.
     */
    public ContentResource getThumbnailResource() {
        return findResource("_TN");
    }

    @Override
    public String toString() {
        // Wraps rawNode in a fresh DIDL-Lite element and returns its serialized form.
        DIDLLiteNode didlNode = new DIDLLiteNode();
        didlNode.addNode(rawNode);
        return didlNode.toString();
    }
}
