/*
 * Copy-on-write list of search capabilities, read by index or found by property name. The name
 * lookup scans in order, returns the first exact match, and returns null for a null or unknown
 * name.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class SearchCapList  extends CopyOnWriteArrayList<SearchCap>{
	public SearchCapList()
	{
	}
	
	public SearchCap getSearchCap(int n)
	{
		return get(n);
	}

	public SearchCap getSearchCap(String propertyName) 
	{
		if (propertyName == null)
			return null;
		
		int n = size();
		for (int i = 0; i < n; i++) {
			SearchCap cap = getSearchCap(i);
			if (propertyName.compareTo(cap.getPropertyName()) == 0)
				return cap;
		}
		
		return null;
	}
}
