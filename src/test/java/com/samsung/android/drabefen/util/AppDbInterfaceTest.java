package com.samsung.android.drabefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app database as the holders and the app server use it, through AppDbProvider. */
@RunWith(RobolectricTestRunner.class)
public class AppDbInterfaceTest {

    private static TmsDbInfo app(String packageName, int category, String certifiedAppId) {
        TmsDbInfo info = new TmsDbInfo();
        info.setPackageName(packageName);
        info.setCategory(category);
        info.setAppCertified(certifiedAppId != null);
        info.setCertifiedAppId(certifiedAppId);
        return info;
    }

    @After
    public void tearDown() {
        AppDbInterface.deinit();
    }

    @Test
    public void holderAppsAndCertifiedEntitiesAreStoredAndFound() {
        AppDbInterface db = AppDbInterface.getAppDbInterface(RuntimeEnvironment.getApplication());

        // A holder registers its app; registering it again keeps the row and its id.
        long rtpId = db.insert(app("RTP Server 99", AppDbHelper.Category.AUDIORTP, null));
        assertTrue(rtpId > 0);
        assertEquals(-1, db.insert(app("RTP Server 99", AppDbHelper.Category.AUDIORTP, null)));
        assertEquals(rtpId, db.getAppIdFromPackageName("RTP Server 99"));

        // A certified user app with its entity is found by a filter on the join.
        db.insert(app("com.example.nav", AppDbHelper.Category.USERAPP, "0xabc"));
        EntityInfo entity = new EntityInfo();
        entity.setPackageName("com.example.nav");
        entity.setEntityName("CCC");
        entity.setRestricted("0x0001");
        db.insert(entity);
        EntityInfo filter = new EntityInfo();
        filter.setAppID("0xabc");
        filter.setEntityName("CCC");
        assertEquals(Arrays.asList("com.example.nav"), db.getFilteredCertifiedEntries(filter));
        filter.setEntityName("ACME");
        assertEquals(null, db.getFilteredCertifiedEntries(filter));
        // A filter with no known keys matches every certified entry.
        assertEquals(Arrays.asList("com.example.nav"),
                db.getFilteredCertifiedEntries(new EntityInfo()));

        // Clearing the database also restarts the app ids.
        db.delete();
        assertEquals(null, db.getAppsFromCategory(AppDbHelper.Category.AUDIORTP));
        assertEquals(1, db.insert(app("RTP Server 99", AppDbHelper.Category.AUDIORTP, null)));
    }
}
