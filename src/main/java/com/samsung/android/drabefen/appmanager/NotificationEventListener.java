/*
 * Serves one related app, named by id and name. sendNotification builds an UpnpNotification with
 * the app's actions, adds it to the static list that all notifiers share, and passes it to the
 * handler set through registerNotiHandler. setClient keeps the ids of the clients whose supported
 * app list includes this app.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.drabefen.upnpdevice.IAppNotifiListener;
import com.samsung.android.drabefen.upnpdevice.UpnpNotiAction;
import com.samsung.android.drabefen.upnpdevice.UpnpNotification;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifier for an app that sends its notifications through the Common API. The app learns of an
 * invoked action from the notification service itself, so invokeNoti only reports success.
 */
public class NotificationEventListener implements IUpnpAppEventNotifier {

    public static final String TAG = "TMSAppMngr";

    public Context mCntxt;

    public IAppNotifiListener mNotificationListener;

    public int mRelatedAppId = 0;

    public String mRelatedAppName = null;

    public boolean mIsMonitoring;

    public ArrayList<Integer> mSupportedClients;

    public NotificationEventListener(Context context, String relatedApp, int relatedAppId) {
        AcsLog.d(TAG, "NotificationEventListener enter " + relatedApp + " " + relatedAppId);
        mCntxt = context;
        mRelatedAppName = relatedApp;
        mRelatedAppId = relatedAppId;
    }

    /**
     * Raises a notification with one action per bundle ("ACTION_NAME", "LAUNCH_APP") and returns
     * its position in UpnpNotification.mNotiIDList, the id cancelNotification takes.
     */
    public int sendNotification(String title, String body, Uri image, List<Bundle> actions) {
        AcsLog.d(TAG, "NotificationEventListener.sendNotification enter");
        // The static list is created on the first send by any notifier.
        if (UpnpNotification.mCurrentNotifications == null) {
            UpnpNotification.mCurrentNotifications = new ArrayList<UpnpNotification>();
        }
        UpnpNotification noti = new UpnpNotification(mRelatedAppName, mRelatedAppId);
        noti.setActionFather(this);
        // The id comes from notificationId(); its position in mNotiIDList is what the method
        // returns.
        noti.mNotiID = noti.notificationId();
        noti.mNotiTitle = title;
        noti.mNotiBody = body;
        if (actions != null) {
            for (Bundle action : actions) {
                // A bundle without "LAUNCH_APP" gives false, and one without "ACTION_NAME" gives a
                // null name.
                noti.addAction(action.getString("ACTION_NAME"), action.getBoolean("LAUNCH_APP"));
            }
        }
        UpnpNotification.mCurrentNotifications.add(noti);
        // Without a handler the notification is still kept in the shared list, but no one is told
        // of it.
        if (mNotificationListener != null) {
            mNotificationListener.OnAppNotiReceived(noti);
        }
        // indexOf gives -1 when the id is not in mNotiIDList.
        return UpnpNotification.mNotiIDList.indexOf(noti.mNotiID);
    }

    @Override
    public int getRelatedAppId() {
        return mRelatedAppId;
    }

    @Override
    public String getRelatedAppName() {
        return mRelatedAppName;
    }

    @Override
    public ArrayList<Integer> getSupportedClients() {
        // Null until the first setClient call.
        return mSupportedClients;
    }

    @Override
    public boolean invokeNoti(UpnpNotiAction action) {
        AcsLog.d(TAG, "NotificationEventListener.invokeNoti " + action.mActionName);
        return true;
    }

    @Override
    public boolean motinor(boolean startMonitoring) {
        // Only records the flag and returns it.
        mIsMonitoring = startMonitoring;
        return mIsMonitoring;
    }

    @Override
    public void registerNotiHandler(IAppNotifiListener notiHandler) {
        mNotificationListener = notiHandler;
    }

    @Override
    public boolean setClient(int clientID, ArrayList<Integer> supportedAppList) {
        if (mSupportedClients == null) {
            mSupportedClients = new ArrayList<Integer>();
        }
        // supportedAppList must not be null. For app id 5, a call for client 2 with [3, 5] adds 2
        // and returns true, and a later call with [3] removes 2 and returns false.
        boolean ret = supportedAppList.contains(mRelatedAppId);
        if (ret && !mSupportedClients.contains(clientID)) {
            mSupportedClients.add(clientID);
        } else if (!ret) {
            // Integer.valueOf makes remove drop the element equal to clientID, not the element at
            // that index.
            mSupportedClients.remove(Integer.valueOf(clientID));
        }
        return ret;
    }
}
