/*
 * Keeps a process-wide count of active clients of the service and turns the count reaching zero
 * into a delayed stop. incrementSvcCounter records the service and the highest start id and
 * cancels any pending stop. decrementSvcCounter posts a StopSvcRunnable to the main looper after
 * WAIT_TIMEOUT when the count hits zero, and getSvcCounter lets the service decide whether to tear
 * down. The counter methods lock on the instance, while creation and cleanUp lock on the class.
 */
package com.samsung.android.drabefen.acms.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.samsung.android.drabefen.acms.logger.AcmsLog;

/** Acms service Monitor */
public class AcmsServiceMonitor {

    public static final String TAG = "AcmsServiceMonitor";
    public static final long WAIT_TIMEOUT = 10000L;
    public static AcmsServiceMonitor sAcmsSvcMonitor = null;
    public Context mContext = null;
    public int mServiceCounter = 0;
    public Service mService = null;
    public int mStartId = 0;
    public Handler mainHandler = null;

    public static AcmsServiceMonitor getAcmsSvcMonitor() {
        AcmsLog.d(TAG, "AcmsServiceMonitor.getAcmsSvcMonitor() - Enter");
        synchronized (AcmsServiceMonitor.class) {
            // The monitor is created lazily under the class lock; after cleanUp clears it, the
            // next call builds a fresh monitor with a zero counter and no context.
            if (null == sAcmsSvcMonitor) {
                sAcmsSvcMonitor = new AcmsServiceMonitor();
            }
        }

        return sAcmsSvcMonitor;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void cleanUp() {
        synchronized (AcmsServiceMonitor.class) {
            mContext = null;
            sAcmsSvcMonitor = null;
        }
    }

    public synchronized void incrementSvcCounter(Service service, int startId) {
        AcmsLog.d(TAG, "Enter incrementSvcCounter with startId " + startId);
        mServiceCounter++;
        mService = service;
        // Only larger start ids are kept, so a bind passing -1 never lowers an id recorded
        // earlier.
        if (mStartId < startId) {
            mStartId = startId;
        }
        stopTimeout();
        AcmsLog.d(TAG, "Incrementing - Counter value: " + mServiceCounter);
    }

    public synchronized void incrementSvcCounter() {
        mServiceCounter++;
        stopTimeout();
        AcmsLog.d(TAG, "Incrementing - Counter value: " + mServiceCounter);
    }

    public synchronized void decrementSvcCounter() {
        mServiceCounter--;
        AcmsLog.d(TAG, "Decrementing - Counter value: " + mServiceCounter);
        // The stop is scheduled only on the exact step to zero, and only after the two-argument
        // increment has recorded a service; with mStartId 0 the runnable calls stopSelf, and with
        // 5 it enqueues the destroy job.
        if ((mServiceCounter == 0) && (mService != null)) {
            AcmsLog.d(TAG, "Counter value is 0: Stopping ACMS service with ID " + mStartId);
            // post message to main looper
            mainHandler = new Handler(mContext.getMainLooper());
            mainHandler.postDelayed(new StopSvcRunnable(mStartId, mService, mContext),
                    WAIT_TIMEOUT);
        }
    }

    private void stopTimeout() {
        if (mainHandler != null) {
            AcmsLog.d(TAG, "stopTimeout");
            // cancel the pending delayed stop
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public synchronized int getSvcCounter() {
        AcmsLog.d(TAG, "getSvcCounter - Counter value: " + mServiceCounter);

        return mServiceCounter;
    }

    private static class StopSvcRunnable implements Runnable {

        public static final int JOB_ID = 9999;
        public int startId = 0;
        public Service service = null;
        public Context context;

        public StopSvcRunnable(int id, Service svc, Context con) {
            startId = id;
            service = svc;
            context = con;
        }

        @Override
        public void run() {
            // A positive start id routes the stop through AcmsJobIntentService with a destroy
            // action; otherwise the recorded service stops itself directly.
            if (startId > 0) {
                AcmsLog.d(TAG, "StopSvcRunnable - run");
                try {
                   Intent intent = new Intent("com.samsung.android.drabefen.DESTROY_ACMS");
                   JobIntentService.enqueueWork(context, AcmsJobIntentService.class, JOB_ID, intent);
                } catch ( IllegalArgumentException e ) {
                  e.getStackTrace();
                }

            } else {
                service.stopSelf();
            }
        }
    }

}
