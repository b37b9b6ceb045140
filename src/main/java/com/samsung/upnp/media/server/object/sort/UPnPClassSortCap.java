/*
 * Orders nodes by their UPnP class string for upnp:class sorting, lexicographically and
 * case-sensitively.
 */
package com.samsung.upnp.media.server.object.sort;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SortCap;

public class UPnPClassSortCap implements SortCap {
	public UPnPClassSortCap() {
	}

	public String getType() {
		return "upnp:class";
	}

	public int compare(ContentNode node1, ContentNode node2) {
		if ((node1 == null) || (node2 == null))
			return 0;
		String cmp1 = node1.getUPnPClass();
		String cmp2 = node2.getUPnPClass();
		// A null node or a null class compares as equal to anything.
		if ((cmp1 == null) || (cmp2 == null))
			return 0;
		return cmp1.compareTo(cmp2);
	}
}
