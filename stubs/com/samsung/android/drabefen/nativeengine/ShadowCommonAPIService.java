/*
 * Stand-in for the native screen engine behind CommonAPIService's native_ca_* methods (no library
 * is loaded on the host): a Robolectric shadow that answers as the engine does, with the phone's
 * own display as the served framebuffer, in the key=value; form that VncCore parses. Setters
 * report success (1); the microphone and orientation settings are kept and read back.
 */
package com.samsung.android.drabefen.nativeengine;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * Robolectric shadow answering CommonAPIService's native_ca_* calls: display strings come from the
 * system display metrics, with millimetres as pixels times 25.4 over dpi (1080 px at 420 dpi gives
 * 65), and the event config comes from the default locale. Microphone status and orientation
 * support read 0 until set, and setup and release return 0.
 */
@Implements(className = "com.samsung.android.drabefen.commonapi.CommonAPIService",
        isInAndroidSdk = false)
public class ShadowCommonAPIService extends ShadowService {

    private int mMicStatus;

    private int mOrientationSupported;

    @Implementation
    protected int native_ca_setup(Object weakThis) {
        return 0;
    }

    @Implementation
    protected int native_ca_release() {
        return 0;
    }

    @Implementation
    protected String native_ca_getClientDisplayInfo() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return "horiRes=" + metrics.widthPixels + ";vertRes=" + metrics.heightPixels
                + ";width=" + (int) (metrics.widthPixels * 25.4f / metrics.xdpi)
                + ";height=" + (int) (metrics.heightPixels * 25.4f / metrics.ydpi)
                + ";distance=0;sHoriRes=" + metrics.widthPixels
                + ";sVertRes=" + metrics.heightPixels + ";";
    }

    @Implementation
    protected String native_ca_getServerScalingConfig() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return "horizontal=" + metrics.widthPixels + ";vertical=" + metrics.heightPixels + ";";
    }

    @Implementation
    protected String native_ca_getClientPixelFormat() {
        return "bitsperpixel=32;depth=24;redmax=255;greenmax=255;bluemax=255;";
    }

    @Implementation
    protected String native_ca_getEventConfig() {
        Locale locale = Locale.getDefault();
        return "kblangcode=" + locale.getLanguage() + ";kbcountrycode=" + locale.getCountry()
                + ";uilangcode=" + locale.getLanguage() + ";uicountrycode=" + locale.getCountry()
                + ";knobsupport=0;devicekeysupport=0;multimediakeysupport=0"
                + ";functionKeySupport=0;itukeysupport=0;toucheventsupport=1;pressuremask=0;";
    }

    /** remote=local pairs joined by ';'; the engine has none mapped. */
    @Implementation
    protected String native_ca_getEventMapping() {
        return "";
    }

    @Implementation
    protected String native_ca_getServerVKBSupport() {
        return "isVkbAvail=0;isVkbTocuh=0;isVkbKnob=0;isVkbDrive=0;";
    }

    @Implementation
    protected int native_ca_enableMicOnClient(int state, int voiceState) {
        mMicStatus = state;
        return 1;
    }

    @Implementation
    protected int native_ca_getMicStatus() {
        return mMicStatus;
    }

    @Implementation
    protected int native_ca_setFbOrientationSupported(int value) {
        mOrientationSupported = value;
        return 1;
    }

    @Implementation
    protected int native_ca_getOrientationSwitchSupport() {
        return mOrientationSupported;
    }

    @Implementation
    protected int native_ca_setFbCtxtInfo(String value) {
        return 1;
    }

    @Implementation
    protected int native_ca_resetCtxtInfo(int fbChanged, int audioChanged, int appId) {
        return 1;
    }

    @Implementation
    protected int native_ca_setAudioCtxtInfo(int inForeground, int[] audioContext,
            int musicContext, int channel, int session) {
        return 1;
    }

    @Implementation
    protected int native_ca_reSetAudioCtxtInfo(int appId) {
        return 1;
    }

    @Implementation
    protected int native_ca_setKeyEventList(long[] keyList) {
        return 1;
    }

    @Implementation
    protected int native_ca_switchFbOrientation(int orientation) {
        return 1;
    }

    @Implementation
    protected int native_ca_setSilentPacketStatus(int defaultVal) {
        return 1;
    }
}
