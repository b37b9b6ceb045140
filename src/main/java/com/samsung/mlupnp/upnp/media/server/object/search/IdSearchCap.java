/*
 * Matches nodes on their @id. An exists test decides the result when it carries a true or false
 * value; otherwise only an exact, case-sensitive equality test can succeed.
 */
package com.samsung.mlupnp.upnp.media.server.object.search;

import com.samsung.mlupnp.upnp.media.server.object.ContentNode;
import com.samsung.mlupnp.upnp.media.server.object.SearchCap;
import com.samsung.mlupnp.upnp.media.server.object.SearchCriteria;

public class IdSearchCap implements SearchCap {
    public String getPropertyName() {
        return "@id";
    }

    public boolean compare(SearchCriteria searchCriteria, ContentNode node) {
        String searchValue = searchCriteria.getValue();
        String id = node.getID();
        // A missing search value or node ID never matches, not even for an exists-true test.
        if (searchValue == null || id == null) {
            return false;
        }

        // exists true / false
        if (searchCriteria.isExists()) {
            if (searchCriteria.isTrueValue()) {
                return true;
            } else if (searchCriteria.isFalseValue()) {
                return false;
            }
        }

        // Exists tests that carry neither value also reach this check. Every other operator, such
        // as contains, yields false.
        if (searchCriteria.isEQ() == true) {
            if (0 == searchValue.compareTo(id)) {
                return true;
            }
        }
        return false;
    }
}
