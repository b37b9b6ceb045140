/*
 * Relays each app notification's ID to the static listener held in TMNotificationServerService.
 */
package com.samsung.android.drabefen.upnpdevice;

import com.samsung.android.drabefen.util.AcsLog;

public class NotificationListener implements IAppNotifiListener {
	public String TAG = "TMSUPnP";
	public NotificationListener(TMNotificationServerService tmNotificationServerService) {
		AcsLog.d(TAG, "NotificationListener enter");
	}

	@Override
	public void OnAppNotiReceived(UpnpNotification upnpNotification) {
		AcsLog.d(TAG, "OnAppNotiReceived notiId is " + upnpNotification.mNotiID);
		
		// That static listener must already be assigned when a notification arrives.
		TMNotificationServerService.mUpnpNotiListener.OnNotiReceived(upnpNotification.mNotiID);
		
	}

}
