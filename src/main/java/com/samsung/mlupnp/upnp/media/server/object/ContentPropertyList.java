/*
 * A copy-on-write list of ContentProperty objects, with lookup by index or by name.
 */
package com.samsung.mlupnp.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

public class ContentPropertyList extends CopyOnWriteArrayList<ContentProperty> {

	public ContentProperty getContentProperty(int n) {
		return (ContentProperty) get(n);
	}

	/**
	 * Scans in order and returns the first property whose name matches exactly, case included;
	 * returns null for a null name or when nothing matches.
	 */
	public ContentProperty getContentProperty(String name) {
		if (name == null)
			return null;

		int nChildNode = size();

		for (int n = 0; n < nChildNode; n++) {
			ContentProperty cProperty = getContentProperty(n);
			if (name.compareTo(cProperty.getName()) == 0)
				return cProperty;
		} // End of for

		return null;
	}// End of getContentProperty(String name)
}
