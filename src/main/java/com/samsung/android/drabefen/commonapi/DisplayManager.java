/*
 * Serves the IDisplayManager binder interface on top of a DisplayManagerImpl typed to
 * IDisplayListener, which holds the listener list and builds the Bundles. The constructor passes
 * this instance to getVncCore() when that returns an object, and only then creates the impl.
 * Queries, listener registration and change notifications all forward to the impl unchanged. Of
 * the two display wrappers, this is the one that offers a pixel format query and forwards pixel
 * format changes.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IDisplayListener;
import com.drabefen.android.commonapi.IDisplayManager;
import com.samsung.android.drabefen.util.AcsLog;

public class DisplayManager extends IDisplayManager.Stub implements IDisplayMgr {

    public static final String LOG_TAG = "TMSDisplayManager";

    public Bundle mClientPixelFormat = null;

    public final DisplayManagerImpl<IDisplayListener> mDisplayManagerImpl;

    public DisplayManager(CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService) {
        AcsLog.d(LOG_TAG, "Enter Constructor DisplayManager");
        if (mCommonAPIService.getVncCore() != null) {
            mCommonAPIService.getVncCore().setDisplayManager(this);
        }
        mDisplayManagerImpl = new DisplayManagerImpl<IDisplayListener>(mCommonAPIService);

        AcsLog.d(LOG_TAG, "Exit Constructor DisplayManager");
    }

    /**
     * Reads the format live from the core through the impl, or gets an all-zero five-key Bundle
     * when the engine is not started; it does not consult the last notified format.
     */
    public Bundle getClientPixelFormat() {
        AcsLog.d(LOG_TAG, "getClientPixelFormat() Enter");
        return mDisplayManagerImpl.getClientPixelFormat();
    }

    public Bundle getDisplayConfiguration() {
        AcsLog.d(LOG_TAG, "getDisplayConfiguration() Enter");
        return mDisplayManagerImpl.getDisplayConfiguration();
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "DisplayManager.killListener() : Enter");
        mDisplayManagerImpl.killListener();
    }

    @Override
    public void notifyDisplayConfigurationChanged(DisplayConfig mDisplayConfig) {
        mDisplayManagerImpl.notifyDisplayConfigurationChanged(mDisplayConfig);
    }

    /**
     * The impl broadcasts only when the format differs from the last one it stored, so repeated
     * identical calls reach listeners once.
     */
    @Override
    public void notifyPixelFormatChanged(Bundle mPixelFormat) {
        mDisplayManagerImpl.notifyPixelFormatChanged(mPixelFormat);
    }

    /**
     * The impl ignores a null pkgName or callback without raising an error.
     */
    public void registerCallBack(String pkgName, IDisplayListener _cb) {
        AcsLog.d(LOG_TAG, "DisplayManager.registerCallBack()");
        mDisplayManagerImpl.registerCallBack(pkgName, _cb);
        AcsLog.d(LOG_TAG, "DisplayManager.registerCallBack() exit");

    }

    public void unregister() {
        mDisplayManagerImpl.unregister();
    }
}
