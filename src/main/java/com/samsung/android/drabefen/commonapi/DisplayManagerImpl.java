/*
 * Holds the remote listeners for display clients and turns display and pixel format data into
 * Bundles with fixed string keys; both DisplayManager wrappers use it through the type parameter
 * T. The get methods read live values from getVncCore() only when isTmsEngineStarted() is true and
 * the core exists; otherwise they return a Bundle with the same keys set to 0. The notify methods
 * walk the RemoteCallbackList between beginBroadcast and finishBroadcast. Display configuration
 * goes to both listener kinds, but pixel format goes only to IDisplayListener and only when it
 * changed. Both notify methods and unregister are synchronized, so their broadcasts on one
 * instance never overlap.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.drabefen.android.commonapi.IDisplayListener;
import com.drabefen.android.commonapi.IDisplayListener_2;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.Arrays;

/**
 * T is the listener interface the owning wrapper uses; the instanceof checks, not T, decide which
 * callback method runs.
 */
public class DisplayManagerImpl<T extends IInterface> {

    public static final String LOG_TAG = "DisplayManagerImpl";

    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    /**
     * Last pixel format accepted by notifyPixelFormatChanged; it is null until the first call, so
     * that first call always counts as a change. The caller's Bundle reference is stored as given.
     */
    public Bundle mClientPixelFormat = null;

    /**
     * Each listener is registered with its package name as the cookie, and unregister later
     * matches against that cookie.
     */
    public final RemoteCallbackList<T> mClientListenerList;

    public DisplayManagerImpl(CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService) {
        AcsLog.d(LOG_TAG, "Enter Constructor DisplayManager");
        mClientListenerList = new RemoteCallbackList<T>();
        this.mCommonAPIService = mCommonAPIService;
        AcsLog.d(LOG_TAG, "Exit Constructor DisplayManager");
    }

    /**
     * Compares the five keys that setDefaultPixelFormat also writes; a missing key reads as 0 from
     * getInt. For example, a stored format with DEPTH 24 and a new one with DEPTH 16 and equal
     * other values returns true at the DEPTH check. Once a format is stored, the argument must be
     * non-null.
     */
    private boolean isClientPixelFormatChanged(Bundle mNewPixelFormat) {
        if (mClientPixelFormat == null)
            return true;
        if (mNewPixelFormat.getInt("BITS_PER_PIXEL") != mClientPixelFormat
                .getInt("BITS_PER_PIXEL"))
            return true;
        if (mNewPixelFormat.getInt("BLUE_MAX") != mClientPixelFormat
                .getInt("BLUE_MAX"))
            return true;
        if (mNewPixelFormat.getInt("DEPTH") != mClientPixelFormat
                .getInt("DEPTH"))
            return true;
        if (mNewPixelFormat.getInt("GREEN_MAX") != mClientPixelFormat
                .getInt("GREEN_MAX"))
            return true;
        if (mNewPixelFormat.getInt("RED_MAX") != mClientPixelFormat
                .getInt("RED_MAX"))
            return true;
        return false;
    }

    /**
     * Builds a new Bundle on each call with the same twelve keys that getDisplayConfiguration
     * fills from a DisplayConfig, all set to 0. Callers therefore get one key set whether or not
     * data exists.
     */
    private Bundle setDefaultDisplayConfiguration() {
        Bundle mDefaultDisplayConfig = new Bundle();
        mDefaultDisplayConfig.putInt("APP_PIXEL_HEIGHT", 0);
        mDefaultDisplayConfig.putInt("APP_PIXEL_WIDTH", 0);
        mDefaultDisplayConfig.putInt("APP_PIXELS_PER_CLIENT_MM", 0);
        mDefaultDisplayConfig.putInt("SERVER_PAD_COLUMNS", 0);
        mDefaultDisplayConfig.putInt("SERVER_PAD_ROWS", 0);
        mDefaultDisplayConfig.putInt("SERVER_PIXEL_HEIGHT", 0);
        mDefaultDisplayConfig.putInt("SERVER_PIXEL_WIDTH", 0);
        mDefaultDisplayConfig.putInt("CLIENT_PIXEL_HEIGHT", 0);
        mDefaultDisplayConfig.putInt("CLIENT_PIXEL_WIDTH", 0);
        mDefaultDisplayConfig.putInt("DISTANCE", 0);
        mDefaultDisplayConfig.putInt("MM_HEIGHT", 0);
        mDefaultDisplayConfig.putInt("MM_WIDTH", 0);
        return mDefaultDisplayConfig;
    }

    /**
     * Returns a new Bundle with the five pixel format keys set to 0, the same keys
     * isClientPixelFormatChanged compares.
     */
    private Bundle setDefaultPixelFormat() {
        Bundle mDefaultPixelFormat = new Bundle();
        mDefaultPixelFormat.putInt("BITS_PER_PIXEL", 0);
        mDefaultPixelFormat.putInt("BLUE_MAX", 0);
        mDefaultPixelFormat.putInt("DEPTH", 0);
        mDefaultPixelFormat.putInt("GREEN_MAX", 0);
        mDefaultPixelFormat.putInt("RED_MAX", 0);
        return mDefaultPixelFormat;
    }

    /**
     * Has three outcomes: the core's Bundle; the zero Bundle when the core returns null; or the
     * zero Bundle when the engine is not started or the core is absent.
     */
    public Bundle getClientPixelFormat() {
        AcsLog.d(LOG_TAG, "getClientPixelFormat() Enter");

        if (mCommonAPIService.isTmsEngineStarted() && mCommonAPIService.getVncCore() != null) {
            Bundle mPixelFormat = mCommonAPIService.getVncCore().getClientPixelFormat();
            if (mPixelFormat == null) {
                mPixelFormat = setDefaultPixelFormat();
            }
            AcsLog.d(LOG_TAG, "getClientPixelFormat() Exit");
            return mPixelFormat;
        } else {
            AcsLog.d(LOG_TAG, "getClientPixelFormat() :Tmsengine null, returning default values");
            return setDefaultPixelFormat();
        }
    }

    public Bundle getDisplayConfiguration() {
        AcsLog.d(LOG_TAG, "getDisplayConfiguration() Enter");
        Bundle mDisplayConfig;

        // Both conditions are needed: a started engine with no core, or a core before the engine
        // starts, each falls to the default branch.
        if (mCommonAPIService.isTmsEngineStarted() && mCommonAPIService.getVncCore() != null) {
            DisplayConfig displayConfig = mCommonAPIService.getVncCore().getDisplayConfig();
            // Filled field by field; the app, s-prefixed and plain DisplayConfig getters map to
            // the APP_, SERVER_ and CLIENT_ keys.
            mDisplayConfig = new Bundle();
            if (displayConfig != null) {
                mDisplayConfig.putInt("APP_PIXEL_HEIGHT", displayConfig.getAppVertRes());
                mDisplayConfig.putInt("APP_PIXEL_WIDTH", displayConfig.getAppHoriRes());
                mDisplayConfig.putInt("APP_PIXELS_PER_CLIENT_MM",
                        displayConfig.getAppPixels());
                mDisplayConfig.putInt("SERVER_PAD_COLUMNS",
                        displayConfig.getsPadCols());
                mDisplayConfig.putInt("SERVER_PAD_ROWS", displayConfig.getsPadRows());
                mDisplayConfig
                        .putInt("SERVER_PIXEL_HEIGHT", displayConfig.getsVertRes());
                mDisplayConfig.putInt("SERVER_PIXEL_WIDTH", displayConfig.getsHoriRes());
                mDisplayConfig.putInt("CLIENT_PIXEL_HEIGHT", displayConfig.getVertRes());
                mDisplayConfig.putInt("CLIENT_PIXEL_WIDTH", displayConfig.getHoriRes());
                mDisplayConfig.putInt("DISTANCE", displayConfig.getDistance());
                mDisplayConfig.putInt("MM_HEIGHT", displayConfig.getHeight());
                mDisplayConfig.putInt("MM_WIDTH", displayConfig.getWidth());
            } else {
                // Replaces the empty Bundle made above, so a null config from the core yields the
                // twelve zero keys rather than an empty Bundle.
                mDisplayConfig = setDefaultDisplayConfiguration();
            }
            AcsLog.d(LOG_TAG, "getDisplayConfiguration() Exit");
            return mDisplayConfig;
        } else {
            AcsLog.d(LOG_TAG,
                    "getDisplayConfiguration():Tmsengine null, returning default values");
            return setDefaultDisplayConfiguration();
        }
    }

    /**
     * RemoteCallbackList.kill drops every listener and makes later register calls return false, so
     * registerCallBack then logs false and adds nothing.
     */
    public void killListener() {
        AcsLog.d(LOG_TAG, "DisplayManager.killListener() : Enter");
        mClientListenerList.kill();
    }

    /**
     * A null config is broadcast as an empty Bundle with no keys, unlike getDisplayConfiguration,
     * which falls back to the zero keys.
     */
    public synchronized void notifyDisplayConfigurationChanged(DisplayConfig mDisplayConfig) {
        int length = mClientListenerList.beginBroadcast();
        AcsLog.d(LOG_TAG, "DisplayManager.notifyDisplayConfigurationChanged():length" + length);

        Bundle bundle = new Bundle();
        if (mDisplayConfig != null) {
            bundle.putInt("APP_PIXEL_HEIGHT", mDisplayConfig.getAppVertRes());
            bundle.putInt("APP_PIXEL_WIDTH", mDisplayConfig.getAppHoriRes());
            bundle.putInt("APP_PIXELS_PER_CLIENT_MM", mDisplayConfig.getAppPixels());
            bundle.putInt("SERVER_PAD_COLUMNS", mDisplayConfig.getsPadCols());
            bundle.putInt("SERVER_PAD_ROWS", mDisplayConfig.getsPadRows());
            bundle.putInt("SERVER_PIXEL_HEIGHT", mDisplayConfig.getsVertRes());
            bundle.putInt("SERVER_PIXEL_WIDTH", mDisplayConfig.getsHoriRes());
            bundle.putInt("CLIENT_PIXEL_HEIGHT", mDisplayConfig.getVertRes());
            bundle.putInt("CLIENT_PIXEL_WIDTH", mDisplayConfig.getHoriRes());
            bundle.putInt("DISTANCE", mDisplayConfig.getDistance());
            bundle.putInt("MM_HEIGHT", mDisplayConfig.getHeight());
            bundle.putInt("MM_WIDTH", mDisplayConfig.getWidth());
        }

        for (int i = 0; i < length; i++) {
            try {
                T mCallback = mClientListenerList.getBroadcastItem(i);
                // IDisplayListener_2 is tested first, so a callback implementing both interfaces
                // gets only that one call.
                if (mCallback instanceof IDisplayListener_2) {
                    ((IDisplayListener_2) mCallback)
                            .onDisplayConfigurationChanged(bundle);
                } else if (mCallback instanceof IDisplayListener) {
                    ((IDisplayListener) mCallback)
                            .onDisplayConfigurationChanged(bundle);
                }
            } catch (RemoteException e) {
                // A failing listener is logged and skipped, so the remaining listeners still get
                // the update.
                e.printStackTrace();
            }
        }
        // Must pair with the beginBroadcast above; the list allows one broadcast at a time, and
        // the next beginBroadcast throws if this is skipped.
        mClientListenerList.finishBroadcast();
    }

    /**
     * Example: two calls with identical values for the five keys broadcast only on the first; the
     * second returns without calling any listener. IDisplayListener_2 listeners are never called
     * here.
     */
    public synchronized void notifyPixelFormatChanged(Bundle mPixelFormat) {
        if (isClientPixelFormatChanged(mPixelFormat)) {
            // Stored before the broadcast, so the next comparison uses this format even if every
            // listener throws.
            mClientPixelFormat = mPixelFormat;
            if (null != mClientListenerList) {
                int length = mClientListenerList.beginBroadcast();
                AcsLog.d(LOG_TAG, "DisplayManager.notifyPixelFormatChanged():length" + length);
                for (int i = 0; i < length; i++) {
                    try {
                        T mCallback = mClientListenerList.getBroadcastItem(i);
                        if (mCallback instanceof IDisplayListener) {
                            ((IDisplayListener) mCallback).onPixelFormatChanged(mPixelFormat);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mClientListenerList.finishBroadcast();
            }
        }
    }

    /**
     * A null package name or callback leaves result false and registers nothing; the package name
     * becomes the cookie that unregister matches.
     */
    public void registerCallBack(String pkgName, T callback) {
        AcsLog.d(LOG_TAG, "DisplayManager.registerCallBack()");
        boolean result = false;
        if (null != callback && null != pkgName) {
            result = mClientListenerList.register(callback, pkgName);
        }
        AcsLog.d(LOG_TAG, "DisplayManager.registerCallBack() exit" + result);
    }

    public synchronized void unregister() {
        // The names come from the service helper, not from the caller; a null array returns before
        // any broadcast starts.
        String[] pkgName = mCommonAPIService.getConsumerAppPackageName();
        AcsLog.d(LOG_TAG, "DisplayManagerImpl.unregister():pkgName = " + Arrays.toString(pkgName));
        if (pkgName == null) {
            return;
        }
        int length;
        if (null != mClientListenerList) {
            length = mClientListenerList.beginBroadcast();
            for (String name : pkgName) {
                // Walks the snapshot taken by beginBroadcast, so removing an entry does not shift
                // the indexes.
                for (int i = 0; i < length; i++) {
                    if (name.equals(mClientListenerList.getBroadcastCookie(i))) {
                        mClientListenerList.unregister(mClientListenerList.getBroadcastItem(i));
                        // Stops at the first match, so each name removes at most one listener per
                        // call. With names [a, b] and cookies [a, a, b], the first a and the b are
                        // removed and the second a stays.
                        break;
                    }
                }
            }
            mClientListenerList.finishBroadcast();
        }
    }
}
