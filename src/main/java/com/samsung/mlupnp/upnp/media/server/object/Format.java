/*
 * Contract for a file-type test: equals reports whether a File matches this format.
 */
package com.samsung.mlupnp.upnp.media.server.object;

import java.io.File;

public interface Format {
	public boolean equals(File node);
}
