/*
 * Lets the calling app send, cancel and check notifications, and fans notification events out to
 * remote listeners held in a RemoteCallbackList. Each listener is stored with its package name as
 * cookie, and unregister matches on that cookie. The calling app's id is found by looking up its
 * package name in TMSAppManager. Until setTmsObjects has run, the app-id based methods return
 * false or 0. setNotificationSupported(true) fetches the notification server service and passes
 * it, together with the current configuration and an enabled flag, to every INotificationMngr
 * added through setNotificationManager.
 */
package com.samsung.android.drabefen.commonapi;

import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.drabefen.android.commonapi.INotificationListener;
import com.drabefen.android.commonapi.INotificationListener_2;
import com.samsung.android.drabefen.appmanager.TMSAppInfo;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.upnpdevice.ClientprofileNode;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.upnpdevice.TMNotificationServerService;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the listeners of one DrabeFen notification API version and does the shared lookup and
 * broadcast work. T is the listener interface, and the broadcasts choose the callback form by
 * checking the runtime type.
 */
public class NotificationManagerImpl<T extends IInterface> {
    public static final String         LOG_TAG               = "NotificationManagerImpl";
    /**
     * Remote listeners, each registered with its package name as cookie so unregister can find it
     * by consumer package.
     */
    public final RemoteCallbackList<T> mListener;
    /**
     * Front-ends that receive the notification service and the config and enabled events when
     * notifications are turned on; null entries are never added.
     */
    public ArrayList<INotificationMngr> mNotificationManager;
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;
    /**
     * These four stay null until setTmsObjects runs (first three) or
     * setNotificationSupported(true) succeeds (mTMNotificationObject); the methods below test them
     * before use.
     */
    public TmsEngine mTmsEngine                                        = null;
    public TMClientProfileService mTmClientProfileService              = null;
    public TMSAppManager mTmsAppManager                                = null;
    public TMNotificationServerService mTMNotificationObject           = null;

    public NotificationManagerImpl(CommonAPIService.CommonApiSvcManagerUtil aCommonAPIService) {
        mCommonAPIService = aCommonAPIService;
        mNotificationManager = new ArrayList<INotificationMngr>();

        // Only logs; RemoteCallbackList has already dropped the dead listener before this hook
        // runs.
        mListener = new RemoteCallbackList<T>() {
            @Override
            public void onCallbackDied(T aListener, Object aCookie) {
                AcsLog.d(LOG_TAG, "NotificationManagerImpl.onCallbackDied()");
                super.onCallbackDied(aListener);
            }
        };
        AcsLog.d(LOG_TAG, "Exit Constructor NotificationManagerImpl");
    }

    /**
     * Resolves the caller's package to an app id and cancels through the static service call;
     * false when the app manager is unset or the package is unknown.
     */
    public boolean cancelNotification(int notificationId) {
        AcsLog.d(LOG_TAG, "NotificationManagerImpl cancel Called");
        TMSAppInfo tmsAppInfo;
        int appId;
        if (mTmsAppManager != null) {
            tmsAppInfo = mTmsAppManager.getAppInfoFromAppName(mCommonAPIService.getAppPackageName());
            if (tmsAppInfo != null) {
                appId = tmsAppInfo.mAppId;
                return TMNotificationServerService.cancelNotification(appId, notificationId);
            }
        }
        return false;
    }

    /**
     * Always returns a bundle; it stays empty when client profile 0 does not exist, otherwise it
     * carries the five limits and the support flag from that profile.
     */
    public Bundle getNotificationConfiguration() {
        ClientprofileNode clientProfileNode;
        Bundle notificationConfiguration = new Bundle();
        // Profile id 0 is the same profile setNotificationSupported updates.
        clientProfileNode = TMClientProfileService.getClientProfileFromId(0);
        if (clientProfileNode != null) {
            AcsLog.d(LOG_TAG,
                    "NotificationManagerImpl mClientprofileNode is not null in getNotificationConfiguration");
            notificationConfiguration.putInt("MAX_ACTION_NAME_LENGTH",
                    clientProfileNode.mNotiSettings.mActionMaxLen);
            notificationConfiguration.putInt("MAX_ACTIONS",
                    clientProfileNode.mNotiSettings.mMaxActions);
            notificationConfiguration.putInt("MAX_BODY_LENGTH",
                    clientProfileNode.mNotiSettings.mNotiBodyMaxLen);
            notificationConfiguration.putInt("MAX_TITLE_LENGTH",
                    clientProfileNode.mNotiSettings.mNotiTitleMaxLen);
            notificationConfiguration.putBoolean("NOTIFICATION_SUPPORTED",
                    clientProfileNode.mNotiSettings.mNotiUiSupport);
        }
        AcsLog.d(LOG_TAG, "NotificationManagerImpl  getNotificationConfiguration result: "
                + notificationConfiguration.toString());
        return notificationConfiguration;
    }

    /**
     * Enabled means the caller's app id is in the app manager's supported set, which
     * setNotificationSupported(true) fills and setNotificationSupported(false) empties.
     */
    public boolean getNotificationEnabled() {
        TMSAppInfo tmsAppInfo;
        int appId;
        AcsLog.d(LOG_TAG, "NotificationManagerImpl get Notification enabled Called");
        if (mTmsAppManager != null) {
            tmsAppInfo = mTmsAppManager.getAppInfoFromAppName(mCommonAPIService.getAppPackageName());
            if (tmsAppInfo != null) {
                appId = tmsAppInfo.mAppId;
                return mTmsAppManager.getNotificationSupportedApps().contains(appId);
            }
        }
        return false;
    }

    /**
     * After kill the list drops every listener and later registrations are refused by
     * RemoteCallbackList.
     */
    public void killListener() {
        mListener.kill();
    }

    /**
     * Synchronized because RemoteCallbackList allows only one broadcast at a time; a second
     * beginBroadcast before finishBroadcast throws IllegalStateException.
     */
    public synchronized void notifyNotificationActionReceived(int notificationId, int actionId, Bundle data) {
        int i = 0;
        int j = mListener.beginBroadcast();
        while (i < j) {
            try {
                T t = mListener.getBroadcastItem(i);
                // The _2 type is tested first, and only that version receives the extra data
                // bundle.
                if (t instanceof INotificationListener_2)
                    ((INotificationListener_2) t)
                            .onNotificationActionReceived(notificationId, actionId, data);
                else if (t instanceof INotificationListener)
                    ((INotificationListener) t).onNotificationActionReceived(notificationId, actionId);
            } catch (RemoteException re) {
                /* The RemoteCallbackList will take care of removing the dead object for us. */
                AcsLog.e(LOG_TAG, "Remote Exception " + re);
            }
            i++;
        }
        // Ends the broadcast; skipping it would make every later beginBroadcast fail.
        mListener.finishBroadcast();
    }

    /**
     * Same single-broadcast pattern; both listener versions get the same bundle.
     */
    public synchronized void notifyNotificationConfigurationChanged(Bundle notificationConfiguration) {
        int i = 0;
        int j = mListener.beginBroadcast();
        while (i < j) {
            try {
                T t = mListener.getBroadcastItem(i);
                if (t instanceof INotificationListener_2)
                    ((INotificationListener_2) t)
                            .onNotificationConfigurationChanged(notificationConfiguration);
                else if (t instanceof INotificationListener)
                    ((INotificationListener) t)
                            .onNotificationConfigurationChanged(notificationConfiguration);
            } catch (RemoteException re) {
                /* The RemoteCallbackList will take care of removing the dead object for us. */
                AcsLog.e(LOG_TAG, "Remote Exception " + re);
            }
            i++;
        }
        mListener.finishBroadcast();
    }

    /**
     * Same single-broadcast pattern, passing the enabled flag to each listener.
     */
    public synchronized void notifyNotificationEnabledChanged(boolean isEnabled) {
        int i = 0;
        int j = mListener.beginBroadcast();
        while (i < j) {
            try {
                T t = mListener.getBroadcastItem(i);
                if (t instanceof INotificationListener_2)
                    ((INotificationListener_2) t).onNotificationEnabledChanged(isEnabled);
                else if (t instanceof INotificationListener)
                    ((INotificationListener) t).onNotificationEnabledChanged(isEnabled);
            } catch (RemoteException re) {
                /* The RemoteCallbackList will take care of removing the dead object for us. */
                AcsLog.e(LOG_TAG, "Remote Exception " + re);
            }
            i++;
        }
        mListener.finishBroadcast();
    }

    public void registerCallBack(String pkgName, T listener) {

        // A null package name or listener is ignored without error, since the package name is the
        // cookie unregister depends on.
        if (listener != null && pkgName != null) {
            mListener.register(listener, pkgName);
        }
    }

    /**
     * Returns 0 unless the notification service, the app manager and the caller's app info all
     * exist; otherwise returns the id the service assigns.
     */
    public int sendClientNotification(String title, String text, Uri image, List<Bundle> actions) {
        int notifcationId;
        int appId;
        AcsLog.d(LOG_TAG, "sendClientNotification called");
        notifcationId = 0;
        if (mTMNotificationObject != null) {
            TMSAppInfo tmsAppInfo;
            if (mTmsAppManager != null) {
                tmsAppInfo = mTmsAppManager.getAppInfoFromAppName(mCommonAPIService
                        .getAppPackageName());
                if (tmsAppInfo != null) {
                    appId = tmsAppInfo.mAppId;
                    notifcationId = mTMNotificationObject.sendNotification(appId, title, text,
                            image, actions);
                }
            }
        }
        AcsLog.d(LOG_TAG, "sendClientNotification return value: " + notifcationId);
        return notifcationId;
    }

    /**
     * Same guards as sendClientNotification, but routed to the service's VNC path.
     */
    public int sendVNCNotification(String title, String text, Uri image, List<Bundle> actions) {
        int notifcationId;
        int appId;
        AcsLog.d(LOG_TAG, "send VNC notification Called");
        notifcationId = 0;
        if (mTMNotificationObject != null) {
            TMSAppInfo tmsAppInfo;
            if (mTmsAppManager != null) {
                tmsAppInfo = mTmsAppManager.getAppInfoFromAppName(mCommonAPIService
                        .getAppPackageName());
                if (tmsAppInfo != null) {
                    appId = tmsAppInfo.mAppId;
                    notifcationId = mTMNotificationObject.sendVNCNotification(appId, title, text,
                            image, actions);
                }
            }
        }
        AcsLog.d(LOG_TAG, "send VNC notification return value: " + notifcationId);

        return notifcationId;
    }

    public void setNotificationManager(INotificationMngr iNotificationManager) {
        // Duplicates are not filtered, so a manager added twice receives each event twice.
        if (iNotificationManager != null)
            mNotificationManager.add(iNotificationManager);
    }

    /**
     * Runs when disabling, or when enabling an app that is not yet enabled; enabling an already
     * enabled app does nothing.
     */
    public void setNotificationSupported(boolean isSupported) {
        AcsLog.d(LOG_TAG, "NotificationManagerImpl set Notification Supported Called");
        if (!isSupported || !getNotificationEnabled()) {
            int appId;
            if (isSupported) {
                // Stays 0 when the app manager is unset, and profile 0 is then bound to app id 0.
                appId = 0;
                if (mTmsAppManager != null) {
                    TMSAppInfo tmsAppInfo;
                    String str = mCommonAPIService.getAppPackageName();
                    // A fresh id is generated first and then replaced by the id of any existing
                    // app info for the same package.
                    appId = mTmsAppManager.generateNotificationAppID(str);
                    AcsLog.d(LOG_TAG, "appid: " + appId);
                    tmsAppInfo = mTmsAppManager.getAppInfoFromAppName(str);
                    if (tmsAppInfo != null)
                        appId = tmsAppInfo.mAppId;
                    mTmsAppManager.addToNotificationSupportedApps(appId);
                }

                if (mTmClientProfileService != null) {
                    mTmClientProfileService.setNotificationSupportedClient();
                }
                ClientprofileNode clientProfileNode;
                // When profile 0 is missing, the app remains in the supported set but the service
                // is never fetched or handed out.
                clientProfileNode = TMClientProfileService.getClientProfileFromId(0);
                if (clientProfileNode != null) {
                    clientProfileNode.setAppID(appId);
                    AcsLog.d(LOG_TAG,
                            "NotificationManagerImpl set Notification Supporetd mClientprofileNode is not null");
                    TMNotificationServerService
                            .enbleNotiForApps(appId);
                    // The only place the notification service field is set; the send methods
                    // return 0 until this has run.
                    mTMNotificationObject = mCommonAPIService
                            .getNotificationService();

                    if (mNotificationManager != null && mTMNotificationObject != null) {
                        // For each manager, set the service first, then send the current
                        // configuration, then enabled=true, so listeners see the limits before the
                        // enable event.
                        for (INotificationMngr notification : mNotificationManager) {
                            notification.setNotificationMngr(mTMNotificationObject);
                            notification.notifyNotificationConfigurationChanged(getNotificationConfiguration());
                            notification.notifyNotificationEnabledChanged(true);
                        }
                        mTMNotificationObject.getNotificationEventListener(mCommonAPIService
                                .getAppPackageName(), appId);
                    }
                }
            } else {
                // Disabling removes the app from the supported set and clears its launched state,
                // but sends no enabled-changed broadcast.
                TMSAppInfo tmsAppInfo;
                if (mTmsAppManager != null) {
                    tmsAppInfo = mTmsAppManager.getAppInfoFromAppName(mCommonAPIService
                            .getAppPackageName());
                    if (tmsAppInfo != null) {
                        appId = tmsAppInfo.mAppId;
                        mTmsAppManager.removeFromNotificationSupportedApps(appId);
                        if (mTMNotificationObject != null) {
                            mTMNotificationObject.clearNotiLaunchedApp(appId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run before the app-id based methods take effect; it dereferences the engine and its
     * server device, so both must exist.
     */
    public void setTmsObjects() {
        mTmsEngine = mCommonAPIService.getTmsEngine();
        mTmsAppManager = mCommonAPIService.getTmsAppManager();
        mTmClientProfileService = mTmsEngine.getmTMSServrDevc().getClientProfileSrvc();
    }

    /**
     * Removes listeners whose cookie equals any of the consumer package names; nothing happens
     * when there are none.
     */
    public synchronized void unregister() {
        String[] packageNames;
        packageNames = mCommonAPIService.getConsumerAppPackageName();
        AcsLog.d(LOG_TAG, "NotificationManagerImpl.unregister():pkgName = " + Arrays.toString(packageNames));
        if(packageNames==null)
            return;

        if (mListener != null) {
            // The broadcast snapshot is used to read cookies by index; unregistering during it
            // does not shift the snapshot indexes.
            int countNotification = mListener.beginBroadcast();
            for (String pkgName : packageNames) {
                for (int i = 0; i < countNotification; i++) {
                    if (pkgName.equals((String) (mListener.getBroadcastCookie(i)))) {
                        mListener.unregister(mListener.getBroadcastItem(i));
                        // Only the first listener matching each package name is removed.
                        break;
                    }
                }
            }
            mListener.finishBroadcast();
        }
    }

}
