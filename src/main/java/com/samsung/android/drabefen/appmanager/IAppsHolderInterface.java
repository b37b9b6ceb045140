package com.samsung.android.drabefen.appmanager;

import android.content.Context;

import java.util.Map;

/**
 * An application holder: it owns a group of apps (user apps, Bluetooth, RTP audio, CDB, DAP),
 * registers itself with the TMSAppManager in init and starts and stops its apps on request.
 */
public interface IAppsHolderInterface {
    boolean init(TMSAppManager appManager, Context context);

    boolean deinit();

    /** The holder's apps, keyed by package name. */
    Map<String, TMSAppInfo> getAppList();

    String getAppStatus(String packageName);

    boolean startApp(String packageName);

    boolean stopApp(String packageName);

    boolean regAppStatusEventListener(IAppStatusListener listener);
}
