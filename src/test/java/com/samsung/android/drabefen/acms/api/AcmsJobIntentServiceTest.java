package com.samsung.android.drabefen.acms.api;

import static com.samsung.android.drabefen.acms.AcmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.samsung.android.drabefen.acms.manager.AcmsCertificateMngr;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Apps added and removed, through the job service, with the stand-in certificate server. */
@RunWith(RobolectricTestRunner.class)
public class AcmsJobIntentServiceTest {

    @Before
    public void setUpProviders() throws Exception {
        setUp();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void addedAppIsFetchedAndCertifiedOrRecordedNotCertified() throws Exception {
        trustStandInRoot(server());
        // The nav app is registered with the server; the unknown one is installed but never
        // registered, so the server has no certificate for it.
        String appId = installApp("com.example.nav");
        server().register(appId, appInfo(appId));
        installApp("com.example.unknown");

        handleWork(packageAdded("com.example.nav"));
        handleWork(packageAdded("com.example.unknown"));
        // await returns false rather than failing on timeout; the assertions below report the
        // failure.
        await(() -> state(State.STATE_OCSPCERT_IN_QUERY_PERIOD).equals(column("com.example.nav", "certState"))
                && state(State.STATE_APPCERT_NON_CERTIFIED).equals(column("com.example.unknown", "certState")));

        assertEquals("1", column("com.example.nav", "isCertified"));
        assertEquals(state(State.STATE_OCSPCERT_IN_QUERY_PERIOD), column("com.example.nav", "certState"));
        // Two entries are expected in the key store under the nav app's id once it is certified.
        assertEquals(2, AcmsCertificateMngr.getAcmsCertificateMngr(context()).getFromKeyStore(appId).length);
        assertEquals("0", column("com.example.unknown", "isCertified"));
        assertEquals(state(State.STATE_APPCERT_NON_CERTIFIED), column("com.example.unknown", "certState"));
    }

    @Test
    public void withoutTrustedRootsAServedCertificateIsRejected() throws Exception {
        String appId = installApp("com.example.music");
        // No trustStandInRoot here, so the assets lack the server's root and the served
        // certificate does not chain to a trusted root.
        server().register(appId, appInfo(appId));

        handleWork(packageAdded("com.example.music"));
        await(() -> state(State.STATE_APPCERT_NON_CERTIFIED).equals(column("com.example.music", "certState")));

        assertEquals(state(State.STATE_APPCERT_NON_CERTIFIED), column("com.example.music", "certState"));
        assertEquals("0", column("com.example.music", "isCertified"));
        // A rejected certificate leaves nothing in the key store: getFromKeyStore returns null.
        assertNull(AcmsCertificateMngr.getAcmsCertificateMngr(context()).getFromKeyStore(appId));
    }

    @Test
    public void removedAppLeavesTheTableAndTheKeyStore() throws Exception {
        trustStandInRoot(server());
        // installCertifiedApp waits until the row is certified, so the key store check below sees
        // a stored certificate.
        String appId = installCertifiedApp("com.example.radio");
        assertNotNull(AcmsCertificateMngr.getAcmsCertificateMngr(context()).getFromKeyStore(appId));

        // Unlike packageAdded, the removed package is named in the "package" extra, not in the
        // data URI.
        handleWork(new Intent("com.samsung.android.drabefen.PACKAGE_REMOVED")
                .putExtra("package", "com.example.radio"));
        await(() -> column("com.example.radio", "appId") == null);

        assertNull(column("com.example.radio", "appId"));
        assertNull(AcmsCertificateMngr.getAcmsCertificateMngr(context()).getFromKeyStore(appId));
    }

    @Test
    public void withoutPolicyProviderAnAppWithoutCertificateIsPassedOver() throws Exception {
        // Only starts the shared server; no trusted roots are added and, unlike AcmsCoreTest, no
        // whitelist provider is registered.
        server();
        // A package with the access permission but no APK or source directory, so it ships no
        // certificate.
        PackageInfo plain = new PackageInfo();
        plain.packageName = "com.example.plain";
        plain.requestedPermissions = new String[] { ACCESS_PERMISSION };
        plain.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
        shadowOf(context().getPackageManager()).installPackage(plain);
        installApp("com.example.unknown");

        handleWork(packageAdded("com.example.plain"));
        handleWork(packageAdded("com.example.unknown"));
        // Waiting for the unknown app, handled after the plain one, also gives the plain app's
        // work time to end before its missing row is asserted.
        await(() -> state(State.STATE_APPCERT_NON_CERTIFIED)
                .equals(column("com.example.unknown", "certState")));

        assertNull(column("com.example.plain", "appId"));
        assertEquals(state(State.STATE_APPCERT_NON_CERTIFIED), column("com.example.unknown", "certState"));
    }

    @Test
    public void whileTheServerDatabaseIsOfflineTheFetchIsRetriedLater() throws Exception {
        String appId = installApp("com.example.weather");
        server().register(appId, appInfo(appId));
        // The flag is on the run-wide server, so the finally block turns it off even when the wait
        // throws; otherwise later tests would meet an offline database.
        server().databaseOffline = true;
        try {
            handleWork(packageAdded("com.example.weather"));
            await(() -> state(State.STATE_APPCERT_FETCH_RETRY)
                    .equals(column("com.example.weather", "certState")));
        } finally {
            server().databaseOffline = false;
        }

        assertEquals(state(State.STATE_APPCERT_FETCH_RETRY), column("com.example.weather", "certState"));
        // Besides the retry state, the row is left with isPending set to 1.
        assertEquals("1", column("com.example.weather", "isPending"));
    }
}
