package com.samsung.android.drabefen.appmanager;

import com.samsung.android.drabefen.upnpdevice.IAppNotifiListener;
import com.samsung.android.drabefen.upnpdevice.UpnpNotiAction;

import java.util.ArrayList;

/**
 * The notifications source of one app for the notification service: it raises the app's
 * notifications and runs the actions the client invokes on them.
 */
public interface IUpnpAppEventNotifier {
    int getRelatedAppId();

    String getRelatedAppName();

    ArrayList<Integer> getSupportedClients();

    boolean invokeNoti(UpnpNotiAction action);

    boolean motinor(boolean startMonitoring);

    void registerNotiHandler(IAppNotifiListener notiHandler);

    boolean setClient(int clientID, ArrayList<Integer> supportedAppList);
}
