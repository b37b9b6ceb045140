/*
 * Runs queued work intents for the ACMS components by mapping each action to either a numeric code
 * posted to AcmsCore or a post to the certificate or revocation manager. onCreate gets the shared
 * service monitor. onHandleWork increments the monitor's counter, creates AcmsCore lazily,
 * dispatches on the action, and decrements the counter on each path that returns after that
 * increment. onDestroy reads the counter, and when it is zero or below, it deinitialises the core,
 * releases the monitor and kills its own process.
 */
package com.samsung.android.drabefen.acms.api;

import android.app.Service;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.manager.AcmsCertificateMngr;
import com.samsung.android.drabefen.acms.manager.AcmsRevocationMngr;
import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface.State;

public class AcmsJobIntentService extends JobIntentService {
    public static final String      TAG               = "AcmsJobIntentService";

    /**
     * Null until getAcmsCore builds it; cleanUp deinitialises it and sets it back to null.
     */
    public AcmsCore mAcmsCore;

    public AcmsServiceMonitor mAcmsSvcMonitor = null;

    @Override
    public void onCreate() {
       super.onCreate();
         AcmsLog.d(TAG, "Enter Oncreate");
         mAcmsSvcMonitor = AcmsServiceMonitor.getAcmsSvcMonitor();
         mAcmsSvcMonitor.setContext(getApplicationContext());
    }

    /**
     * init runs only when the core is created here. After cleanUp, the next call gets a newly
     * created and initialised core.
     */
    private AcmsCore getAcmsCore() {
        if (mAcmsCore == null) {
            AcmsLog.d(TAG, "creating AcmsCore");
            mAcmsCore = AcmsCore.getAcmsCore(getApplicationContext());
            mAcmsCore.init();
        }
        return mAcmsCore;
    }

    /**
     * An entry in STATE_APPCERT_FETCH_RETRY goes back to the certificate fetch. An entry in any
     * other state is queued with the revocation manager for a query-period check.
     */
    private void handleQueryPeriodExpired(AppEntry entry) {
        if (entry.getState() == State.STATE_APPCERT_FETCH_RETRY) {
            AcmsCertificateMngr.getAcmsCertificateMngr(getApplicationContext()).postToMlAwareHandler(
                     State.STATE_APPCERT_FETCH_RETRY, entry);
        } else {
            AcmsRevocationMngr.getAcmsRevocationMngr(getApplicationContext()).postToMlCertifiedHandler(
                     State.STATE_OCSPCERT_IN_QUERY_PERIOD, entry);
        }
    }

    /**
     * The three OCSP states are passed unchanged to the revocation manager. Both revoked-in-grace
     * states go to a certificate fetch retry, and any other state posts nothing. The tests are
     * separate ifs, but a state matches at most one of them, so at most one post happens.
     */
    private void handleGracePeriodExpired(AppEntry entry, State state) {
        if (state == State.STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD) {
            AcmsRevocationMngr.getAcmsRevocationMngr(getApplicationContext()).postToMlCertifiedHandler(
                    State.STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD, entry);
        }
        if (state == State.STATE_OCSPCERT_IN_BASE_GRACE_PERIOD) {
            AcmsRevocationMngr.getAcmsRevocationMngr(getApplicationContext()).postToMlCertifiedHandler(
                    State.STATE_OCSPCERT_IN_BASE_GRACE_PERIOD, entry);
        }
        if (state == State.STATE_OCSPCERT_MLAWARE_UNCHECKED) {
            AcmsRevocationMngr.getAcmsRevocationMngr(getApplicationContext()).postToMlCertifiedHandler(
                    State.STATE_OCSPCERT_MLAWARE_UNCHECKED, entry);
        }
        if ((state == State.STATE_REVOKED_IN_DRIVE_GRACE_PERIOD)
                || (state == State.STATE_REVOKED_IN_BASE_GRACE_PERIOD)) {
            AcmsCertificateMngr.getAcmsCertificateMngr(getApplicationContext()).postToMlAwareHandler(
                    State.STATE_APPCERT_FETCH_RETRY, entry);
        }

    }

    @Override
    public void onHandleWork(Intent intent) {
        AcmsLog.d(TAG, "Enter onHandleWork : "+intent.getAction());
        // The destroy action returns before the counter is incremented, so this path needs no
        // matching decrement.
        if (intent != null && "com.samsung.android.drabefen.DESTROY_ACMS".equals(intent.getAction())) {
            AcmsLog.d(TAG, "destroy ACMS process");
            return;
        }
        /* Increment the service counter whenever service starts.
         * Decrement the service counter whenever onHandleWork ends */
        mAcmsSvcMonitor.incrementSvcCounter(this, Service.START_STICKY);

        if (intent == null) {
            AcmsLog.d(TAG, "Decremented Counter Value : handleStartIntent");
            mAcmsSvcMonitor.decrementSvcCounter();
            AcmsLog.d(TAG, "Exit onHandleWork");
            return;
        }
        AppEntryInterface appEntryInterface = AppEntryInterface.getAppEntryInterface(getApplicationContext());

        // Makes sure mAcmsCore is set, because the branches below use the field directly.
        getAcmsCore();
        String action = intent.getAction();
        if ("com.samsung.android.drabefen.PACKAGE_ADDED".equalsIgnoreCase(intent.getAction())) {
            String packageName = intent.getData().getSchemeSpecificPart();
            AcmsLog.d(TAG, "App added - package name: " + packageName);
            // 0 is PackageManager.PERMISSION_GRANTED, so only packages holding the DrabeFen
            // access permission go further.
            if (getApplicationContext().getPackageManager().checkPermission(
                    "com.drabefen.android.service.ACCESS_PERMISSION", packageName) == 0) {
               // The UID defaults to 0 when the extra is absent. For example, uid 10123 posts code
               // 2, but uid 0 and uid 1000 (the Android system UID) post nothing.
               int uid = intent.getIntExtra("android.intent.extra.UID", 0);
               if(uid > 0 && uid != 1000){
                   mAcmsCore.postToAcmsCoreHandler(packageName, 2);
               }
            }
        } else if ((action != null) && action.equals("com.samsung.android.drabefen.PACKAGE_REMOVED")) {
            // The removed action reads the package name from the "package" extra, not from the
            // intent data as the added action does.
            final String packageName = intent.getStringExtra("package");
            AcmsLog.d(TAG, "App removed - package name: " + packageName);
            mAcmsCore.postToAcmsCoreHandler(packageName, 5);
        } else if ("com.samsung.android.drabefen.acms.ALARM_TIMEOUT_EVENT".equalsIgnoreCase(intent.getAction())) {
            //Retrieve app id and reason for triggering
            AcmsLog.d(TAG, "ACMS TIME OUT Occured");
            String appId = intent.getStringExtra("android.mirrorlink.acms.extra.APPID");
            String reason = intent.getStringExtra("android.mirrorlink.acms.extra.SCHEDULE_REASON");
            AcmsLog.d(TAG, "Alarm time out for appid " + appId + " for reason " + reason);
            AppEntry appEntry = appEntryInterface.getAppEntryfromAppId(appId);
            // If no entry exists for the app ID, the counter is decremented before returning, to
            // balance the earlier increment.
            if (appEntry == null) {
                //Ignore since package doesn't exists
                AcmsLog.d(TAG, "appEntryInterface is null: Hence ignore");
                mAcmsSvcMonitor.decrementSvcCounter();
                return;
            }
            State state = appEntry.getState();
            // The reason is compared case-sensitively. A reason that matches neither "grace
            // period" nor "query period" leaves the entry untouched.
            if (reason.equals("grace period")) {
                handleGracePeriodExpired(appEntry, state);
            }
            if (reason.equals("query period")) {
                handleQueryPeriodExpired(appEntry);
            }
        } else if ("com.samsung.android.drabefen.ML_STATE".equalsIgnoreCase(intent.getAction())) {
            // The status defaults to 0 when the extra is missing, so only an explicit 1 posts code
            // 8.
            int mlStatus = intent.getIntExtra("mlstatus", 0);
            /*Check if the ML Session is connected*/
            if (mlStatus == 1) {
                mAcmsCore.postToAcmsCoreHandler("", 8);
            }
        } else if ("com.samsung.android.drabefen.acms.schedulealram".equals(intent.getAction())) {
            // Reschedules the revocation alarm, then posts code 9, the same code a CHECK_ALL_APP
            // without a full search posts.
            AcmsRevocationMngr.getAcmsRevocationMngr(getApplicationContext()).scheduleAlarm();
            mAcmsCore.postToAcmsCoreHandler("", 9);
        } else if ("com.samsung.android.drabefen.acms.CHECK_ALL_APP"
                       .equalsIgnoreCase(intent.getAction())) {
            // A missing FULL_SEARCH extra counts as false and so selects code 9; true selects code
            // 12.
            boolean check = intent.getBooleanExtra("FULL_SEARCH", false);
            if (check) {
                mAcmsCore.postToAcmsCoreHandler("", 12);
            } else {
                mAcmsCore.postToAcmsCoreHandler("", 9);
            }

        }
        /*
         * Decrement the service counter whenever onHandleWork ends
         */
        AcmsLog.d(TAG, "Decremented Counter Value : handleStartIntent");
        // Reached after every branch, including actions that match none of the branches above, so
        // each increment above is paired with one decrement.
        mAcmsSvcMonitor.decrementSvcCounter();
        AcmsLog.d(TAG, "Exit onHandleWork");

    }
        /**
         * Reached from onDestroy only after the counter reads zero or below. It deinitialises the
         * core before releasing the monitor.
         */
        public void cleanUp() {
            AcmsLog.i(TAG, "cleanUp - inside service clean up");
            if (mAcmsCore != null) {
                mAcmsCore.deinit();
                mAcmsCore = null;
            }
            if (mAcmsSvcMonitor != null) {
                mAcmsSvcMonitor.getSvcCounter();
                mAcmsSvcMonitor.cleanUp();
                mAcmsSvcMonitor = null;
            }

        }
      @Override
       public void onDestroy() {
            AcmsLog.i(TAG, "onDestroy");
            // Relies on onCreate having set the monitor. With a positive counter, only the
            // superclass teardown runs and the process stays alive.
            int svcCounter = mAcmsSvcMonitor.getSvcCounter();
            if(svcCounter <= 0) {
               cleanUp();
               AcmsLog.d(TAG, "killing acms process");
               android.os.Process.killProcess(android.os.Process.myPid());
            }
             super.onDestroy();
        }
}
