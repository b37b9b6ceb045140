/*
 * Matches search criteria against a node's UPnP class using exact equality, derivedfrom or exists.
 */
package com.samsung.upnp.media.server.object.search;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SearchCap;
import com.samsung.upnp.media.server.object.SearchCriteria;

public class UPnPClassSearchCap implements SearchCap {
	public UPnPClassSearchCap() {
	}

	public String getPropertyName() {
		return "upnp:class";
	}

	public boolean compare(SearchCriteria scri, ContentNode node) {
		if ((node == null) || (scri == null))
			return false;
		String cmp2 = scri.getValue();
		String cmp1 = node.getUPnPClass();
		if ((cmp1 == null) || (cmp2 == null))
			return false;
		// Operators are tested in this order, and only the first one that is set is evaluated.
		if (scri.isEQ() == true) {
			int ret = cmp2.compareTo(cmp1);
			return (ret == 0) ? true : false;
		} else if (scri.isDerivedFrom() == true) {
			// Derivation is tested as substring containment. The class "object.item.videoItem"
			// contains "object.item", so it matches.
			if (cmp1.contains(cmp2) == true)
				return true;
			else
				return false;
		} else if (scri.isExists() == true) {
			if (scri.isTrueValue() == true)
				return true;
			else if (scri.isFalseValue() == true)
				return false;
		}
		return false;
	}
}
