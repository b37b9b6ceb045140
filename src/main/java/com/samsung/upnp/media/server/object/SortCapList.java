/*
 * Copy-on-write list of sort capabilities, read by index or found by type. The type lookup returns
 * the first exact match, or null for a null or unknown type.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class SortCapList  extends CopyOnWriteArrayList<SortCap>{
	public SortCapList()
	{
	}
	
	public SortCap getSortCap(int n) {
		return get(n);
	}

	public SortCap getSortCap(String type) {
		if (type == null)
			return null;

		int n = size();
		for (int i = 0; i < n; i++) {
			SortCap cap = getSortCap(i);
			if (type.compareTo(cap.getType()) == 0)
				return cap;
		}

		return null;
	}
}
