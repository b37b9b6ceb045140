/*
 * Contract for a sort capability: a type name and a comparator over two content nodes.
 */
package com.samsung.upnp.media.server.object;

public interface SortCap
{
	public String getType();

	public int compare(ContentNode nodeA, ContentNode nodeB);
}
