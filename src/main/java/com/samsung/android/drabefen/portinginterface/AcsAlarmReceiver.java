/*
 * Receives the alarm broadcasts scheduled by AcsSingleTimer and hands the timer id in the intent
 * extra (-1 if absent) to the native expiry callback. The hand-off goes through a Handler on the
 * thread that constructed the receiver.
 */
package com.samsung.android.drabefen.portinginterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.samsung.android.drabefen.util.AcsLog;

public class AcsAlarmReceiver extends BroadcastReceiver {

    public static final String LOG_TAG = "TMSAlarmRecv";

    public int aTid;

    public Handler alarmHandler = new Handler();

    public AcsSingleTimer mNative = AcsSingleTimer.getAcsSingleTimer();

    @Override
    public void onReceive(Context context, Intent intent) {
        AcsLog.w(LOG_TAG, "AcsAlarmReceiver: Entered");

        aTid = intent.getIntExtra("com.samsung.acs.framework.tid", -1);

        AcsLog.w(LOG_TAG, "AcsAlarmReceiver: The Value of ATid is :::" + aTid);
        // Removing any queued run first keeps at most one task pending. That task reads aTid when
        // it runs, not when it was posted.
        alarmHandler.removeCallbacks(AcsAlarmTask);
        alarmHandler.post(AcsAlarmTask);

    }

    public Runnable AcsAlarmTask = new Runnable() {

        @Override
        public void run() {
            if (mNative == null) {
                AcsLog.w(LOG_TAG, "AcsAlarmReceiver: mNative is NULL");
            } else {
                mNative.alarmExpiryCallback(aTid);
                AcsLog.w(LOG_TAG, "AcsAlarmTask: Over");

            }

        }
    };
}
