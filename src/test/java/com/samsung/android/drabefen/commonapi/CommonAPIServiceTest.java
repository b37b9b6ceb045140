/*
 * Binds the Common API service by different actions and checks what each binder offers. Checks run
 * before the engine starts and after TmsSvcManager.init() has started it. A fresh service is
 * created for every test after setUp and the Bluetooth grant. startEngine() waits until the
 * service's manager util reports the engine started. Display changes are injected through the
 * static native-event entry point and must reach a registered listener. tearDown cleans the
 * engine's manager before resetting the shared helpers.
 */
package com.samsung.android.drabefen.commonapi;

import static com.samsung.android.drabefen.acms.AcmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.drabefen.android.commonapi.ICertificationManager_2;
import com.drabefen.android.commonapi.ICommonAPIService;
import com.drabefen.android.commonapi.IConnectionListener_2;
import com.drabefen.android.commonapi.IConnectionManager_2;
import com.drabefen.android.commonapi.IDisplayListener;
import com.drabefen.android.commonapi.IDisplayManager;
import com.drabefen.android.commonapi.IDrabeFenService_2;
import com.samsung.android.drabefen.service.TmsSvcManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Apps bound to the Common API service while the engine runs on its native stand-in, started as
 * TmsSvcManager starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonAPIServiceTest {
    private static final String APP = "com.example.nav";
    private static final int APP_PID = 4242;

    /**
     * Cast to Application because shadowOf(Application) is what offers grantPermissions.
     */
    private final Application app = (Application) context();
    private CommonAPIService service;

    @Before
    public void createService() throws Exception {
        setUp();
        // Install-time permission of the manifest, which the engine's Bluetooth part needs.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        // Created after the permission grant, so the service and anything it starts see Bluetooth
        // already granted.
        service = Robolectric.buildService(CommonAPIService.class).create().get();
    }

    /** The engine is let go as after its end (its own teardown is the session's). */
    @After
    public void tearDown() throws Exception {
        // Runs whether or not the test started the engine, and before reset().
        TmsSvcManager.getTmsSvcManager(app).clean();
        reset();
    }

    private void startEngine() throws Exception {
        TmsSvcManager.getTmsSvcManager(app).init();
        // The assert makes the test fail here if the engine is still not reported started once the
        // wait is over.
        await(() -> service.mCommonApiSvcManagerUtil.isTmsEngineStarted());
        assertTrue(service.mCommonApiSvcManagerUtil.isTmsEngineStarted());
    }

    @Test
    public void levelTwoAppReadsTheSessionStateAndItsOwnCertification() throws Exception {
        trustStandInRoot(server());
        // The certified app is installed before the engine starts, so the engine's background read
        // of certified apps can find it.
        installCertifiedApp(APP);
        // The app's label, which the app manager lists apps by.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(APP).applicationInfo
                .labelRes = com.samsung.android.app.drabefen.R.string.app_name;
        // Lets the package manager resolve the label resource set above through the app's own
        // resources.
        ShadowPackageManager.resources.put(APP, app.getResources());
        startEngine();
        callFromApp(APP, APP_PID);

        // The BIND.2 action yields the level-2 interface, which is why the API level asserted
        // below is 2.
        IDrabeFenService_2 api = IDrabeFenService_2.Stub.asInterface(
                service.onBind(new Intent("com.drabefen.android.service.BIND.2")));
        List<Boolean> sessions = new CopyOnWriteArrayList<>();
        IConnectionManager_2 connection = api.getConnectionManager(APP,
                new IConnectionListener_2.Stub() {
                    @Override
                    public void onDrabeFenSessionChanged(boolean established) {
                        sessions.add(established);
                    }
                });
        // No listener is passed; only the status bundle is read from this manager.
        ICertificationManager_2 certification = api.getCertificationManager(APP, null);

        assertEquals(2, api.getCommonAPIServiceApiLevel());
        // No head unit is connected, so there is no session, and the listener above must never
        // have been called.
        assertFalse(connection.isDrabeFenSessionEstablished());
        // The engine's app manager reads the certified apps in the background.
        await(() -> service.mTmsAppManager.getAppInfoFromAppName(APP) != null);
        // Read only after the app manager knows the app, so the bundle reflects the stored
        // certificate rather than a missing app.
        Bundle status = certification.getApplicationCertificationStatus();
        assertTrue(status.getBoolean("HAS_VALID_CERTIFICATE"));
        assertTrue(status.getBoolean("ADVERTISED_AS_CERTIFIEDAPP"));
        assertTrue(sessions.isEmpty());
    }

    @Test
    public void beforeTheEngineRunsTheDisplayIsAllZeroAndOtherActionsGetNoBinder()
            throws Exception {
        // BIND.3 gives no binder at all, while ACTION_BIND below does.
        assertNull(service.onBind(new Intent("com.drabefen.android.service.BIND.3")));
        ICommonAPIService api = ICommonAPIService.Stub.asInterface(
                service.onBind(new Intent(CommonAPIService.ACTION_BIND)));
        // Before the engine runs, the notification manager is null, yet the display manager is
        // still returned.
        assertNull(api.getNotificationManager(APP, null));
        Bundle config = api.getDisplayManager(APP, null).getDisplayConfiguration();
        // The configuration still carries all 12 keys, each zero; CLIENT_PIXEL_WIDTH is checked as
        // the example.
        assertEquals(12, config.size());
        assertEquals(0, config.getInt("CLIENT_PIXEL_WIDTH"));
    }

    @Test
    public void displayConfigurationComesFromTheEngineAndItsChangesReachTheListener()
            throws Exception {
        startEngine();
        // BIND.1 also yields an ICommonAPIService here, after the engine has been started.
        ICommonAPIService api = ICommonAPIService.Stub.asInterface(
                service.onBind(new Intent("com.drabefen.android.service.BIND.1")));
        List<Bundle> changes = new CopyOnWriteArrayList<>();
        IDisplayManager display = api.getDisplayManager(APP, new IDisplayListener.Stub() {
            @Override
            public void onDisplayConfigurationChanged(Bundle config) {
                changes.add(config);
            }

            // Left empty because only configuration changes are under test.
            @Override
            public void onPixelFormatChanged(Bundle format) {
            }
        });

        // The stand-in serves the phone's own display.
        Bundle config = display.getDisplayConfiguration();
        // With no head unit, client and server widths both equal the phone's own widthPixels.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, config.getInt("CLIENT_PIXEL_WIDTH"));
        assertEquals(width, config.getInt("SERVER_PIXEL_WIDTH"));

        // Posts the event the native side would send, holding the manager util by a weak
        // reference. The semicolon-separated pairs map to bundle keys: horiRes=800 becomes
        // CLIENT_PIXEL_WIDTH, sVertRes=480 becomes SERVER_PIXEL_HEIGHT, and distance=700 becomes
        // DISTANCE.
        CommonAPIService.postEventFromNative(
                new WeakReference<>(service.mCommonApiSvcManagerUtil),
                CommonAPIService.VNC_CLIENT_DISPLAY_CONFIG_RECV, 0, 0,
                "horiRes=800;vertRes=480;width=154;height=92;distance=700;sHoriRes=800;"
                        + "sVertRes=480;");
        await(() -> !changes.isEmpty());

        // Exactly one callback, so one native event yields one configuration change.
        assertEquals(1, changes.size());
        assertEquals(800, changes.get(0).getInt("CLIENT_PIXEL_WIDTH"));
        assertEquals(480, changes.get(0).getInt("SERVER_PIXEL_HEIGHT"));
        assertEquals(700, changes.get(0).getInt("DISTANCE"));
    }
}
