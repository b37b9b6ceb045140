package com.samsung.android.drabefen.acms.logger;

import android.util.Log;

/**
 * Static logging front end of the ACMS part: each call goes to logcat.
 */
public class AcmsLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
