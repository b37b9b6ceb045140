/*
 * Reaches the service's two binders, manager and DB viewer, as a caller in another process would.
 * Each binder is wrapped so that asInterface builds a proxy and every call is written to a Parcel
 * and transacted. One call sets developer mode and another sets the developer id. The id is then
 * read back through the viewer, and the mode is checked directly in SharedPreferences.
 */
package com.samsung.android.drabefen.acms.api;

import static com.samsung.android.drabefen.acms.AcmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.drabefen.acms.utils.AcmsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The developer settings through the service's binders, parcelled as for a caller elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class AcmsServiceTest {

    @Before
    public void setUpProviders() throws Exception {
        // Paired with reset() in tearDown so state held by the shared static helpers does not
        // carry into other tests.
        setUp();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /** A binder of another process: no local interface, every call parcelled and transacted. */
    private static IBinder remote(IBinder binder) {
        // The wrapper never attaches an interface, so queryLocalInterface finds nothing and
        // asInterface returns a Proxy. onTransact hands the same code, data and reply parcels to
        // the real binder, so its Stub unmarshals exactly what the Proxy wrote.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void devModeAndDevIdAreStoredAndReadBack() throws Exception {
        AcmsService service = Robolectric.buildService(AcmsService.class).create().get();
        // Both interfaces come from the same service instance, chosen by the action of the bind
        // Intent.
        IAcmsManager manager = IAcmsManager.Stub.asInterface(remote(service.onBind(
                new Intent("com.samsung.android.drabefen.acms.api.IAcmsManager"))));
        IAcmsDbviewer dbViewer = IAcmsDbviewer.Stub.asInterface(remote(service.onBind(
                new Intent(AcmsService.ACMS_DBVIEWER_SERVICE))));

        // false is used because the preference is read below with a default of true, so the assert
        // only passes if false was actually written.
        manager.setDevMode(false);
        dbViewer.setDevId("dev42");

        assertEquals("dev42", dbViewer.getDevId());
        // Mode 0 is MODE_PRIVATE, reading the same file the service writes under
        // DEVMODE_PREFERENCES.
        assertFalse(context().getSharedPreferences(AcmsUtil.DEVMODE_PREFERENCES, 0)
                .getBoolean(AcmsUtil.DEVMODE_PREFERENCES_KEY, true));
    }
}
