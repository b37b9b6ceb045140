/*
 * Copy-on-write list whose add skips objects already present and returns false.
 */
package com.samsung.mlupnp.util;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList extends CopyOnWriteArrayList<Object> {

	@Override
	public boolean add(Object obj) {
		// indexOf compares with equals, so an equal object counts as already present.
		if (indexOf(obj) >= 0)
			return false;
		return super.add(obj);
	}
}
