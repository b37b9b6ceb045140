/*
 * Exposes a binder interface that stores a developer ID in shared preferences and reads it back,
 * and passes a developer-insert flag to AcmsUtil. Storing an ID also looks up the app IDs linked
 * to it and sends each pending app entry back to the certificate manager for fetching.
 * getAcmsDbViewerMngr hands out one static instance. cleanUp drops that instance, so the next call
 * builds a new one from the context it is given.
 */
package com.samsung.android.drabefen.acms.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.manager.AcmsCertificateMngr;
import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface.State;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntryInterface;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;

import java.util.List;

public class AcmsDbViewerManager extends IAcmsDbviewer.Stub {
    public static final String TAG = "AcmsDbViewerManager";

    public Context mContext;

    public static AcmsDbViewerManager sAcmsDbViewerManager = null;

    public AcmsDbViewerManager(Context context) {
        mContext = context;
    }

    /**
     * Creates the instance lazily. The context is used only when no instance exists, on the first
     * call or the first call after cleanUp; later calls ignore it.
     */
    public static AcmsDbViewerManager getAcmsDbViewerMngr(Context context) {
        if (sAcmsDbViewerManager == null) {
            sAcmsDbViewerManager = new AcmsDbViewerManager(context);
        }
        return sAcmsDbViewerManager;

    }

    public void cleanUp() {
        AcmsLog.d(TAG, "AcmsDbViewerMnger: cleanup");
        sAcmsDbViewerManager = null;
    }

    @Override
    public String getDevId() {
        AcmsLog.d(TAG, "Entered getDevId from Shared Preferences");
        SharedPreferences preferences = mContext.getSharedPreferences("DevIdPref",
                0);
        // An ID that was never stored reads back as the literal "No Value".
        String devId = preferences.getString("DevId", "No Value");
        AcmsLog.d(TAG, "DevId is: " + devId);
        return devId;
    }

    @Override
    public void setDevId(String devId) {
        AcmsLog.d(TAG, "Entered setDevId to Shared Preferences");
        SharedPreferences preferences = mContext.getSharedPreferences("DevIdPref",
                0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("DevId", devId);
        // commit writes synchronously, so the new ID is on disk before the certificate handling
        // below runs.
        editor.commit();
        handleDevIdCert(devId);
    }

    @Override
    public void setDevUserSetting(boolean setting) {
        AcmsLog.d(TAG, "Entered setUserSetting with setting value: " + setting);
        AcmsUtil.setIsDevInsert(setting);

    }

    /**
     * A null app-ID list ends the method at once. App IDs with no entry are logged and skipped.
     * Only entries still pending are queued again, with STATE_APPCERT_FETCH_PENDING.
     */
    private void handleDevIdCert(String devId) {
        DevIdCertEntryInterface devIdCertEntryInterface = DevIdCertEntryInterface
                .getDevIdCertEntryInterface(mContext);
        List<String> appIds = devIdCertEntryInterface.getAppIdsFromDevId(devId);
        if (appIds == null) {
            AcmsLog.d(TAG, "No app found for given devId");
            return;
        }
        for (String appId : appIds) {
            AppEntryInterface appEntryInterface = AppEntryInterface.getAppEntryInterface(mContext);
            AppEntry appEntry = appEntryInterface.getAppEntryfromAppId(appId);
            if (appEntry == null) {
                AcmsLog.d(TAG, "AcmsCore.handleDevIdCert appEntry null for given appId");
            } else {
                if (appEntry.isPending()) {
                    AcmsCertificateMngr.getAcmsCertificateMngr(mContext).postToMlAwareHandler(
                            State.STATE_APPCERT_FETCH_PENDING, appEntry);
                }
            }

        }
    }

};
