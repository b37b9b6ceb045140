/*
 * Stand-in for the Samsung analytics SDK
 * (com.samsung.context.sdk.samsunganalytics.SamsungAnalytics): records each log to the host's log
 * and sends nothing.
 */
package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;
import android.util.Log;

import java.util.Map;

/**
 * setConfiguration replaces the shared instance; getInstance before it makes one with an empty
 * Configuration, logging null tracking id and version.
 */
public class SamsungAnalytics {

    private static final String TAG = "SamsungAnalytics";

    private static SamsungAnalytics sInstance;

    private final Configuration mConfiguration;

    private SamsungAnalytics(Configuration configuration) {
        mConfiguration = configuration;
    }

    public static synchronized void setConfiguration(Application application,
            Configuration configuration) {
        sInstance = new SamsungAnalytics(configuration);
    }

    public static synchronized SamsungAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new SamsungAnalytics(new Configuration());
        }
        return sInstance;
    }

    public void sendLog(Map<String, String> log) {
        Log.d(TAG, mConfiguration.mTrackingId + " " + mConfiguration.mVersion + " " + log);
    }
}
