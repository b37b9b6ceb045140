/*
 * Copy-on-write list of Format tests; getFormat(n) is get(n) and throws IndexOutOfBoundsException
 * when n is out of range.
 */
package com.samsung.mlupnp.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class FormatList extends CopyOnWriteArrayList<Format> {
	public FormatList() {
	}

	public Format getFormat(int n) {
		return (Format) get(n);
	}
}
