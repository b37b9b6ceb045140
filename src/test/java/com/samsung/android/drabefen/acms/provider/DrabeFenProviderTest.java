/*
 * Writes certificate rows to DrabeFenProvider through a ContentResolver, always from a worker
 * thread. Four rows are inserted, and two of them share both APPLICATION_ID and ENTITY. A query
 * for one app must then return one row per entity. The shared row must carry the later RESTRICTED
 * value, so a duplicate pair replaces the earlier row rather than adding one.
 */
package com.samsung.android.drabefen.acms.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.app.drabefen.AndroidSystem;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The certificate table that DrabeFenProvider serves on Room, as the app itself writes it. */
@RunWith(RobolectricTestRunner.class)
public class DrabeFenProviderTest {

    /** Callers of the provider come in on binder threads. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // Submits the call to a new single-thread executor and blocks on get(); an exception
        // thrown inside comes back wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * Builds a full row with a valid certificate; NONRESTRICTED and SERVICE_LIST are always empty,
     * so rows differ only in app, entity and RESTRICTED.
     */
    private static ContentValues cert(String appId, String entity, String restricted) {
        ContentValues values = new ContentValues();
        values.put("APPLICATION_ID", appId);
        values.put("HAS_VALID_CERTIFICATE", true);
        values.put("ENTITY", entity);
        values.put("RESTRICTED", restricted);
        values.put("NONRESTRICTED", "");
        values.put("SERVICE_LIST", "");
        return values;
    }

    @Test
    public void certificatesAreStoredPerAppAndEntityAndReplacedOnDuplicate() throws Exception {
        // Done before any insert, so every resolver call below reaches the provider with a calling
        // package set.
        AndroidSystem.giveProviderTheCallingPackage();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = DrabeFenProvider.URI_CERT_INFO;

        offMain(() -> resolver.insert(uri, cert("com.example.nav", "CCC", "0x0001")));
        offMain(() -> resolver.insert(uri, cert("com.example.nav", "ACME", "0x0002")));
        // A different app, excluded later by the APPLICATION_ID selection even though its entity
        // CCC matches.
        offMain(() -> resolver.insert(uri, cert("com.example.other", "CCC", "")));
        // Same app and entity as the first insert; the expected result keeps only 0x00FF, so this
        // row replaces the 0x0001 one.
        offMain(() -> resolver.insert(uri, cert("com.example.nav", "CCC", "0x00FF")));

        String[] rows = offMain(() -> {
            try (Cursor c = resolver.query(uri, null, "APPLICATION_ID=?",
                    new String[] {"com.example.nav"}, null)) {
                // Sized from getCount() and filled in cursor order as "ENTITY=RESTRICTED" strings.
                String[] out = new String[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    out[i++] = c.getString(c.getColumnIndex("ENTITY")) + "="
                            + c.getString(c.getColumnIndex("RESTRICTED"));
                }
                return out;
            }
        });
        // The query gives no sort order, so rows are sorted first; "ACME=0x0002" then sorts before
        // "CCC=0x00FF".
        java.util.Arrays.sort(rows);
        assertEquals("[ACME=0x0002, CCC=0x00FF]", java.util.Arrays.toString(rows));
    }
}
