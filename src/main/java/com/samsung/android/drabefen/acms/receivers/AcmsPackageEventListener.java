/*
 * Logs the action of each received broadcast and enqueues the intent unchanged as work for
 * AcmsJobIntentService, so the intent is processed on that service's background thread rather than
 * inside onReceive.
 */
package com.samsung.android.drabefen.acms.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.samsung.android.drabefen.acms.api.AcmsJobIntentService;

public class AcmsPackageEventListener extends BroadcastReceiver {
    public static final String TAG = "AcmsPkgEvtListener";
    public static final int JOB_ID = 9999;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received :" + intent.getAction());
        // If enqueueWork throws IllegalArgumentException, the intent is not queued and the
        // receiver returns normally.
        try {
            JobIntentService.enqueueWork(context, AcmsJobIntentService.class,
                             JOB_ID, intent);
        } catch (IllegalArgumentException ie) {
           ie.getStackTrace();
        }
    }
}
