/*
 * Stand-in for the native screen engine behind AcsDeviceMngr's native methods (no library is
 * loaded on the host): a Robolectric shadow that takes the device events and call audio the
 * engine would forward to the head unit.
 */
package com.samsung.android.drabefen.nativeengine;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.samsung.android.drabefen.portinginterface.AcsDeviceMngr",
        isInAndroidSdk = false)
public class ShadowAcsDeviceMngr {

    private static final String TAG = "ShadowAcsDeviceMngr";

    @Implementation
    protected void native_AcsDeviceMngr_onEvent(int what, int arg1, String pkgName) {
        Log.d(TAG, "device event " + what + " " + arg1);
    }

    @Implementation
    protected int native_call_audio_write(byte[] data, int size) {
        return size;
    }
}
