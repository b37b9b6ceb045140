/*
 * Contract for a searchable property: its name, plus a test of a node against search criteria.
 */
package com.samsung.upnp.media.server.object;

public  interface SearchCap 
{
	public String getPropertyName();
	public boolean compare(SearchCriteria searchcriteria, ContentNode contentnode);
}
