/*
 * Matches search criteria against a node's object ID, supporting exists and exact, case-sensitive
 * equality.
 */
package com.samsung.upnp.media.server.object.search;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SearchCap;
import com.samsung.upnp.media.server.object.SearchCriteria;

public class IdSearchCap implements SearchCap {
	public IdSearchCap() {
	}

	public String getPropertyName() {
		return "@id";
	}

	public boolean compare(SearchCriteria scri, ContentNode node) {
		String cmp2 = scri.getValue();
		String cmp1 = node.getID();
		// A null ID or a null criteria value fails before any operator is checked, even for
		// exists.
		if ((cmp1 == null) || (cmp2 == null))
			return false;
		// Exists with neither a true nor a false value falls through to the equality test.
		if (scri.isExists() == true) {
			if (scri.isTrueValue() == true)
				return true;
			else if (scri.isFalseValue() == true)
				return false;
		}
		if (scri.isEQ() == true) {
			int ret = cmp2.compareTo(cmp1);
			return (ret == 0) ? true : false;
		}
		return false;
	}
}
