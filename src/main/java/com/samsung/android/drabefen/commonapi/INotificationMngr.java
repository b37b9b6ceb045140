package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.samsung.android.drabefen.upnpdevice.TMNotificationServerService;

/**
 * Notification events pushed into the common API side. setNotificationMngr() links in the
 * TMNotificationServerService, which NotificationManager then points back at itself.
 */
public interface INotificationMngr {

    /**
     * Notify about notification configuration change.
     * 
     * @param config
     *            Bundle contains absolute layout and relative layout.
     */
    public void notifyNotificationConfigurationChanged(Bundle config);

    /**
     * Notify about Notifications are Enabled.
     * 
     * @param enabled
     */
    public void notifyNotificationEnabledChanged(boolean enabled);

    /**
     * Notify about notification event.
     * 
     * @param notiId
     *            notification id
     * @param index
     *            position of action event in notification
     * @param appData
     *            bundle contains application data
     */
    public void notifyNotificationActionReceived(int notiId, int index,
            Bundle appData);

    /**
     * Sets notification manager
     * 
     * @param notificationMngr
     *            TMNotificationServerService object
     */
    public void setNotificationMngr(TMNotificationServerService notificationMngr);

}
