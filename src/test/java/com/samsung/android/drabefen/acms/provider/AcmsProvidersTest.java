/*
 * Stores one app entry through AppEntryInterface, then queries two content URIs as other
 * components of the program would. Rows are counted using selections with ? placeholders bound to
 * argument arrays. Matching and non-matching package names are both counted. The package name list
 * is also expected to hold a telecom package that this test never inserts.
 */
package com.samsung.android.drabefen.acms.provider;

import static com.samsung.android.drabefen.acms.AcmsTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.drabefen.acms.provider.AppEntryInterface.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app certificate table and the package name list, as other parts of the program read them. */
@RunWith(RobolectricTestRunner.class)
public class AcmsProvidersTest {

    @Before
    public void setUpProviders() throws Exception {
        // Paired with reset() in tearDown so the stored entry does not remain for other tests.
        setUp();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /**
     * Returns the number of rows matched; try-with-resources closes the cursor. A null cursor from
     * the provider would fail here with a NullPointerException.
     */
    private static int count(Uri uri, String selection, String... args) {
        ContentResolver resolver = context().getContentResolver();
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void storedAppsAndPackageNamesAnswerQueriesWithSelectionArguments() {
        AppEntry entry = new AppEntry();
        entry.setAppId("app-id-1");
        entry.setPackageName("com.example.nav");
        entry.setCertificateInfo(appInfo("app-id-1"));
        entry.setState(State.STATE_APPCERT_FETCH_PENDING);
        // Written through the entry interface, not the content URI, so the queries below show what
        // that insert makes visible to readers.
        AppEntryInterface.getAppEntryInterface(context()).insertCertificate(entry);

        Uri appCertData = Uri.parse("content://com.samsung.drabefen.acms.provider/appcertdata");
        // Two placeholders bound in order: packagename to "com.example.nav" and appId to
        // "app-id-1"; both must match for the count of 1.
        assertEquals(1, count(appCertData, "packagename=? AND appId=?", "com.example.nav", "app-id-1"));
        assertEquals(0, count(appCertData, "packagename=?", "com.example.other"));
        Uri pkgNames = Uri.parse("content://com.samsung.drabefen.acms.pkgnames/pkgname");
        assertEquals(1, count(pkgNames, "pkgname=?", "com.example.nav"));
        // Counted as present without being inserted here, so the name list holds entries besides
        // the stored apps.
        assertEquals(1, count(pkgNames, "pkgname=?", "com.android.server.telecom"));
        assertEquals(0, count(pkgNames, "pkgname=?", "com.example.other"));
    }
}
