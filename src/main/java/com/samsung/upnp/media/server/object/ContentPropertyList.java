/*
 * Copy-on-write list of content properties, read by index or looked up by name. The name lookup is
 * a linear scan that returns the first exact match, and returns null for a null or absent name.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class ContentPropertyList extends CopyOnWriteArrayList<ContentProperty>
{
	public ContentPropertyList()
	{
	}
	
	public ContentProperty getContentProperty(int n) 
	{
		return get(n);
	}

	public ContentProperty getContentProperty(String name) 
	{
		if (name == null)
			return null;
		
		int n = size();
		for (int i = 0; i < n; i++) {
			ContentProperty property = getContentProperty(i);
			if (name.compareTo(property.getName()) == 0)
				return property;
		}
		
		return null;
	}
}
