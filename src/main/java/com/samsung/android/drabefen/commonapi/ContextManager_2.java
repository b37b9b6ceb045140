/*
 * Serves the IContextManager_2 binder interface by passing every call unchanged to one
 * ContextManagerImpl typed on IContextListener_2, including client registration, context settings,
 * and the notify events for blocked, unblocked and foreground states. The constructor builds that
 * delegate from the shared util. When the util's getVncCore() returns a core, the constructor also
 * registers this object with it through setContextManager.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IContextListener_2;
import com.drabefen.android.commonapi.IContextManager_2;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.List;

public class ContextManager_2 extends IContextManager_2.Stub implements
        IContextMngr {

    public static final String LOG_TAG = "TMSContextManager_2";
    /**
     * Final and assigned first in the constructor, so it is set before this object is handed to
     * any core, and every delegating method below can use it without a null check.
     */
    public final ContextManagerImpl<IContextListener_2> mContextMngrImpl;

    public ContextManager_2(CommonAPIService.CommonApiSvcManagerUtil util) {
        AcsLog.d(LOG_TAG, "Enter Constructor ContextManager_2");
        mContextMngrImpl = new ContextManagerImpl<IContextListener_2>(util);
        // Skipped when getVncCore() returns null; the delegate is created either way, so binder
        // calls are still forwarded.
        if (util.getVncCore() != null) {
            util.getVncCore().setContextManager(this);
        }
        AcsLog.d(LOG_TAG, "Exit Constructor ContextManager_2");
    }

    /**
     * Package name and listener go to the delegate as given; any check on them or on repeated
     * registration happens there, not here.
     */
    public void registerCallBack(String pkgName,
            IContextListener_2 contextlistener) {
        AcsLog.d(LOG_TAG, "ContextManager_2.registerCallBack()");
        mContextMngrImpl.registerCallBack(pkgName, contextlistener);
        AcsLog.d(LOG_TAG, "ContextManager_2.registerCallBack() exit");
    }

    public void unregister() {
        mContextMngrImpl.unregister();
    }

    @SuppressWarnings("unchecked")
    public void notifyFramebufferBlocked(int statusCode,
            Bundle statusInformation, String packageName) {
        AcsLog.d(LOG_TAG, "In notify On Frame buffer Blocked CallBack API ");
        mContextMngrImpl.notifyFramebufferBlocked(statusCode, statusInformation,
                packageName);
    }

    @SuppressWarnings("unchecked")
    public void notifyAudioBlocked(int statusCode, String packageName) {
        AcsLog.d(LOG_TAG, "In notify On Audio Blocked CallBack API ");
        mContextMngrImpl.notifyAudioBlocked(statusCode, packageName);
    }

    @SuppressWarnings("unchecked")
    public void notifyOnFramebufferUnBlocked(String packageName) {
        AcsLog.d(LOG_TAG, "In notify On Frame buffer UnBlocked CallBack API ");
        mContextMngrImpl.notifyOnFramebufferUnBlocked(packageName);
    }

    @SuppressWarnings("unchecked")
    public void notifyOnAudioUnBlocked(String packageName) {
        AcsLog.d(LOG_TAG, "In notify On Audio UnBlocked CallBack API ");
        mContextMngrImpl.notifyOnAudioUnBlocked(packageName);
    }

    /**
     * Unlike the other notify methods this one carries no package name, so the delegate is told
     * only that the UI came to the foreground.
     */
    public void notifyOnUiInForeground() {
        AcsLog.d(LOG_TAG, "In notify On UI in Foreground CallBack API ");
        mContextMngrImpl.notifyOnUiInForeground();
    }

    public void notifyOnAudioInForeground(String packageName) {
        AcsLog.d(LOG_TAG, "In notify On Audio in Foreground CallBack API ");
        mContextMngrImpl.notifyOnAudioInForeground(packageName);
    }

    public void setFramebufferContextInformation(List<Bundle> inclContextInfo,
            boolean inclFlag) {
        AcsLog.d(LOG_TAG,
                "ContextManager_2().setFbCtxtInfo() Enter");
        mContextMngrImpl.setFramebufferContextInformation(inclContextInfo,
                inclFlag);
        AcsLog.d(LOG_TAG, "setFbCtxtInfo() Exit");
    }

    public void setAudioContextInformation(boolean enable,
            int[] inclContentTypes, boolean inclFlag) {
        AcsLog.d(LOG_TAG,
                "ContextManager_2.setAudioCtxtInfo() Enter ");
        mContextMngrImpl.setAudioContextInformation(enable, inclContentTypes,
                inclFlag);
        AcsLog.d(LOG_TAG, "ContextManager_2.setAudioCtxtInfo() Exit ");
    }

    /**
     * Both foreground queries return the delegate's answer directly; this class keeps no state of
     * its own besides the delegate.
     */
    public boolean audioInForeground() {
        return mContextMngrImpl.audioInForeground();
    }

    public boolean uiInForeground() {
        return mContextMngrImpl.uiInForeground();
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "ContextManager_2.killListener() : Enter");
        mContextMngrImpl.killListener();
    }

}
