/*
 * Bridges engine timers to AlarmManager. nativeTimerEvent forwards set or cancel requests keyed by
 * a timer id. A set schedules an exact RTC_WAKEUP broadcast to AcsAlarmReceiver, which calls
 * alarmExpiryCallback to pass the id to native code. setContext must run before any request, since
 * both paths use mCxt.
 */
package com.samsung.android.drabefen.portinginterface;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import com.samsung.android.drabefen.util.AcsLog;

public class AcsSingleTimer {

    public static final String TAG = "TMSSingleTimer";

    public static final int AlarmTimerSet = 1;

    public static final int AlarmTimerCancel = 2;

    public Context mCxt;

    public static AcsSingleTimer sMe = null;

    @SuppressWarnings("unused")
    public long mNativeContext;

    public boolean alarmSet = false;

    private final Set<Integer> mSetTids = new HashSet<>();

    public AcsSingleTimer() {
        // Each construction replaces the shared instance that the receiver fetches.
        sMe = this;
    }

    public static AcsSingleTimer getAcsSingleTimer() {
        if (sMe == null) {
            AcsLog.d(TAG, "AcsSingleTimer.getAcsSingleTimer() - null");
        }
        return sMe;
    }

    public void setContext(Context cxt, Looper looper) {
        // The looper argument is not stored.
        mCxt = cxt;
    }

    private void handleAlarmEvents(int evt, int delayMs, int tid) {
        if (sMe == null) {
            AcsLog.d(TAG, "AcsSingleTimer.getAcsSingleTimer() - null");

        }

        switch (evt) {
            case AlarmTimerSet:
                Intent intent = new Intent(mCxt, AcsAlarmReceiver.class);
                intent.putExtra("com.samsung.acs.framework.tid", tid);
                android.app.AlarmManager alarmManager = (android.app.AlarmManager) mCxt
                        .getSystemService(Context.ALARM_SERVICE);
                // The timer id is the request code, so each timer gets its own PendingIntent.
                // Cancel can rebuild a matching one without extras, because extras are ignored
                // when pending intents are matched.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mCxt, tid, intent, 0);
                alarmManager.setExact(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs,
                        pendingIntent);
                mSetTids.add(tid);
                alarmSet = true;
                break;

            case AlarmTimerCancel:
                // Ids never set are ignored. alarmSet stays true while any id remains; for
                // example, after setting 5 and 7 and cancelling 5, it is still true.
                if (mSetTids.remove(tid)) {
                    Intent intent1 = new Intent(mCxt, AcsAlarmReceiver.class);
                    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mCxt, tid, intent1, 0);
                    ((android.app.AlarmManager) mCxt.getSystemService(Context.ALARM_SERVICE))
                            .cancel(pendingIntent1);
                    alarmSet = !mSetTids.isEmpty();

                }

                break;
        }

    }

    private native void native_acs_timer_expiry_cb(int tid);

    public void alarmExpiryCallback(int tid) {
        native_acs_timer_expiry_cb(tid);
    }

    private void nativeTimerEvent(int evt, int delayMs, int tid) {
        handleAlarmEvents(evt, delayMs, tid);
    }
}
