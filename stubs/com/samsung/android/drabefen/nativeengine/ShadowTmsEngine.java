/*
 * Stand-in for the native screen engine behind TmsEngine's native_tms_* methods (no library is
 * loaded on the host): a Robolectric shadow that answers as the engine does. init, start, stop and
 * deinit report their success events back through TmsEngine.postEventFromNative; the VNC server
 * port comes from the parameters set, or the VNC default. As the engine does, setup hands the
 * device manager its context, and the VNC start makes the virtual display it serves (800x480, the
 * size the device manager scales from).
 */
package com.samsung.android.drabefen.nativeengine;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.samsung.android.drabefen.engine.TmsEngine", isInAndroidSdk = false)
public class ShadowTmsEngine {

    private static final String TAG = "ShadowTmsEngine";

    static final int EVT_INIT_SUCCESS = 6;

    static final int EVT_START_SUCCESS = 7;

    static final int EVT_DEINIT_SUCCESS = 8;

    static final int EVT_STOP_SUCCESS = 9;

    static final int VNC_DEFAULT_PORT = 5900;

    @RealObject
    private Object mEngine;

    private Object mEngineRef;

    private int mState;

    private int mVncPort = VNC_DEFAULT_PORT;

    @Implementation
    protected int native_tms_setup(Object tmsContext, Context androidContext, Looper looper) {
        mEngineRef = tmsContext;
        return callDeviceMngr("setContext", new Class<?>[] {Context.class, Looper.class},
                androidContext, looper);
    }

    @Implementation
    protected int native_tms_release() {
        mEngineRef = null;
        return 0;
    }

    @Implementation
    protected int native_tms_init() {
        return report(1, EVT_INIT_SUCCESS);
    }

    @Implementation
    protected int native_tms_start(int presentation) {
        if (presentation == 0) {
            callDeviceMngr("createVirtualDisplay",
                    new Class<?>[] {int.class, int.class, android.view.Surface.class}, 800, 480, null);
        }
        return report(2, EVT_START_SUCCESS);
    }

    @Implementation
    protected int native_tms_stop() {
        return report(1, EVT_STOP_SUCCESS);
    }

    @Implementation
    protected int native_tms_deinit() {
        return report(0, EVT_DEINIT_SUCCESS);
    }

    @Implementation
    protected int native_tms_getState() {
        return mState;
    }

    /** Takes the "Port" of the key=value; parameters; 0 leaves the VNC default. */
    @Implementation
    protected int native_tms_setVncParams(String params) {
        for (String param : params.split(";")) {
            String[] keyValue = param.split("=", 2);
            if (keyValue.length == 2 && "Port".equals(keyValue[0])
                    && Integer.parseInt(keyValue[1]) > 0) {
                mVncPort = Integer.parseInt(keyValue[1]);
            }
        }
        return 0;
    }

    @Implementation
    protected int native_tms_getVncServerPort() {
        return mVncPort;
    }

    @Implementation
    protected int native_tms_setRtpParams(String params) {
        return 0;
    }

    @Implementation
    protected int native_tms_setVncEnable(int visibility) {
        return 0;
    }

    @Implementation
    protected int native_tms_appCntxtInfo(String appCntxtInfo) {
        return 0;
    }

    @Implementation
    protected int native_tms_appRotationInfo(int rotateVal) {
        return 0;
    }

    @Implementation
    protected int native_tms_terminatVNC() {
        return 0;
    }

    @Implementation
    protected int native_tms_rtpServer_start(String id) {
        return 0;
    }

    @Implementation
    protected int native_tms_rtpServer_stop() {
        return 0;
    }

    @Implementation
    protected int native_tms_rtpClient_start(String id) {
        return 0;
    }

    @Implementation
    protected int native_tms_rtpClient_stop() {
        return 0;
    }

    private int report(int state, int event) {
        mState = state;
        try {
            mEngine.getClass().getMethod("postEventFromNative", Object.class, int.class,
                    int.class, int.class, Object.class).invoke(null, mEngineRef, event, 0, 0, null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "could not post event " + event + ": " + e);
            return -1;
        }
        return 0;
    }

    private int callDeviceMngr(String name, Class<?>[] types, Object... args) {
        try {
            Class<?> mngr = Class.forName("com.samsung.android.drabefen.portinginterface.AcsDeviceMngr",
                    true, mEngine.getClass().getClassLoader());
            mngr.getMethod(name, types).invoke(mngr.getMethod("getAcsDeviceMngr").invoke(null), args);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "could not call " + name + ": " + e);
            return -1;
        }
        return 0;
    }
}
