/*
 * Search capability for the "*" property. Its compare accepts every node whatever the criteria, so
 * it matches everything.
 */
package com.samsung.upnp.media.server.object.search;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SearchCap;
import com.samsung.upnp.media.server.object.SearchCriteria;

public class AllSearchCap implements SearchCap {
	public AllSearchCap() {
	}

	public String getPropertyName() {
		return "*";
	}

	public boolean compare(SearchCriteria scri, ContentNode node) {
		return true;
	}
}
