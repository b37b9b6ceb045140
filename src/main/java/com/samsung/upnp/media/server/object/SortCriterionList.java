/*
 * Copy-on-write list of sort criterion strings, with index access through getSortCriterion.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class SortCriterionList extends CopyOnWriteArrayList<String> {
	public SortCriterionList() {
	}

	public String getSortCriterion(int n) {
		return (String) get(n);
	}
}
