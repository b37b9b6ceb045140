/*
 * Holds the map of apps returned by AcmsAppsManager.queryApps and launches apps through their
 * launcher activity. The map is null until init runs, so deinit, getAppListMap and
 * removeUnsupportedApp depend on init having been called first. removeUnsupportedApp drops an
 * entry both here and in the manager.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.drabefen.util.AcsLog;

import java.util.Map;

public class CertifiedAppListGenerator {
    public Context mCntxt;
    public Map<String, TMSAppInfo> mAppListMap;
    public AcmsAppsManager mAcmsAppManager;
    public static final String TAG = "TMSCertifiedAppListGenerator";

    public CertifiedAppListGenerator(Context context) {
        AcsLog.d(TAG, "CertifiedAppListGenerator.UserAppHolder() Enter");
        mCntxt = context;
        mAcmsAppManager = new AcmsAppsManager(mCntxt);
        AcsLog.d(TAG, "CertifiedAppListGenerator.UserAppHolder() Exit");
    }

    public void init() {
        AcsLog.d(TAG, "CertifiedAppListGenerator.init() Enter");

        mAppListMap = mAcmsAppManager.queryApps();

        AcsLog.d(TAG, "CertifiedAppListGenerator.init() Exit");

    }

    public boolean deinit() {
        // The map is cleared rather than dropped, so it is empty but non-null after deinit.
        mAppListMap.clear();

        return true;

    }

    public boolean startApp(String packageName) {
        AcsLog.d(TAG, "CertifiedAppListGenerator.startApp() Enter");

        // An ACTION_MAIN launcher intent limited to the package lets the system resolve that
        // package's launcher activity. NEW_TASK is needed because mCntxt is a plain Context, not
        // necessarily an Activity.
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.setPackage(packageName);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            mCntxt.startActivity(startIntent);
        } catch (ActivityNotFoundException e) {
            AcsLog.d(TAG, "Exception caught: can not Find the activity");
            e.printStackTrace();
            // Only a missing activity is caught and reported as false; other exceptions propagate.
            return false;
        }
        AcsLog.d(TAG, "CertifiedAppListGenerator.startApp() Exit");
        return true;

    }

    public boolean stopApp(String packageName) {
        // Reports false for every name without taking any action.
        return false;

    }

    public Map<String, TMSAppInfo> getAppListMap() {
        return mAppListMap;
    }

    public AcmsAppsManager getAcmsAppsManager() {
        return mAcmsAppManager;
    }

    public void removeUnsupportedApp(String packageName) {
        AcsLog.d(TAG, "Enter removeUnsupportedVncApp");

        // The manager is told only when the name was present in this map.
        if (mAppListMap.containsKey(packageName)) {
            this.mAppListMap.remove(packageName);
            mAcmsAppManager.removeUnsupportedApp(packageName);
        }
    }

}
