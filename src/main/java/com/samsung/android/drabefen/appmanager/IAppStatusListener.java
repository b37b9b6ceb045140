package com.samsung.android.drabefen.appmanager;

import java.util.Map;

/**
 * Receives the status changes of a holder's apps and the package changes it sees.
 */
public interface IAppStatusListener {
    void onAppStatusChange(String packageName, int appStatus);

    void onPackageStatusChange(String action, Map<String, TMSAppInfo> apps);
}
