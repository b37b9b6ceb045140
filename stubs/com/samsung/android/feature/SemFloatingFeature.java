/*
 * Stand-in for Samsung's device feature table (com.samsung.android.feature.SemFloatingFeature). The
 * host declares no floating features, so each one reads as off.
 */
package com.samsung.android.feature;

public class SemFloatingFeature {

    private static final SemFloatingFeature sInstance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String tag) {
        return false;
    }
}
