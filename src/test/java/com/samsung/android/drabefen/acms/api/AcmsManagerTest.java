/*
 * Runs a revocation check through the ACMS manager binder and follows its effects into the
 * database. An app is installed and handled until its certificate reaches the query period state.
 * The manager is then bound in process, a listener is registered, and a check is asked for. The
 * test expects one PASS result and stored period hours of 5/7/11. The responder then revokes the
 * app, and a second check must leave the row revoked and uncertified. All state is reached through
 * the static helpers of AcmsTestSupport, so setUp and reset bracket every test.
 */
package com.samsung.android.drabefen.acms.api;

import static com.samsung.android.drabefen.acms.AcmsTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import com.samsung.android.drabefen.acms.provider.AcmsDbProvider;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface.State;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Revocation checks asked for through IAcmsManager, answered by the stand-in OCSP responder. */
@RunWith(RobolectricTestRunner.class)
public class AcmsManagerTest {

    @Before
    public void setUpProviders() throws Exception {
        // Paired with reset() in tearDown; the statically imported helpers hold state shared by
        // every test in the run.
        setUp();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void revocationCheckStoresThePeriodsAndARevokedAnswerMarksTheAppRevoked()
            throws Exception {
        // The responder's root is trusted before the app is installed and handled, so every
        // exchange below is made against it.
        trustStandInRoot(server());
        String appId = installApp("com.example.maps");
        server().register(appId, appInfo(appId));
        // The package-added work runs first; the await holds until the certificate row reaches the
        // query period state, and only then is a revocation check meaningful.
        handleWork(packageAdded("com.example.maps"));
        await(() -> state(State.STATE_OCSPCERT_IN_QUERY_PERIOD)
                .equals(column("com.example.maps", "certState")));
        // The three hours are set on the responder after the first fetch and before the check.
        // Their distinct values, 5, 7 and 11, let the later assert tell the three stored columns
        // apart.
        server().queryHours = 5;
        server().driveGraceHours = 7;
        server().baseGraceHours = 11;
        // onBind returns the service's own binder, so asInterface finds the local interface and
        // calls go straight to the stub without parcelling.
        IAcmsManager manager = IAcmsManager.Stub.asInterface(Robolectric
                .buildService(AcmsService.class).create().get()
                .onBind(new Intent("com.samsung.android.drabefen.acms.api.IAcmsManager")));
        // Copy-on-write list, because the listener may add from a binder or worker thread while
        // await reads the list on this one.
        List<String> results = new CopyOnWriteArrayList<String>();
        manager.registerListener(new IAcmsListener.Stub() {
            @Override
            public void notifyRevocationCheckResult(String packageName, int result) {
                results.add(packageName + "=" + result);
            }
        });

        manager.performRevocationCheck("com.example.maps");
        // The check answers asynchronously through the listener, so the assert only runs once at
        // least one result has arrived.
        await(() -> !results.isEmpty());

        // The expected text is one entry, such as "[com.example.maps=0]" if PASS were ordinal 0,
        // so a second or missing callback also fails.
        assertEquals("[com.example.maps=" + com.samsung.android.drabefen.acms.manager.AcmsRevocationMngr.Callback.Result.PASS.ordinal() + "]", results.toString());
        try (Cursor cursor = context().getContentResolver().query(
                AcmsDbProvider.CONTENT_URI_OF_OCSP_RESPONSE_TABLE, null, null, null, null)) {
            // Only the first row is read; the three periods are joined as
            // "queryPeriod/driveGracePeriod/baseGracePeriod".
            cursor.moveToFirst();
            assertEquals("5/7/11", cursor.getLong(cursor.getColumnIndex("queryPeriod")) + "/"
                    + cursor.getLong(cursor.getColumnIndex("driveGracePeriod")) + "/"
                    + cursor.getLong(cursor.getColumnIndex("baseGracePeriod")));
        }

        // The same app is revoked on the responder, and a second check against the same manager
        // must now flip the row.
        server().revoke(appId);
        manager.performRevocationCheck("com.example.maps");
        // The await watches only isRevoked; the asserts that follow also require certification
        // cleared and the state moved to revoked. Each column is compared as the string the helper
        // returns.
        await(() -> "1".equals(column("com.example.maps", "isRevoked")));

        assertEquals("1", column("com.example.maps", "isRevoked"));
        assertEquals("0", column("com.example.maps", "isCertified"));
        assertEquals(state(State.STATE_OCSPCERT_REVOKED), column("com.example.maps", "certState"));
    }
}
