/*
 * Orders nodes by title for dc:title sorting, using case-sensitive String.compareTo.
 */
package com.samsung.upnp.media.server.object.sort;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SortCap;

public class DCTitleSortCap implements SortCap {
	public DCTitleSortCap() {
	}

	public String getType() {
		return "dc:title";
	}

	public int compare(ContentNode node1, ContentNode node2) {
		if ((node1 == null) || (node2 == null))
			return 0;
		String cmp1 = node1.getTitle();
		String cmp2 = node2.getTitle();
		// A null node or a null title compares as equal to anything.
		if ((cmp1 == null) || (cmp2 == null))
			return 0;
		return cmp1.compareTo(cmp2);
	}

}
