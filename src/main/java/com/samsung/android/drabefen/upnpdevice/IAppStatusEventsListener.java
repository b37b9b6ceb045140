/*
 * Callbacks for app changes: two pass the app IDs as one string, status updates as an integer
 * list.
 */
package com.samsung.android.drabefen.upnpdevice;

import java.util.List;

public interface IAppStatusEventsListener {
	public void OnAppListUpdate(String appIdList);
	public void OnAppStatusUpdate(List<Integer> appIdList);
	public void OnNotiAppListUpdate(String appIdList);
}
