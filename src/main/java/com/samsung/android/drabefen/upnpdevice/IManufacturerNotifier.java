/*
 * Single no-argument callback, notifySupportsCarmode, passing no data to the implementer.
 */
package com.samsung.android.drabefen.upnpdevice;

public interface IManufacturerNotifier {
	public void notifySupportsCarmode();
}
