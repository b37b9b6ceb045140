/*
 * Callback taking a UpnpNotification; NotificationListener implements it to relay the ID.
 */
package com.samsung.android.drabefen.upnpdevice;

public interface IAppNotifiListener {
    void OnAppNotiReceived(UpnpNotification notification);
}
