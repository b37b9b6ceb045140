/*
 * Exposes the context manager binder interface to client apps and forwards its calls, unchanged,
 * to a ContextManagerImpl typed for IContextListener, wrapping most of them with log lines. Apps
 * register with their package name and then set audio or framebuffer context. The notify methods
 * are routed by the impl to the listeners registered under the named package. The constructor also
 * hands this object to the getVncCore() result when one exists.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IContextListener;
import com.drabefen.android.commonapi.IContextManager;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.List;

public class ContextManager extends IContextManager.Stub implements IContextMngr {

    public static final String LOG_TAG = "TMSContextManager";

    /**
     * All listener state and audio-foreground state lives in this impl, not in the wrapper.
     */
    public final ContextManagerImpl<IContextListener> mContextMngrImpl;

    public ContextManager(CommonAPIService.CommonApiSvcManagerUtil aService) {
        AcsLog.d(LOG_TAG, "Enter Constructor ContextManager");
        // aService is passed on but not kept here.
        mContextMngrImpl = new ContextManagerImpl<IContextListener>(aService);

        // Registration with the core is skipped when it is null at construction time.
        if (aService.getVncCore() != null) {
            aService.getVncCore().setContextManager(this);
        }
        AcsLog.d(LOG_TAG, "Exit Constructor ContextManager");
    }

    @Override
    public void setAudioContextInformation(boolean active, int[] audioCtxIds, boolean forced) {
        AcsLog.d(LOG_TAG, "ContextManager.setAudioCtxtInfo() Enter ");
        // The impl attributes the context to the package the service reports for the caller, not
        // to an argument. It drops the call when no session is established.
        mContextMngrImpl.setAudioContextInformation(active, audioCtxIds, forced);
        AcsLog.d(LOG_TAG, "ContextManager.setAudioCtxtInfo() Exit ");

    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "ContextManager.killListener() : Enter");
        mContextMngrImpl.killListener();
    }

    @Override
    public void notifyAudioBlocked(int reason, String pkgName) {
        AcsLog.d(LOG_TAG, "In notify On Audio Blocked CallBack API ");
        // Only listeners registered under pkgName receive the callback.
        mContextMngrImpl.notifyAudioBlocked(reason, pkgName);
    }

    @Override
    public void notifyOnAudioInForeground(String pkgName) {
    }

    @Override
    public void notifyOnAudioUnBlocked(String pkgName) {
        AcsLog.d(LOG_TAG, "In notify On Audio UnBlocked CallBack API ");
        mContextMngrImpl.notifyOnAudioUnBlocked(pkgName);
    }

    @Override
    public void notifyOnUiInForeground() {
    }

    public void registerCallBack(String pkgName, IContextListener aCallback) {
        AcsLog.d(LOG_TAG, "ContextManager.registerCallBack()");
        // pkgName becomes the listener's cookie. The cookie later selects per-package
        // notifications and names the package cleaned up when the caller's process dies.
        mContextMngrImpl.registerCallBack(pkgName, aCallback);
        AcsLog.d(LOG_TAG, "ContextManager.registerCallBack() exit");

    }

    @Override
    public void unregister() {
        // Removes listeners belonging to the service's consumer packages, one per package per
        // call.
        mContextMngrImpl.unregister();
    }

    @Override
    public void setFramebufferContextInformation(List<Bundle> appFbDetails, boolean force) {
        AcsLog.d(LOG_TAG, "ContextManager().setFbCtxtInfo() Enter");
        // Dropped by the impl unless the engine is started and the core is present.
        mContextMngrImpl.setFramebufferContextInformation(appFbDetails, force);
        AcsLog.d(LOG_TAG, "setFbCtxtInfo() Exit");

    }

    @Override
    public void notifyFramebufferBlocked(int reason, Bundle appDetails, String pkgName) {
        AcsLog.d(LOG_TAG, "In notify On Frame buffer Blocked CallBack API ");
        mContextMngrImpl.notifyFramebufferBlocked(reason, appDetails, pkgName);

    }

    @Override
    public void notifyOnFramebufferUnBlocked(String pkgName) {
        AcsLog.d(LOG_TAG, "In notify On Frame buffer UnBlocked CallBack API ");
        mContextMngrImpl.notifyOnFramebufferUnBlocked(pkgName);

    }

}
