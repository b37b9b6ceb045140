/*
 * Contract for one searchable property: its name and a test of a node against search criteria.
 */
package com.samsung.mlupnp.upnp.media.server.object;

public interface SearchCap {
	public abstract String getPropertyName();
	public abstract boolean compare(SearchCriteria searchCriteria, ContentNode node);
}
