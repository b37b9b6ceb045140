/*
 * Runs the update check against a local update server on port 80 that reports a given store
 * version for this package. The check is made directly, and the posted notifications are counted
 * once it returns. A store version of 2 must give one notification and a version of 1 none.
 */
package com.samsung.android.drabefen.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import updateserver.UpdateCheckServer;

/** The update check that runs after the head unit sets a client profile. */
@RunWith(RobolectricTestRunner.class)
public class StubUtilTest {

    private int notificationsAfterCheckAgainst(int storeVersion) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateCheckServer server = new UpdateCheckServer(80, app.getPackageName(), storeVersion,
                "store");
        try {
            // The check runs synchronously, so notifications are counted right after it returns.
            new StubUtil().updateAppCheck(app);
        } finally {
            // Stopped in finally, even if the check throws, so port 80 is free for the next test's
            // server.
            server.stop();
        }
        return shadowOf(app.getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void newerVersionInTheStoreShowsTheUpdateNotification() throws Exception {
        // Store version 2 yields exactly one notification.
        assertEquals(1, notificationsAfterCheckAgainst(2));
    }

    @Test
    public void sameVersionInTheStoreShowsNothing() throws Exception {
        // Store version 1 must post nothing.
        assertEquals(0, notificationsAfterCheckAgainst(1));
    }
}
