/*
 * Registers the property name "*" and accepts any node under any criteria, even null arguments,
 * because compare reads neither argument.
 */
package com.samsung.mlupnp.upnp.media.server.object.search;

import com.samsung.mlupnp.upnp.media.server.object.ContentNode;
import com.samsung.mlupnp.upnp.media.server.object.SearchCap;
import com.samsung.mlupnp.upnp.media.server.object.SearchCriteria;

public class AllSearchCap implements SearchCap {
    public String getPropertyName() {
        return "*";
    }

    public boolean compare(SearchCriteria searchCriteria, ContentNode node) {
        // wildcard: every node matches
        return true;
    }
}
