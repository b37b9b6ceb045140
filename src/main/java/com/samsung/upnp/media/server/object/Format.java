/*
 * Contract for a media format that decides whether a given file matches it.
 */
package com.samsung.upnp.media.server.object;

import java.io.File;

public abstract interface Format 
{
	public abstract boolean equals(File file);
}
