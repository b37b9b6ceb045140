/*
 * Contract for one sort key: its type name and a comparator-style compare of two nodes.
 */
package com.samsung.mlupnp.upnp.media.server.object;

public interface SortCap {
	public abstract String getType();
	public abstract int compare(ContentNode node1, ContentNode node2);
}
