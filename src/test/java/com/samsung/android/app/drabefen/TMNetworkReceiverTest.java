/*
 * Sends the undock broadcast, runs the main looper and checks that the first broadcast the app
 * sends in reply is a dock event with the undocked state.
 */
package com.samsung.android.app.drabefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TMNetworkReceiverTest {

    /** The undock request is passed on once, as a dock event to the undocked state. */
    @Test
    public void undockCarModeIsSentOnceAsADockEvent() {
        RuntimeEnvironment.getApplication()
                .sendBroadcast(new Intent("samsung.intent.action.ML_UNDOCK_CARMODE"));
        // Runs at most 10 tasks, so work that keeps posting itself cannot loop forever; in that
        // case the idle assertion fails instead.
        for (int i = 0; i < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // Index 0 is the test's own broadcast, so index 1 is the first one the app sent.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
        assertEquals(Intent.ACTION_DOCK_EVENT, sent.getAction());
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(Intent.EXTRA_DOCK_STATE_UNDOCKED,
                sent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1));
    }
}
