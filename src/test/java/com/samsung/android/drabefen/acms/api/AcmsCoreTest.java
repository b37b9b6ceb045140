/*
 * Registers a content provider under the whitelist authority that serves two fixed packages, then
 * drives AcmsCore through the job service and its handler and checks the outcome in the
 * appcertdata table. One test runs a full search and expects the allowed package to get a
 * certified row with its whitelisted app id, while a pre-inserted row of the blocked one is
 * removed. The other turns two certified apps into development apps with a zero OCSP query period,
 * cuts data connectivity, and expects one WiFi state receiver; after WiFi comes on the check runs
 * again, both apps are certified and no such receiver is left.
 */
package com.samsung.android.drabefen.acms.api;

import static com.samsung.android.drabefen.acms.AcmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface.State;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntry;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntryInterface;
import com.samsung.android.drabefen.acms.provider.OcspResponseEntry;
import com.samsung.android.drabefen.acms.provider.OcspResponseEntryInterface;
import com.samsung.android.drabefen.acms.utils.AppIdGenerator;
import com.samsung.android.drabefen.acms.utils.WhitelistManager;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The full check of installed apps against the policy provider's whitelist. */
@RunWith(RobolectricTestRunner.class)
public class AcmsCoreTest {

    /** The policy provider's mlwhitelist items, as the device's policy app serves them. */
    public static class PolicyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Nothing to set up; returning true tells the framework the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // Uri, selection and arguments are ignored and every query gets the same two rows; the
            // columns follow the caller's projection, so it must name exactly four, since
            // MatrixCursor.addRow throws IllegalArgumentException for a row of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The third value is what separates the two packages: the full check below adds the
            // allowed one and drops the blocked one.
            cursor.addRow(new Object[] { "com.example.allowed", "app", "allowed", "" });
            cursor.addRow(new Object[] { "com.example.blocked", "app", "blocked", "" });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert returns null and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUpProviders() throws Exception {
        // A fresh start comes first; the provider is then registered anew for each test.
        setUp();
        ProviderInfo info = new ProviderInfo();
        info.authority = WhitelistManager.AUTHORITY;
        info.name = PolicyProvider.class.getName();
        info.packageName = context().getPackageName();
        // Lets the package manager resolve the whitelist authority; create(info) below attaches a
        // PolicyProvider instance so ContentResolver queries on that authority reach it.
        shadowOf(context().getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(PolicyProvider.class).create(info);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, so the core's handler thread and the database of this test are
        // gone before the next one.
        reset();
    }

    private static void install(String packageName) {
        // Only a package name, with no APK, permissions or certificate; the asserts below expect
        // the whitelisted-app id derived from the package name.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    @Test
    public void fullCheckAddsAllowedAndRemovesBlockedWhitelistedApps() throws Exception {
        addAssets(Collections.singletonMap("selfsign_dev.crt", selfSigned("whitelisted").getEncoded()));
        install("com.example.allowed");
        install("com.example.blocked");
        // The blocked package starts with a fetched row, so the check has to remove an existing
        // row rather than merely skip the package.
        AppEntry blocked = new AppEntry();
        blocked.setAppId(AppIdGenerator.calculateAppIdWhiteListedApp("com.example.blocked"));
        blocked.setPackageName("com.example.blocked");
        blocked.setCertificateInfo(appInfo(blocked.getAppId()));
        blocked.setState(State.STATE_APPCERT_FETCH_COMPLETED);
        AppEntryInterface.getAppEntryInterface(context()).insertCertificate(blocked);

        // FULL_SEARCH set to true asks for the check of every app; the test then waits on its
        // outcome in the table, not on a completion signal.
        handleWork(new Intent("com.samsung.android.drabefen.acms.CHECK_ALL_APP")
                .putExtra("FULL_SEARCH", true));
        // await's result is not asserted; if the wait times out, the assertions below show which
        // part failed.
        await(() -> column("com.example.allowed", "appId") != null
                && column("com.example.blocked", "appId") == null);

        assertEquals(AppIdGenerator.calculateAppIdWhiteListedApp("com.example.allowed"),
                column("com.example.allowed", "appId"));
        assertEquals("1", column("com.example.allowed", "isCertified"));
        assertNull(column("com.example.blocked", "appId"));
    }

    private static long wifiReceivers() {
        // Counts receivers registered on the application whose filter has the WiFi state action;
        // the second test expects 1 while waiting for WiFi and 0 afterwards.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(WifiManager.WIFI_STATE_CHANGED_ACTION))
                .count();
    }

    @Test
    public void zeroQueryWithoutDataWaitsForWiFiOnceAndThenChecksAgain() throws Exception {
        trustStandInRoot(server());
        String[] appIds = { installCertifiedApp("com.example.dev1"),
                installCertifiedApp("com.example.dev2") };
        // Both apps' revocation checks are done before they become development apps.
        await(() -> AcmsServiceMonitor.getAcmsSvcMonitor().getSvcCounter() == 0);
        // Each app becomes DEV_BASE_CERTIFIED and gets a DevIdCertEntry whose devId is its own app
        // id.
        for (String appId : appIds) {
            AppEntry app = AppEntryInterface.getAppEntryInterface(context())
                    .getAppEntryfromAppId(appId);
            app.setType(AppEntry.TYPE.DEV_BASE_CERTIFIED);
            AppEntryInterface.getAppEntryInterface(context()).updateCertificate(app);
            DevIdCertEntry devId = new DevIdCertEntry();
            devId.setAppId(appId);
            devId.setDevId(appId);
            DevIdCertEntryInterface.getDevIdCertEntryInterface(context()).insertCertificate(devId);
        }
        OcspResponseEntry zeroQuery = new OcspResponseEntry();
        // A single OCSP response row with a query period of 0, the zero query the test name refers
        // to.
        zeroQuery.setQueryTimeperiod(0);
        OcspResponseEntryInterface.getOcspResponseEntryInterface(context())
                .insertOCSPResponse(zeroQuery);
        // No data: WiFi and mobile networks that are named, as on the phone, and not connected.
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        // Drops the shadow's default networks, so only the two disconnected ones set below are
        // reported.
        shadowOf(connectivity).clearAllNetworks();
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED);
            // Sets the type name directly on the NetworkInfo, so getTypeName returns WIFI or
            // MOBILE.
            ReflectionHelpers.setField(network, "mTypeName",
                    type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(connectivity).setNetworkInfo(type, network);
        }
        // Service counter before the check; the end of the test waits until it is back at this
        // value, so every service started by the rerun has finished.
        int counted = AcmsServiceMonitor.getAcmsSvcMonitor().getSvcCounter();

        // The work runs on the core's handler thread; await below idles the main looper while
        // polling the table.
        AcmsCore.getAcmsCore(context()).postToAcmsCoreHandler("", 11);
        assertTrue(await(() -> "0".equals(column("com.example.dev1", "isCertified"))
                && "0".equals(column("com.example.dev2", "isCertified"))));
        // One receiver for two apps: the wait for WiFi is registered once, not once per app.
        assertEquals(1, wifiReceivers());

        context().getSystemService(WifiManager.class).setWifiEnabled(true);
        long start = System.nanoTime();
        // The receiver's work on the main looper, run by the idle below, must return within 5
        // seconds of the broadcast.
        context().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.nanoTime() - start < Duration.ofSeconds(5).toNanos());
        // Advances the main looper's clock by 30 seconds, running anything posted with a delay in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The check runs again, with the apps' revocation asked of the OCSP server.
        assertTrue(await(() -> "1".equals(column("com.example.dev1", "isCertified"))
                && "1".equals(column("com.example.dev2", "isCertified"))
                && AcmsServiceMonitor.getAcmsSvcMonitor().getSvcCounter() == counted));
        // No WiFi state receiver is left once the rerun has finished.
        assertEquals(0, wifiReceivers());
    }
}
