/*
 * Copy-on-write list of SearchCap objects with lookup by index or by exact property name.
 */
package com.samsung.mlupnp.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class SearchCapList extends CopyOnWriteArrayList<SearchCap> {
	public SearchCapList() {
	}

	public SearchCap getSearchCap(int n) {
		return (SearchCap) get(n);
	}

	/**
	 * Linear search returning the first entry whose property name compares equal, or null for a
	 * null name or no match.
	 */
	public SearchCap getSearchCap(String name) {
		if (name == null)
			return null;
		int nNode = size();
		for (int i = 0; i < nNode; i++) {
			SearchCap node = getSearchCap(i);
			if (name.compareTo(node.getPropertyName()) == 0)
				return node;
		}
		return null;
	}
}
