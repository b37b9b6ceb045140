/*
 * Serves notification requests from binder clients and delegates each one to a
 * NotificationManagerImpl, which holds the listeners and the notification logic. On
 * SERVICE_STARTED it registers an inner callback with the client profile service, so
 * configuration-change events arrive at notifyNotificationConfigurationChanged and are passed on
 * to the impl. On SERVICE_STOPPED it removes that same callback. setNotificationMngr links a
 * TMNotificationServerService to this manager and gives that service a reference back. Sending
 * client or VNC notifications and cancelling them all go through the impl.
 */
package com.samsung.android.drabefen.commonapi;

import android.net.Uri;
import android.os.Bundle;

import com.drabefen.android.commonapi.INotificationListener;
import com.drabefen.android.commonapi.INotificationManager;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.upnpdevice.TMNotificationServerService;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.List;

/**
 * This class Handles the notifications.
 */
public class NotificationManager extends INotificationManager.Stub implements
        ITMServerListener, INotificationMngr {

    /**
     * Tag for the logs
     */
    public static final String LOG_TAG = "TMSNotificationManager";

    /**
     * Common API service utility
     */
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    /**
     * Final and created in the constructor, which also gives the impl a reference back to this
     * manager.
     */
    public final NotificationManagerImpl<INotificationListener> mNotificationMngrImpl;

    /**
     * Stays null until setNotificationMngr supplies a server service.
     */
    public TMNotificationServerService mNotificationService = null;

    /**
     * Created once and reused, so the object registered on SERVICE_STARTED is the same one
     * unregistered on SERVICE_STOPPED.
     */
    public NotificationChangeListener mNotificationChangeListener;

    /**
     * Constructor for NotificationMngr
     */
    public NotificationManager(CommonAPIService.CommonApiSvcManagerUtil commonApiSvcMgr) {
        mCommonAPIService = commonApiSvcMgr;
        // Created before the impl and before any handleEvent call can use it.
        mNotificationChangeListener = new NotificationChangeListener();
        // Creating Local NotificationMngrImpl instance
        mNotificationMngrImpl = new NotificationManagerImpl<INotificationListener>(
                commonApiSvcMgr);
        if (mNotificationMngrImpl != null) {
            // Gives the impl a reference back to this manager.
            mNotificationMngrImpl.setNotificationManager(this);
        }

        AcsLog.d(LOG_TAG, "Exit Constructor NotificationManager");
    }

    public void setTmsObjects() {
        mNotificationMngrImpl.setTmsObjects();
    }

    @Override
    public Bundle getNotificationConfiguration() {
        // get notification configuration;
        AcsLog.d(LOG_TAG,
                "NotificationManager.get Notification configuration Called result: "
                        + mNotificationMngrImpl.getNotificationConfiguration()
                                .toString());
        return mNotificationMngrImpl.getNotificationConfiguration();
    }

    @Override
    public void setNotificationSupported(boolean support) {
        // Set Notification Supported
        AcsLog.d(LOG_TAG,
                "NotificationManager.set Notification Supported Called boolean"
                        + support);
        mNotificationMngrImpl.setNotificationSupported(support);
    }

    @Override
    public boolean getNotificationEnabled() {
        // Get notification enabled
        boolean retValue = mNotificationMngrImpl.getNotificationEnabled();
        AcsLog.d(LOG_TAG, "get Notification enabled return boolean "
                + retValue);
        return retValue;
    }

    @Override
    public int sendClientNotification(String appName, String message,
            Uri iconUri, List<Bundle> actions) {

        AcsLog.d(LOG_TAG, "send client notification enter: ");
        int notificationId = mNotificationMngrImpl.sendClientNotification(
                appName, message, iconUri, actions);
        AcsLog.d(LOG_TAG,
                "send client notification return NotiId: " + notificationId);
        return notificationId;
    }

    @Override
    public int sendVncNotification() {
        // All four arguments are passed as null, so a VNC notification carries no caller-supplied
        // app name, message, icon or actions.
        int notificationId = mNotificationMngrImpl.sendVNCNotification(null,
                null, null, null);
        AcsLog.d(LOG_TAG,
                "send vnc notification return NotiId: " + notificationId);
        return notificationId;
    }

    @Override
    public boolean cancelNotification(int notificationId) {
        // cancel notification
        AcsLog.d(LOG_TAG, "cancel notification called notificationId: "
                + notificationId);
        // Negative IDs are rejected here and return false without reaching the impl; 0 and
        // positive IDs are passed on.
        if (notificationId < 0)
            return false;

        boolean retValue = mNotificationMngrImpl.cancelNotification(
                notificationId);
        AcsLog.d(LOG_TAG, "cancel notification return boolean " + retValue);
        return retValue;

    }

    /**
     * Listener class for registering Notification Configuration Callback
     */
    private class NotificationChangeListener implements ICommonApiCallBack {

        /**
         * Only UPDATE_NOTIFICATION_CONFIGURATION_CHANGE is acted on; every other ResultCode falls
         * to the default branch and is ignored.
         */
        @Override
        public void onEvent(ResultCode eventResult, Object bundleData) {
            AcsLog.d(LOG_TAG, "Notification Manager Event:" + eventResult);

            switch (eventResult) {

                case UPDATE_NOTIFICATION_CONFIGURATION_CHANGE:
                    // The event payload is expected to be the new configuration Bundle, which is
                    // forwarded to listeners through the impl.
                    notifyNotificationConfigurationChanged((Bundle) bundleData);
                    break;

                default:
                    break;

            }

        }
    }

    /**
     * Handles handleEvent()
     */

    @Override
    public void handleEvent(Event event) {
        // A null event is ignored without logging.
        if (event != null) {
            AcsLog.d(LOG_TAG, "NotificationManager.handleEvent:" + event);
            if (event == Event.SERVICE_STARTED) {
                // Register for Notification
                TMClientProfileService clientProfileSer = mCommonAPIService
                        .getClientProfileService();
                // If no client profile service exists at start, no callback is registered, and
                // configuration changes do not reach this manager through this path.
                if (clientProfileSer != null) {
                    clientProfileSer
                            .registerCommonApiCallback(mNotificationChangeListener);
                    AcsLog.d(LOG_TAG, "Noti register callback");
                }

            } else if (event == Event.SERVICE_STOPPED) {
                AcsLog.d(LOG_TAG,
                        "NotificationManager.handleEvent() engine is null");
                TMClientProfileService clientProfileSer = mCommonAPIService
                        .getClientProfileService();
                // Unregistering uses the same listener instance that was registered on start; it
                // is skipped when the profile service is null.
                if (clientProfileSer != null) {
                    clientProfileSer
                            .unRegisterCommonApiCallback(mNotificationChangeListener);
                }
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see com.samsung.android.drabefen.commonapi.INotificationMngr#
     * notifyNotificationConfigurationChanged(android.os.Bundle)
     */
    @Override
    public void notifyNotificationConfigurationChanged(Bundle config) {
        // Logs the configuration, then lets the impl deliver it to registered listeners.
        AcsLog.d(LOG_TAG, "Noti Configuration: " + config.toString());
        mNotificationMngrImpl.notifyNotificationConfigurationChanged(config);
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.android.drabefen.commonapi.INotificationMngr#
     * notifyNotificationEnabledChanged(boolean)
     */
    @Override
    public void notifyNotificationEnabledChanged(boolean enabled) {
        mNotificationMngrImpl.notifyNotificationEnabledChanged(enabled);
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.android.drabefen.commonapi.INotificationMngr#
     * notifyNotificationActionReceived(int, int, android.os.Bundle)
     */
    @Override
    public void notifyNotificationActionReceived(int notiId, int index,
            Bundle appData) {
        mNotificationMngrImpl.notifyNotificationActionReceived(notiId,
                index, appData);
    }

    /**
     * Handles killListener()
     */
    public void killListener() {
        AcsLog.d(LOG_TAG, "NotificationManager.killListener() : Enter");
        mNotificationMngrImpl.killListener();
    }

    /**
     * Registers a listener under the given package name.
     */
    public void registerCallBack(String packageName,
            INotificationListener listener) {
        // Passes the package name to the impl together with the listener.
        mNotificationMngrImpl.registerCallBack(packageName, listener);
    }

    @Override
    public void unregister() {
        // Delegates to the impl, which owns the listener list.
        mNotificationMngrImpl.unregister();
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.android.drabefen.commonapi.INotificationMngr#
     * setNotificationMngr (com.samsung.android.drabefen.upnpdevice.
     * TMNotificationServerService)
     */
    @Override
    public void setNotificationMngr(
            TMNotificationServerService notificationMngr) {

        // Stored even when null, which clears any earlier link; a non-null service is then handed
        // this manager through setNotificationManager.
        mNotificationService = notificationMngr;
        if (mNotificationService != null) {
            mNotificationService.setNotificationManager(this);
        }

        AcsLog.d(LOG_TAG, "NotificatioManager.setNotificationMngr() : Exit");
    }

}
