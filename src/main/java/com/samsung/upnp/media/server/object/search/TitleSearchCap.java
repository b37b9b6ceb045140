/*
 * Matches search criteria against a node's title, supporting ordering operators, contains,
 * doesNotContain and exists.
 */
package com.samsung.upnp.media.server.object.search;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SearchCap;
import com.samsung.upnp.media.server.object.SearchCriteria;

public class TitleSearchCap implements SearchCap {
	public TitleSearchCap() {
	}

	public String getPropertyName() {
		return "dc:title";
	}

	public boolean compare(SearchCriteria scri, ContentNode node) {
		String cmp2 = scri.getValue();
		String cmp1 = node.getTitle();
		if ((cmp1 == null) || (cmp2 == null))
			return false;
		// Ordering ignores case. For the title "Beach" and the value "beach", ret is 0, so EQ, LE
		// and GE all match.
		int ret = cmp1.compareToIgnoreCase(cmp2);
		if (ret == 0) {
			if ((scri.isEQ() == true) || (scri.isLE() == true) || (scri.isGE() == true))
				return true;
		} else if (ret < 0) {
			if ((scri.isLT() == true) || (scri.isLE() == true))
				return true;
		} else if (0 < ret) {
			if ((scri.isGT() == true) || (scri.isGE() == true))
				return true;
		}
		// Containment uses case-sensitive indexOf, unlike the ordering above.
		if (0 <= cmp1.indexOf(cmp2)) {
			if (scri.isContains() == true)
				return true;
		}
		if ((cmp1.indexOf(cmp2) < 0) && (scri.isDoesNotContain() == true))
			return true;
		// Reached only when no earlier operator matched.
		if (scri.isExists() == true) {
			if (scri.isTrueValue() == true)
				return true;
			else if (scri.isFalseValue() == true)
				return false;
		}
		return false;
	}
}
