/*
 * Copy-on-write list of sort criterion strings; getSortCriterion(n) is simply get(n).
 */
package com.samsung.mlupnp.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class SortCriterionList extends CopyOnWriteArrayList<String> {
	public SortCriterionList() {
	}

	public String getSortCriterion(int n) {
		return (String) get(n);
	}
}
