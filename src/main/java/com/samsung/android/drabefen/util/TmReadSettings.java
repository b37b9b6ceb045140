/*
 * Loads restricted-mode and CTS-testing flags from the default SharedPreferences into static
 * fields. Static queries then read them. The constructor has to run first: until it does,
 * mRestrictedApp is false, so isAppInRestrictedModeSet returns null without touching the
 * preferences.
 */
package com.samsung.android.drabefen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SemSystemProperties;
import android.preference.PreferenceManager;

public class TmReadSettings {

    public Context mContext;

    public static final boolean mEnableDap = true;

    public static final boolean mEnableNotiService = false;

    public static boolean mRestrictedApp = false;

    public static boolean mTestingWithCts = false;

    public static String mAppsInRestrictedMode;

    public static SharedPreferences mSharedPreferences;

    public static final String RESTRICTED_APPS_CTS      = "com.android.music;";

    public static final String RESTRICTED_APPS_NO_CTS   = "";

    public TmReadSettings(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // When the key is absent, restricted mode defaults to on.
        mRestrictedApp =mSharedPreferences.getBoolean("app_restricted_mode", true);
        mTestingWithCts = mSharedPreferences.getBoolean("CTSTool", false);
    }

    public static boolean isTestingWithCtsTool() {
        return mTestingWithCts;
    }

    /**
     * Returns null when restricted mode is off. Otherwise it returns the stored
     * "apps_in_restricted_mode" list, defaulting to empty, prefixed with RESTRICTED_APPS_CTS when
     * testing with CTS. For example, a stored "a;b" gives "com.android.music;a;b".
     */
    public static String isAppInRestrictedModeSet() {
        if (mRestrictedApp == false) {
            return null;
        }

        if (mTestingWithCts) {
            mAppsInRestrictedMode = mSharedPreferences.getString("apps_in_restricted_mode", RESTRICTED_APPS_NO_CTS);
             return RESTRICTED_APPS_CTS + mAppsInRestrictedMode;
        } else {
            mAppsInRestrictedMode = mSharedPreferences.getString("apps_in_restricted_mode", RESTRICTED_APPS_NO_CTS);
            return RESTRICTED_APPS_NO_CTS + mAppsInRestrictedMode;
        }
    }

    public static boolean isNotificationSupported() {
        return mEnableNotiService;
    }

    public static int getBuildVersion() {
        int build = Build.VERSION.SDK_INT;
        return build;
    }

    public static boolean isCTSMode() {
        // An unset property defaults to "0", which yields false. A non-numeric value makes
        // parseInt throw NumberFormatException.
        int mMLDebugLevel = Integer.parseInt(SemSystemProperties.get("scmm.drabefen.ctsmode", "0"));
        return mMLDebugLevel == 1;
    }
}
