/*
 * Copy-on-write list of ContentNode objects; getContentNode(n) is get(n) and throws
 * IndexOutOfBoundsException for an index outside the list.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class ContentNodeList extends CopyOnWriteArrayList<ContentNode> {
	public ContentNodeList() {
	}

	public ContentNode getContentNode(int n) 
	{
		return get(n);
	}
}
