/*
 * Compares a node's dc:title with the search value. Ordering and equality operators are tried
 * first, then substring tests, then exists.
 */
package com.samsung.mlupnp.upnp.media.server.object.search;

import com.samsung.mlupnp.upnp.media.server.object.ContentNode;
import com.samsung.mlupnp.upnp.media.server.object.SearchCap;
import com.samsung.mlupnp.upnp.media.server.object.SearchCriteria;

public class TitleSearchCap implements SearchCap {
    public String getPropertyName() {
        return "dc:title";
    }

    public boolean compare(SearchCriteria searchCriteria, ContentNode node) {
        String searchValue = searchCriteria.getValue();
        String title = node.getTitle();
        if (searchValue == null || title == null) {
            return false;
        }
        boolean cmp = false;
        // Ordering ignores case. Title "beach" against "Apple" gives a positive result, so GT or
        // GE match, and EQ accepts "APPLE" for "apple".
        int cmpInt = title.compareToIgnoreCase(searchValue);
        if (cmpInt == 0
                && (searchCriteria.isEQ() == true || searchCriteria.isLE() == true || searchCriteria
                        .isGE() == true)) {
            cmp = true;
        }
        else if (cmpInt < 0 && (searchCriteria.isLT() == true || searchCriteria.isLE() == true)) {
            cmp = true;
        }
        else if (cmpInt > 0 && (searchCriteria.isGT() == true || searchCriteria.isGE() == true)) {
            cmp = true;
        }
        else if (title.indexOf(searchValue) >= 0 && searchCriteria.isContains() == true) {
            cmp = true;
        }
        else if (title.indexOf(searchValue) < 0 && searchCriteria.isDoesNotContain() == true) {
            cmp = true;
        }
        // exists true / false
        else if (searchCriteria.isExists()) {
            if (searchCriteria.isTrueValue()) {
                cmp = true;
            } else if (searchCriteria.isFalseValue()) {
                cmp = false;
            }
        }

        return cmp;
    }
}
