/*
 * An Activity subclass with no layout; onCreate calls the superclass first and onDestroy calls it
 * last, bracketing paired Enter/Exit debug lines.
 */
package com.samsung.android.drabefen.acms.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Empty activity that only logs its lifecycle.
 *
 */
public class AcmsMainActivity extends Activity {
    /**
     * Public and non-final, so any code can change the tag used by later log calls.
     */
    public static String LOG_TAG = "AcmsMainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate() Enter");
        Log.d(LOG_TAG, "onCreate() Exit");
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy() Enter");
        Log.d(LOG_TAG, "onDestroy() Exit");
        super.onDestroy();
    }

}
