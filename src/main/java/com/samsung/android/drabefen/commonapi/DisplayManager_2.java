/*
 * Serves the IDisplayManager_2 binder interface through a DisplayManagerImpl typed to
 * IDisplayListener_2, following the same pattern as DisplayManager but without a pixel format
 * query. The constructor passes this instance to getVncCore() when that returns an object, then
 * creates the impl. Configuration queries and changes, registration and removal all forward to the
 * impl. notifyPixelFormatChanged does nothing here, and the impl's pixel format broadcast calls
 * only IDisplayListener callbacks in any case.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IDisplayListener_2;
import com.drabefen.android.commonapi.IDisplayManager_2;
import com.samsung.android.drabefen.util.AcsLog;

public class DisplayManager_2 extends IDisplayManager_2.Stub implements IDisplayMgr {

    public static final String LOG_TAG = "TMSDisplayManager_2";

    public final DisplayManagerImpl<IDisplayListener_2> mDisplayManagerImpl;

    public DisplayManager_2(CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService) {
        AcsLog.d(LOG_TAG, "Enter Constructor DisplayManager_2");
        if (mCommonAPIService.getVncCore() != null) {
            mCommonAPIService.getVncCore().setDisplayManager(this);
        }

        mDisplayManagerImpl = new DisplayManagerImpl<IDisplayListener_2>(mCommonAPIService);
        AcsLog.d(LOG_TAG, "Exit Constructor DisplayManager_2");
    }

    /**
     * Returns the live configuration from the core, or twelve zero keys when the engine is not
     * started or the core has no config.
     */
    public Bundle getDisplayConfiguration() {
        AcsLog.d(LOG_TAG, "getDisplayConfiguration() Enter");
        return mDisplayManagerImpl.getDisplayConfiguration();
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "DisplayManager_2.killListener() : Enter");
        mDisplayManagerImpl.killListener();
    }

    @Override
    public void notifyDisplayConfigurationChanged(DisplayConfig mDisplayConfig) {
        mDisplayManagerImpl.notifyDisplayConfigurationChanged(mDisplayConfig);
    }

    @Override
    public void notifyPixelFormatChanged(Bundle mPixelFormat) {

    }

    /**
     * Registration passes to the impl, which ignores null arguments and keys the listener by
     * pkgName.
     */
    public void registerCallBack(String pkgName, IDisplayListener_2 _cb) {
        AcsLog.d(LOG_TAG, "DisplayManager_2.registerCallBack()");
        mDisplayManagerImpl.registerCallBack(pkgName, _cb);
        AcsLog.d(LOG_TAG, "DisplayManager_2.registerCallBack() exit");
    }

    @Override
    public void unregister() {
        mDisplayManagerImpl.unregister();
    }
}
