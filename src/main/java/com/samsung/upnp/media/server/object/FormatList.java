/*
 * Copy-on-write list of Format objects, with index access through getFormat.
 */
package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class FormatList extends CopyOnWriteArrayList<Format> 
{
	public FormatList()
	{
	}
	
	public Format getFormat(int n) 
	{
		return get(n);
	}
}
