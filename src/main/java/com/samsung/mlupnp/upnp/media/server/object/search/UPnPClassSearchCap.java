/*
 * Matches nodes on their upnp:class using equality, derived-from or exists operators. Any null
 * argument or value gives false.
 */
package com.samsung.mlupnp.upnp.media.server.object.search;

import com.samsung.mlupnp.upnp.media.server.object.ContentNode;
import com.samsung.mlupnp.upnp.media.server.object.SearchCap;
import com.samsung.mlupnp.upnp.media.server.object.SearchCriteria;

public class UPnPClassSearchCap implements SearchCap {
    public String getPropertyName() {
        return "upnp:class";
    }

    public boolean compare(SearchCriteria searchCriteria, ContentNode node) {
        if (node == null || searchCriteria == null) {
            return false;
        }

        String searchValue = searchCriteria.getValue();
        String upnpClass = node.getUPnPClass();
        if (searchValue == null || upnpClass == null) {
            return false;
        }

        boolean cmp = false;
        // Operators are tried in this order and only the first one set is evaluated. cmp is never
        // set to true, so every path that does not match ends in false.
        if (searchCriteria.isEQ() == true) {
            if (0 == searchValue.compareTo(upnpClass)) {
                return true;
            }
        } else if (searchCriteria.isDerivedFrom() == true) {
            // Derived-from is a plain case-sensitive substring test: class "object.item.videoItem"
            // contains "object.item" and matches.
            if (upnpClass.contains(searchValue)) {
                return true;
            }
        } else if (searchCriteria.isExists()) {
            if (searchCriteria.isTrueValue()) {
                return true;
            } else if (searchCriteria.isFalseValue()) {
                return false;
            }

        }
        return cmp;

    }
}
