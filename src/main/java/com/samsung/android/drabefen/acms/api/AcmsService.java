/*
 * Hosts the binder endpoints of the service: onCreate fetches the shared AcmsServiceMonitor and
 * initialises AcmsCore, and onBind hands out either the AcmsManager or the AcmsDbViewerManager
 * binder depending on the intent action. Each matching bind or rebind raises the monitor's
 * counter, and each matching unbind lowers it, so the monitor can schedule a delayed stop once no
 * clients remain. onDestroy tears down the managers, core and monitor, then kills the process,
 * only when that counter has dropped to zero or below.
 */
package com.samsung.android.drabefen.acms.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.drabefen.acms.logger.AcmsLog;

/** Acms Service */
public class AcmsService extends Service {

    /** Acms DbViewer interface */
    public static final String ACMS_DBVIEWER_SERVICE =
            "com.samsung.android.drabefen.acms.api.IAcmsDbviewer";

    public static final String TAG = "AcmsService";
    public AcmsCore mAcmsCore;

    @Override
    public void onCreate() {
        super.onCreate();
        AcmsLog.d(TAG, "Enter Oncreate");
        // The monitor must receive a context here before any unbind brings its counter to zero,
        // because the delayed stop builds a Handler from that context's main looper.
        mAcmsSvcMonitor = AcmsServiceMonitor.getAcmsSvcMonitor();
        mAcmsSvcMonitor.setContext(getApplicationContext());
        getAcmsCore();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            getAcmsCore();
            AcmsLog.i(TAG, "onBind(): " + intent.getAction());
            if ("com.samsung.android.drabefen.acms.api.IAcmsManager".equals(intent.getAction())) {
                AcmsLog.i(TAG, "onBind(): intent is matching");

                mAcmsManager = AcmsManager.getAcmsManager(this.getApplicationContext());
                // Increment the Counter only when service call onBind
                mAcmsSvcMonitor.incrementSvcCounter(this, -1);
                AcmsLog.d(TAG, "Incremented Counter Value : onBind");

                return mAcmsManager;

            } else if (ACMS_DBVIEWER_SERVICE.equals(intent.getAction())) {
                AcmsLog.i(TAG, "onBind(): intent is matching");

                mAcmsDbViewerManager = AcmsDbViewerManager
                        .getAcmsDbViewerMngr(this.getApplicationContext());

                // Increment the Counter only when service call onBind
                mAcmsSvcMonitor.incrementSvcCounter(this, -1);
                AcmsLog.d(TAG, "Incremented Counter Value : onBind");

                return mAcmsDbViewerManager;
            }
        }
        // Null intents and unknown actions get no binder and leave the counter untouched.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        AcmsLog.i(TAG, "onRebind(): " + intent.getAction());
        // A rebinding client counts as a fresh client, so it goes through onBind to raise the
        // counter again; onUnbind returning true is what makes the system call this method.
        onBind(intent);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (intent != null && ("com.samsung.android.drabefen.acms.api.IAcmsManager".equals(intent.getAction())
                || ACMS_DBVIEWER_SERVICE.equals(intent.getAction()))) {
            AcmsLog.d(TAG, "onUnbind");
            AcmsLog.d(TAG, "Decremented Counter Value : onUnbind");
            mAcmsSvcMonitor.decrementSvcCounter();
        }
        // Returning true asks the system to call onRebind, not onBind, when a client binds again
        // with the same intent.
        return true;
    }

    @Override
    public void onDestroy() {
        int svcCounterVal = 0;

        AcmsLog.d(TAG, "onDestroy");

        svcCounterVal = mAcmsSvcMonitor.getSvcCounter();

        // While clients are still counted, the service skips teardown and leaves the managers and
        // core alive.
        if (svcCounterVal <= 0) {
            AcmsLog.d(TAG, "Enter onDestroy");
            cleanUp();
            super.onDestroy();
            AcmsLog.d(TAG, "killing acms process");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private AcmsCore getAcmsCore() {
        if (mAcmsCore == null) {
            AcmsLog.d(TAG, "creating AcmsCore");

            mAcmsCore = AcmsCore.getAcmsCore(this.getApplicationContext());
            mAcmsCore.init();
        }

        return mAcmsCore;
    }

    public void cleanUp() {
        AcmsLog.i(TAG, "cleanUp - inside service clean up");
        if (mAcmsManager != null) {
            mAcmsManager.cleanUp();
            mAcmsManager = null;
        }

        if (mAcmsDbViewerManager != null) {
            mAcmsDbViewerManager.cleanUp();
            mAcmsDbViewerManager = null;
        }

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

    public AcmsManager mAcmsManager = null;

    public AcmsDbViewerManager mAcmsDbViewerManager = null;

    public AcmsServiceMonitor mAcmsSvcMonitor = null;
}
