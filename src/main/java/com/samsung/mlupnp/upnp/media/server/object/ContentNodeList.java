/*
 * A list of ContentNode objects built on CopyOnWriteArrayList, so reads and iteration need no
 * locking.
 */
package com.samsung.mlupnp.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class ContentNodeList extends CopyOnWriteArrayList<ContentNode>
{
  public ContentNodeList() {
  }

  public ContentNode getContentNode(int n) {
	return (ContentNode)get(n);
  }
  
}
