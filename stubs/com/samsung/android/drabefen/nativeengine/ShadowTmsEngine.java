/*
 * Stand-in for the native screen engine behind TmsEngine's native_tms_* methods (no library is
 * loaded on the host): a Robolectric shadow that answers as the engine does. init, start, stop and
 * deinit report their success events back through TmsEngine.postEventFromNative; the VNC server
 * port comes from the parameters set, or the VNC default. As the engine does, setup hands the
 * device manager its context, the VNC start makes the virtual display it serves (800x480, the
 * size the device manager scales from) and the stop releases it.
 */
package com.samsung.android.drabefen.nativeengine;

import android.content.Context;
import android.os.Looper;

import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.portinginterface.AcsDeviceMngr;
import com.samsung.android.drabefen.util.TmParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TmsEngine.class, isInAndroidSdk = false)
public class ShadowTmsEngine {

    static final int VNC_DEFAULT_PORT = 5900;

    private Object mEngineRef;

    private int mState;

    private int mVncPort = VNC_DEFAULT_PORT;

    @Implementation
    protected int native_tms_setup(Object tmsContext, Context androidContext, Looper looper) {
        mEngineRef = tmsContext;
        deviceMngr().setContext(androidContext, looper);
        return 0;
    }

    @Implementation
    protected int native_tms_release() {
        mEngineRef = null;
        return 0;
    }

    @Implementation
    protected int native_tms_init() {
        return report(1, TmsEngine.NATIVE_EVT_INIT_SUCCESS);
    }

    @Implementation
    protected int native_tms_start(int presentation) {
        if (presentation == 0) {
            deviceMngr().createVirtualDisplay(800, 480, null);
        }
        return report(2, TmsEngine.NATIVE_EVT_START_SUCCESS);
    }

    @Implementation
    protected int native_tms_stop() {
        deviceMngr().releaseVirtualDisplay();
        return report(1, TmsEngine.NATIVE_EVT_STOP_SUCCESS);
    }

    @Implementation
    protected int native_tms_deinit() {
        return report(0, TmsEngine.NATIVE_EVT_DEINIT_SUCCESS);
    }

    @Implementation
    protected int native_tms_getState() {
        return mState;
    }

    /** Takes the "Port" of the key=value; parameters; 0 leaves the VNC default. */
    @Implementation
    protected int native_tms_setVncParams(String params) {
        TmParams tmParams = new TmParams();
        tmParams.unflatten(params);
        if (tmParams.getInt("Port") > 0) {
            mVncPort = tmParams.getInt("Port");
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
        TmsEngine.postEventFromNative(mEngineRef, event, 0, 0, null);
        return 0;
    }

    private static AcsDeviceMngr deviceMngr() {
        return (AcsDeviceMngr) AcsDeviceMngr.getAcsDeviceMngr();
    }
}
