/*
 * Implements the version-2 notification binder interface by forwarding calls to a
 * NotificationManagerImpl typed on INotificationListener_2. The constructor adds this object to
 * the impl's manager list, so enabling notifications there later calls setNotificationMngr and the
 * notify methods here. handleEvent ties an inner listener to the client profile service while the
 * service runs, and configuration updates from there are rebroadcast to the registered listeners.
 * Voice-related calls are stubs that return 0.
 */
package com.samsung.android.drabefen.commonapi;

import android.net.Uri;
import android.os.Bundle;

import com.drabefen.android.commonapi.INotificationListener_2;
import com.drabefen.android.commonapi.INotificationManager_2;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.upnpdevice.TMNotificationServerService;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.List;

public class NotificationManager_2 extends INotificationManager_2.Stub implements
        ITMServerListener, INotificationMngr{
    public static final String LOG_TAG =
            "TMSNotificationManager_2";
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService_2;
    /**
     * Holds the listener list and the shared lookup logic for this API version.
     */
    public final NotificationManagerImpl<INotificationListener_2> mNotificationMngrImpl;
    public TMNotificationServerService mNotificationService = null;
    /**
     * Subscribed on SERVICE_STARTED and unsubscribed on SERVICE_STOPPED.
     */
    public NotificationChangeListener mNotificationChangeListener;

    @Override
    public boolean cancelNotification(int notificationId) {
        AcsLog.d(LOG_TAG, "cancel notification called notificationId: " + notificationId);
        boolean returnVal = false;
        // Negative ids are rejected before any app lookup.
        if (notificationId < 0) {
            return false;
        }
        returnVal = mNotificationMngrImpl.cancelNotification(notificationId);
        AcsLog.d(LOG_TAG, "cancel notification return boolean " + returnVal);
        return returnVal;
    }

    @Override
    public Bundle getNotificationConfiguration() {
        // The bundle is built once for the log and again for the return value.
        AcsLog.d(LOG_TAG,
                "get Notification configuration Called result: "
                + mNotificationMngrImpl.getNotificationConfiguration().toString());
        return mNotificationMngrImpl.getNotificationConfiguration();
    }

    @Override
    public boolean getNotificationEnabled() {
        boolean result = false;
        result = mNotificationMngrImpl.getNotificationEnabled();
        AcsLog.d(LOG_TAG, "get Notification enabled return boolean " + result);
        return result;
    }

    @Override
    public int initiateVoiceInteraction(String voiceNotificationId) {
        return 0;
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "killListener() : Enter");
        mNotificationMngrImpl.killListener();
    }

    public void notifyNotificationActionReceived(int notificationId, int actionId, Bundle data) {
        mNotificationMngrImpl.notifyNotificationActionReceived(notificationId, actionId, data);
    }

    public void notifyNotificationConfigurationChanged(Bundle notificationConfiguration) {
        // Calls toString on the bundle, so it must not be null.
        AcsLog.d(LOG_TAG, "Noti Configuration: "+notificationConfiguration.toString());
        mNotificationMngrImpl.notifyNotificationConfigurationChanged(notificationConfiguration);
    }

    public void notifyNotificationEnabledChanged(boolean isEnabled) {
        mNotificationMngrImpl.notifyNotificationEnabledChanged(isEnabled);
    }

    public void registerCallBack(String pkgName, INotificationListener_2 listener) {
        mNotificationMngrImpl.registerCallBack(pkgName, listener);
    }

    public int sendClientNotification(String title, String text, Uri image, List<Bundle> actions) {
        int notifcationId = 0;
        AcsLog.d(LOG_TAG, "send client notification enter: ");
        notifcationId = mNotificationMngrImpl.sendClientNotification(title, text, image, actions);
        AcsLog.d(LOG_TAG, "send client notification return NotiId: " + notifcationId);
        return notifcationId;
    }

    public int sendVncNotification() {
        int notifcationId;
        // Passes null for title, text, image and actions.
        notifcationId = mNotificationMngrImpl.sendVNCNotification(null, null, null, null);
        AcsLog.d(LOG_TAG, "send vnc notification return NotiId: " + notifcationId);
        return notifcationId;
    }

    @Override
    public int sendVoiceNotification(String title, String text, List<Bundle> actions) {
        // Returns 0 without doing anything.
        return 0;
    }

    public NotificationManager_2(CommonAPIService.CommonApiSvcManagerUtil CommonAPIService) {
        mCommonAPIService_2 = CommonAPIService;
        mNotificationChangeListener = new NotificationChangeListener();
        mNotificationMngrImpl = new NotificationManagerImpl<INotificationListener_2> (
                mCommonAPIService_2);
        if(mNotificationMngrImpl != null) {
            // Registers itself so setNotificationSupported(true) passes this object the
            // notification service and the config and enabled events.
            mNotificationMngrImpl.setNotificationManager(this);
        }
        AcsLog.d(LOG_TAG, "Exit Constructor");
    }

    @Override
    public void handleEvent(Event e) {
        // Looks up the client profile service again on each event and skips the step when it is
        // null.
        TMClientProfileService tmClientProfileService = null;
        if (e != null) {
            AcsLog.d(LOG_TAG, "handleEvent:" + e);
            if (e == Event.SERVICE_STARTED) {
                tmClientProfileService = mCommonAPIService_2.getClientProfileService();
                if (tmClientProfileService != null) {
                    tmClientProfileService.registerCommonApiCallback(mNotificationChangeListener);
                    AcsLog.d(LOG_TAG, "Noti register callback");
                }
            }
            else if (e == Event.SERVICE_STOPPED) {
                AcsLog.d(LOG_TAG, "handleEvent() engine is null");
                tmClientProfileService = mCommonAPIService_2.getClientProfileService();
                if (tmClientProfileService != null) {
                    tmClientProfileService.unRegisterCommonApiCallback(mNotificationChangeListener);
                }
            }
        }
    }

    @Override
    public void setNotificationMngr(TMNotificationServerService notification) {
        mNotificationService = notification;
        if (mNotificationService != null) {
            mNotificationService.setNotificationManager(this);
        }
        AcsLog.d(LOG_TAG, "setNotificationMngr() : Exit");
    }

    public void setNotificationSupported(boolean isSupported) {
        AcsLog.d(LOG_TAG, "set Notification Supported Called boolean" + isSupported);
        mNotificationMngrImpl.setNotificationSupported(isSupported);
    }
    public void setTmsObjects() {
        mNotificationMngrImpl.setTmsObjects();
    }

    public void unregister() {
        AcsLog.d(LOG_TAG, "NotificationManager_2.unregister()");
        mNotificationMngrImpl.unregister();
    }

    /**
     * Handles only configuration changes, treating the event object as a Bundle and rebroadcasting
     * it; all other result codes are ignored.
     */
    private class NotificationChangeListener implements
    ICommonApiCallBack {

        @Override
        public void onEvent(ResultCode code, Object object) {
            AcsLog.d(LOG_TAG, "Notification Manager_2 Event:"+code);
            switch (code) {
                case UPDATE_NOTIFICATION_CONFIGURATION_CHANGE:
                    notifyNotificationConfigurationChanged((Bundle) object);
                    break;
                default:
                    break;
            }
        }
    }

}
