/*
 * Binds TmsService as the system uid and checks what a caller sees through its manager interface:
 * the certified app list, revocation results pushed to a registered listener, the terminal version
 * flag, and refusal of an app uid. Before each test, AcmsService's binder is registered as the
 * answer to the ACMS bind intent, so the connection that TmsService opens when it is created
 * reaches a real AcmsService. Idling the main looper then lets that connection settle before any
 * test calls the manager. After each test the shared ACMS test state is reset.
 */
package com.samsung.android.drabefen.upnpdevice;

import static com.samsung.android.drabefen.acms.AcmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drabefen.android.service.IDrabefenListener;
import com.drabefen.android.service.IDrabefenManager;
import com.samsung.android.drabefen.acms.api.AcmsService;
import com.samsung.android.drabefen.acms.manager.AcmsRevocationMngr;
import com.samsung.android.drabefen.service.TmsService;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

/** Settings (the system uid) bound to TmsService's IDrabefenManager. */
@RunWith(RobolectricTestRunner.class)
public class DrabeFenManagerTest {
    /**
     * The package installed as certified and then checked for revocation.
     */
    private static final String APP = "com.example.music";

    private IDrabefenManager manager;

    @Before
    public void bindAsSettings() throws Exception {
        setUp();
        // The system binds DrabeFenManager's ACMS connection to AcmsService.
        Intent acms = new Intent(context(), AcmsService.class)
                .setAction("com.samsung.android.drabefen.acms.api.IAcmsManager");
        // Robolectric answers a bindService call for exactly this intent with the given component
        // and binder.
        shadowOf((android.app.Application) context()).setComponentNameAndServiceForBindServiceForIntent(acms,
                new ComponentName(context(), AcmsService.class),
                Robolectric.buildService(AcmsService.class).create().get().onBind(acms));
        // The calls run in-process, so the uid set on ShadowBinder is the one the manager's caller
        // check sees; 1000 is Android's system uid.
        ShadowBinder.setCallingUid(1000);
        manager = IDrabefenManager.Stub.asInterface(Robolectric.buildService(TmsService.class)
                .create().get().onBind(new Intent("com.samsung.android.DRABEFEN_SERVICE")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the shared ACMS state so each test starts from an empty install and server.
        reset();
    }

    @Test
    public void settingsReadsCertifiedAppsAndTerminalVersionAndGetsRevocationResults()
            throws Exception {
        trustStandInRoot(server());
        String appId = installCertifiedApp(APP);
        // A copy-on-write list, because the listener may add from a binder or worker thread while
        // the test thread polls it.
        List<String> results = new CopyOnWriteArrayList<>();
        manager.registerListener(new IDrabefenListener.Stub() {
            @Override
            public void notifyRevocationCheckResult(String packageName, int result) {
                results.add(packageName + "=" + result);
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onError(int code) {
            }
        });

        assertEquals(Collections.singletonList(APP), manager.getCertifiedAppList());
        manager.performRevocationCheck(APP);
        // The revocation check answers asynchronously, so the test polls until the listener has
        // recorded a result.
        await(() -> !results.isEmpty());
        // The result int is the ordinal of AcmsRevocationMngr.Callback.Result, so exactly one PASS
        // for APP reads "[com.example.music=N]", where N is PASS.ordinal().
        assertEquals("[" + APP + "=" + AcmsRevocationMngr.Callback.Result.PASS.ordinal() + "]",
                results.toString());

        // The host has no USB terminal_version node: writing leaves none and reading says no NCM.
        manager.writeTerminalVersion(true);
        assertFalse(manager.readTerminalVersion());
    }

    @Test
    public void otherAppsAreRefused() throws Exception {
        // 10123 falls in Android's app uid range, so the manager must throw SecurityException;
        // fail() fires if the call returns instead.
        ShadowBinder.setCallingUid(10123);
        try {
            manager.getCertifiedAppList();
            fail();
        } catch (SecurityException expected) {
        }
    }
}
