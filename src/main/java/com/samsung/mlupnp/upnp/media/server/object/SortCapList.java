/*
 * Copy-on-write list of SortCap objects, looked up by index or by type.
 */
package com.samsung.mlupnp.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class SortCapList extends CopyOnWriteArrayList<SortCap> {
	public SortCapList() {
	}

	public SortCap getSortCap(int n) {
		return get(n);
	}

	/**
	 * Returns the first entry whose type compares equal, or null when the type is null or absent.
	 */
	public SortCap getSortCap(String type) {
		if (type == null)
			return null;
		int nNode = size();
		for (int i = 0; i < nNode; i++) {
			SortCap node = getSortCap(i);
			if (type.compareTo(node.getType()) == 0)
				return node;
		}
		return null;
	}
}
