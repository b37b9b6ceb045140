package com.samsung.android.drabefen.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The program is built with notifications off (TmReadSettings.mEnableNotiService). A test may turn
 * them on, as a build with them on has them; otherwise the program's own switch holds.
 */
@Implements(TmReadSettings.class)
public class ShadowTmReadSettings {
    public static boolean sNotificationsOn;

    @Implementation
    protected static boolean isNotificationSupported() {
        return sNotificationsOn || TmReadSettings.mEnableNotiService;
    }

    @Resetter
    public static void reset() {
        sNotificationsOn = false;
    }
}
