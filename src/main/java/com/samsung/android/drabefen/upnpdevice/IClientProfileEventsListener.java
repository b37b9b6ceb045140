/*
 * Callback reporting an unused client profile by its profile ID string.
 */
package com.samsung.android.drabefen.upnpdevice;

public interface IClientProfileEventsListener {
	void OnUnUsedProfileEvent(String profileId);
}
