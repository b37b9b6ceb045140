/*
 * Orders item nodes by their getDateTime value for dc:date sorting.
 */
package com.samsung.upnp.media.server.object.sort;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SortCap;
import com.samsung.upnp.media.server.object.item.ItemNode;

public class DCDateSortCap implements SortCap {
	public DCDateSortCap() {
	}

	public String getType() {
		return "dc:date";
	}

	public int compare(ContentNode node1, ContentNode node2) {
		if ((node1 == null) || (node2 == null))
			return 0;
		// Null nodes and non-item nodes compare as equal, which leaves their relative order to the
		// sort.
		if ((node1 instanceof ItemNode) == false)
			return 0;
		if ((node2 instanceof ItemNode) == false)
			return 0;
		ItemNode itemNode1 = (ItemNode) node1;
		ItemNode itemNode2 = (ItemNode) node2;
		long cmp1 = itemNode1.getDateTime();
		long cmp2 = itemNode2.getDateTime();
		// Compares explicitly instead of subtracting, so a large long difference cannot overflow
		// the int result.
		if (cmp1 == cmp2)
			return 0;
		else if (cmp1 < cmp2)
			return -1;
		else
			return 1;
	}
}
