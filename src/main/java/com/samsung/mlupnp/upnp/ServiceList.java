/*
 * Copy-on-write list of services whose getter returns null for an out-of-range index.
 */
package com.samsung.mlupnp.upnp;

import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceList extends CopyOnWriteArrayList<Object> {
	public final static String ELEM_NAME = "serviceList";

	public Service getService(int n) {
		Object obj = null;
		try {
			// The caught exception covers an index outside the list, leaving obj null.
			obj = get(n);
		} catch (Exception e) {
		}
		return (Service)obj;
	}
}
