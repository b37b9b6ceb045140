/*
 * Shows a transparent overlay locked to landscape and listens for the ML_STATE broadcast. A status
 * of 0 sets mMlDisconnected and unregisters the receiver. onResume uses that flag, the presence of
 * CommonAPIService and its connection manager's session state to decide whether to close, and it
 * closes half a second later through a posted finish.
 */
package com.samsung.android.drabefen.appmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.app.drabefen.R;
import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.util.AcsLog;

/**
 * A transparent landscape activity that finishes itself when DrabeFen has stopped,
 * CommonAPIService is absent, or no ML session is up. These are checked on every resume.
 */
public class DummyTopActivity extends Activity {
    public static final String TAG = "DummyTopActivity";
    /**
     * Non-null only while registered. Both the receiver and onDestroy set it to null after
     * unregistering, so it is not unregistered twice.
     */
    public BroadcastReceiver mMlStopReceiver;
    /**
     * Set by a stop broadcast and never reset for the life of this instance.
     */
    public boolean mMlDisconnected = false;

    private void finishActivity() {
        // Each call creates a Handler on the calling thread and posts its own delayed finish.
        // Lifecycle callbacks run on the main thread.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AcsLog.d(TAG, "onCreate");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.trans_overlay);

        mMlStopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AcsLog.d(TAG, "received ML_STATE intent");
                // A missing extra defaults to 1, which is not treated as stopping.
                int status = intent.getIntExtra("mlstatus", 1);

                // status 0 means DrabeFen is stopping
                if (status == 0) {
                    AcsLog.d(TAG, "DrabeFen is stopping");
                    // Only the flag is set here; the activity finishes at its next onResume, not
                    // on receipt.
                    mMlDisconnected = true;
                    if (mMlStopReceiver != null) {
                        context.unregisterReceiver(this);
                        mMlStopReceiver = null;
                    }
                }
            }
        };

        IntentFilter mIntentFilter = new IntentFilter("com.samsung.android.drabefen.ML_STATE");
        // Registered on the application context with a required sender permission, so only
        // broadcasters holding it are delivered. It must therefore be unregistered on the same
        // context.
        getApplicationContext().registerReceiver(mMlStopReceiver, mIntentFilter,
                "com.drabefen.android.service.ACCESS_PERMISSION", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMlStopReceiver != null) {
            // The application context outlives the activity, so the receiver would stay registered
            // without this step.
            getApplicationContext().unregisterReceiver(mMlStopReceiver);
            mMlStopReceiver = null;
        }
        AcsLog.d(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        AcsLog.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        AcsLog.d(TAG, "onResume");
        // May be null when the service has no instance; the checks below test this before use.
        CommonAPIService commonAPIService = CommonAPIService.getCommonAPIService();

        if (mMlDisconnected) {
            AcsLog.d(TAG, "ML disconnected so finish");
            finishActivity();
        } else if (commonAPIService == null) {
            AcsLog.d(TAG, "Commonapi not running");
            finishActivity();
        } else {
            // Reached only when the service exists and no stop broadcast has been seen.
            if (commonAPIService.getConnectionManager().getMlSessionStatus() == false) {
                AcsLog.d(TAG, "ML session not established so finish");
                finishActivity();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AcsLog.d(TAG, "onStop");
    }
}
