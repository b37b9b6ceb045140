/*
 * Forwards each received broadcast, including the ACMS_APP_TIMEOUT alarm that AcmsUtil.setAlarm
 * aims at this class, unchanged to AcmsJobIntentService as queued background work.
 */
package com.samsung.android.drabefen.acms.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.samsung.android.drabefen.acms.api.AcmsJobIntentService;

public class AcmsEventListener extends BroadcastReceiver {
    public static final String TAG = "AcmsEventListener";
    /**
     * Same value as AcmsPackageEventListener.JOB_ID; JobIntentService expects one job ID per
     * service class.
     */
    public static final int JOB_ID = 9999;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG ,"Received: " + intent.getAction());
        try {
            JobIntentService.enqueueWork(context, AcmsJobIntentService.class,
                              JOB_ID, intent);
        } catch (IllegalArgumentException ie) {
           ie.getStackTrace();
        }
    }
}
