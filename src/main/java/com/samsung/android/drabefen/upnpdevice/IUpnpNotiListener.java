/*
 * Callback taking a notification ID string; NotificationListener forwards IDs here via
 * TMNotificationServerService.
 */
package com.samsung.android.drabefen.upnpdevice;

public interface IUpnpNotiListener {
	public void OnNotiReceived(String notiId);

}
