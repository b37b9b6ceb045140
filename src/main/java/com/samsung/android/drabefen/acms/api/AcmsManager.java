/*
 * Gives clients a binder interface for certificate and revocation work on ML apps. Bulk and
 * single-package requests are sent either to the certificate manager for a fetch or to the
 * revocation manager for a check. Results reach clients through a RemoteCallbackList of listeners
 * that they register and unregister. A dev-mode flag kept in SharedPreferences either re-adds or
 * decertifies every stored dev app when it changes. A single shared instance lives in static
 * fields that cleanUp resets.
 */
package com.samsung.android.drabefen.acms.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.manager.AcmsCertificateMngr;
import com.samsung.android.drabefen.acms.manager.AcmsRevocationMngr;
import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface.State;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntryInterface;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;

import java.util.ArrayList;
import java.util.List;

public class AcmsManager extends IAcmsManager.Stub {
    public static final String                                TAG             = "AcmsManager";

    /**
     * Shared by registration and notification: listeners added through registerListener are the
     * ones called in notifyRevocationCheckResult.
     */
    public final RemoteCallbackList<IAcmsListener> mClientListener;

    public static AcmsManager sAcmsManager = null;
    public static boolean sIsCreateAcmsManager = false;

    public Context         mContext;


    public AcmsManager(Context context) {
        mContext = context;
        mClientListener = new RemoteCallbackList<IAcmsListener>();
        sIsCreateAcmsManager = true;
    }

    public static AcmsManager getAcmsManager(Context context) {
        // The flag, not a null check, decides creation, and the constructor sets it. cleanUp
        // clears both fields, so the next call builds a new instance.
        if (!sIsCreateAcmsManager) {
            sAcmsManager = new AcmsManager(context);
        }
        return sAcmsManager;

    }

    /**
     * Only the static singleton state is reset; this instance's listener list is left as it is.
     */
    public void cleanUp() {
        AcmsLog.d(TAG, "AcmsManager: cleanup");
        sAcmsManager = null;
        sIsCreateAcmsManager = false;
    }

    /**
     * The result is an int code; performRevocationCheck passes the ordinal of an
     * AcmsRevocationMngr.Callback.Result value such as ERROR_NO_DATA_CONNECTIVITY.
     */
    public void notifyRevocationCheckResult(String packageName, int result) {

        if (mClientListener != null) {
            // RemoteCallbackList allows one broadcast at a time, and beginBroadcast must be paired
            // with finishBroadcast. Locking keeps concurrent notifications from overlapping.
            synchronized (this) {
                // beginBroadcast returns how many listeners are currently registered, and
                // getBroadcastItem is valid only for indexes 0 to length minus 1.
                final int length = mClientListener.beginBroadcast();

                AcmsLog.d(TAG, "AcmsManager.notifyResultRevocationCheck():length" + length);

                // A failing listener is logged and skipped, so the others still get the result and
                // the loop reaches finishBroadcast.
                for (int i = 0; i < length; i++) {
                    try {
                        mClientListener.getBroadcastItem(i).notifyRevocationCheckResult(packageName,
                                result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                mClientListener.finishBroadcast();
            }
        }
    }

    @Override
    public void performRevocation() {
        AcmsLog.d(TAG, "Entered PerformRevocation Check");

        AppEntryInterface entryInterface = AppEntryInterface.getAppEntryInterface(mContext);
        // A null list skips this pass, while an empty list simply posts nothing.
        List<AppEntry> entryList = entryInterface.getAllUncheckedApps();

        if (entryList != null) {
            AcmsLog.d(TAG, "Update Certificate: No of Apps: " + entryList.size());

            for (AppEntry entry : entryList) {
                AcmsLog.d(TAG, "Updating Certificate for: " + entry.getPackageName());
                AcmsCertificateMngr.getAcmsCertificateMngr(mContext).postToMlAwareHandler(
                        State.STATE_APPCERT_FETCH_PENDING, entry);

            }
        }

        // The same variable is reused for the second query; an empty but non-null certified list
        // is still posted to the revocation handler.
        entryList = AppEntryInterface.getAppEntryInterface(mContext).getAllCertifiedApps();

        if (entryList != null) {
            AcmsLog.d(TAG, "performRevocation(): No of Apps: " + entryList.size());

            AcmsRevocationMngr.getAcmsRevocationMngr(mContext).postToMlCertifiedHandler(
                    State.STATE_REVOCATION_CHECK, entryList);
        }

    }

    @Override
    public void performRevocationCheck(String packageName) {
        AcmsLog.d(TAG, "Entered PerformRevocation Check for package name: " + packageName);
        AppEntryInterface entryInterface = AppEntryInterface.getAppEntryInterface(mContext);
        AppEntry entry = entryInterface.getAppEntryFromPackage(packageName);

        if (entry == null) {
            AcmsLog.d(TAG, "PerformRevocation Check(): AppEntry is null for package name: "
                    + packageName);
            return;
        }
        // Check Data Connectivity

        if (!AcmsUtil.isDataConnected(mContext)) {

            AcmsLog.d(TAG, "performRevocationCheck(pkgname): data Connection not available ");
            notifyRevocationCheckResult(
                    entry.getPackageName(),
                    AcmsRevocationMngr.Callback.Result.ERROR_NO_DATA_CONNECTIVITY
                            .ordinal());

            return;
        }

        // The revocation handler takes a list, so the single entry is wrapped.
        List<AppEntry> entryList = new ArrayList<AppEntry>();

        // For example, an uncertified non-dev app, or a dev app in any state other than the OCSP
        // query period, takes the manual fetch path and returns without reaching the revocation
        // check.
        if (!entry.isCertified()) {
            // A development app in its OCSP query period is handled like a certified one and falls
            // through to the revocation check.
            if (AcmsUtil.isDevelopmentApp(entry.getType())
                    && (entry.getState() == State.STATE_OCSPCERT_IN_QUERY_PERIOD)) {

                AcmsLog.d(TAG, "performRevocationCheck(pkgname): - Dev App OCSP Revocation Check");
            } else {
                AcmsLog.d(TAG, "performRevocationCheck(pkgname): - Updating Certificate ");

                // This path posts the manual variant of the pending state, whereas
                // performRevocation posts the plain pending state.
                AcmsCertificateMngr.getAcmsCertificateMngr(mContext).postToMlAwareHandler(
                        State.STATE_APPCERT_FETCH_PENDING_MANUAL, entry);

                return;
            }
        } else {
            AcmsLog.d(TAG, "performRevocationCheck(pkgname): - Revocation Check");
        }

        entryList.add(entry);

        AcmsRevocationMngr.getAcmsRevocationMngr(mContext).postToMlCertifiedHandler(
                State.STATE_REVOCATION_CHECK, entryList);

    }

    @Override
    public void registerListener(IAcmsListener listener) {
        AcmsLog.d(TAG, "AcmsManager.resgisterListener()");

        if (mClientListener != null && listener != null) {
            AcmsLog.d(TAG, "mClientListener is not null");
            // register returns false when the listener was not added, for example after the list
            // has been killed.
            boolean unregisterValue = mClientListener.register(listener);
            AcmsLog.d(TAG, "unreg Value is: " + unregisterValue);
        }
        AcmsLog.d(TAG, "AcmsManager.resgisterListener() exit");
    }

    @Override
    public void unRegisterListener(IAcmsListener listener) {
        AcmsLog.d(TAG, "AcmsManager.unRegisterListener()");

        if (mClientListener != null && listener != null) {
            AcmsLog.d(TAG, "mClientListener is not null");
            boolean unregisterValue = mClientListener.unregister(listener);
            AcmsLog.d(TAG, "unreg Value is: " + unregisterValue);

        }

        AcmsLog.d(TAG, "AcmsManager.unRegisterListener() exit");
    }

    @Override
    public void setDevMode(boolean mode) {
        AcmsLog.d(TAG, "Entered setDevMode(): mode is: " + mode);
        SharedPreferences preferences = mContext.getSharedPreferences(
                "DevModePref", 0);
        // With nothing stored, dev mode reads as on. A first call with true therefore changes
        // nothing and skips handleAllDevApps.
        boolean presetDevMode = preferences.getBoolean("DevMode", true);
        if (presetDevMode == mode) {
            AcmsLog.d(TAG, "Present devMode is same as entered devMode. Hence no change");
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("DevMode", mode);
            editor.commit();
            // This runs only when the mode actually changes, so repeated calls with the same value
            // post nothing.
            handleAllDevApps(mode);

        }

    }

    /**
     * Turning dev mode on re-adds each dev app by package name. Turning it off forces each one to
     * non-certified. App IDs with no entry are skipped, and a null ID list does nothing.
     */
    private void handleAllDevApps(boolean flag) {
        DevIdCertEntryInterface devIdCertEntryInterface = DevIdCertEntryInterface
                .getDevIdCertEntryInterface(mContext);
        // The list holds app IDs, not package names, so each ID is resolved to an entry before it
        // is posted.
        List<String> appIds = devIdCertEntryInterface.getAllDevApps();
        if (appIds == null) {
            AcmsLog.d(TAG, "No dev apps found in DB");
            return;
        }
        if (flag) { //DevMode ON
            AcmsLog.d(TAG, "DevMode is on: Hence including all valid devApps present in DB ");
            for (String appId : appIds) {
                // The interface is looked up again on each iteration; the lookup depends only on
                // the context.
                AppEntryInterface appEntryInterface = AppEntryInterface.getAppEntryInterface(mContext);
                AppEntry appEntry = appEntryInterface.getAppEntryfromAppId(appId);
                if (appEntry == null) {
                    AcmsLog.d(TAG, "AcmsCore.handleAllDevApps appEntry null for given appId");
                } else {
                    // The package name goes through handleAppAdded, so the app is processed the
                    // same way as a newly added one.
                    AcmsCertificateMngr.getAcmsCertificateMngr(mContext).handleAppAdded(appEntry.getPackageName());
                }

            }
        } else { //DevMode Off
            AcmsLog.d(TAG, "DevMode is off: Hence moving all devApps present in DB to non-certified state ");
            for (String appId : appIds) {
                AppEntryInterface appEntryInterface = AppEntryInterface.getAppEntryInterface(mContext);
                AppEntry appEntry = appEntryInterface.getAppEntryfromAppId(appId);
                if (appEntry == null) {
                    AcmsLog.d(TAG, "AcmsCore.handleDevIdCert appEntry null for given appId");
                } else {
                    // The entry is posted directly in the non-certified state, without a
                    // certificate fetch first.
                    AcmsCertificateMngr.getAcmsCertificateMngr(mContext).postToMlAwareHandler(
                            State.STATE_APPCERT_NON_CERTIFIED, appEntry);
                }

            }
        }

    }
}
