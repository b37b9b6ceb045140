/*
 * Keeps the cross-process list of context listeners, each registered with its app's package name
 * as the RemoteCallbackList cookie. It delivers audio, UI and framebuffer events either to one
 * package's listeners or to all of them. T covers both listener interfaces, so each delivery
 * checks the runtime type and calls the matching one. App requests to set audio or framebuffer
 * context are gated on session or engine state and a known caller package, then passed to the
 * audio connection manager or the getVncCore() object. Every broadcasting method is synchronized,
 * so only one beginBroadcast/finishBroadcast pair runs at a time.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.drabefen.android.commonapi.IContextListener;
import com.drabefen.android.commonapi.IContextListener_2;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.Arrays;
import java.util.List;

public class ContextManagerImpl<T extends IInterface> {

    /**
     * Each entry's cookie is the package name given to registerCallBack. The field is assigned
     * once in the constructor, so it is non-null in every method below.
     */
    public final RemoteCallbackList<T> mListener;

    /**
     * Package named by the last notifyOnAudioInForeground call, null until then. audioInForeground
     * compares the caller's package against it.
     */
    public String mPackageOfAudioInForeground = null;

    public static final String LOG_TAG = "ContextManagerImpl";

    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    public ContextManagerImpl(CommonAPIService.CommonApiSvcManagerUtil aService) {
        AcsLog.d(LOG_TAG, "Enter Constructor ContextManagerImpl");
        mCommonAPIService = aService;

        // The anonymous subclass adds per-package cleanup for when a registered listener's process
        // dies.
        mListener = new RemoteCallbackList<T>() {
            @Override
            public void onCallbackDied(T listener, Object cookie) {
                // The cookie is the package name the callback was registered with
                AcsLog.d(LOG_TAG, "ContextManagerImpl.onCallbackDied()");
                super.onCallbackDied(listener);
                AcsLog.d(LOG_TAG,
                        "ContextManagerImpl.onCallbackDied() : Calling clearPackageFromMap()");

                // Audio cleanup needs the audio connection manager and is skipped without it. The
                // app manager below is still told that the package is stopping.
                if (mCommonAPIService.getAudioConnMngr() != null) {
                    mCommonAPIService.getAudioConnMngr().clearPackageFromMap((String)cookie);
                    AcsLog.d(LOG_TAG,
                            "ContextManagerImpl.onCallbackDied() : Calling unset AudioContext method");
                    // The dead package's audio context is set inactive, not forced, using this
                    // one-element id array.
                    int[] audioContextIds = {
                        0
                    };
                    mCommonAPIService.getAudioConnMngr().setAudioCtxtInfo(false, audioContextIds,
                            (String)cookie, false);
                }
                AcsLog.d(LOG_TAG,
                        "ContextManagerImpl.onCallbackDied() : Calling CommonApiService().applicationStopping() method");
                TMSAppManager appManager = mCommonAPIService.getTmsAppManager();
                if (appManager != null) {
                    appManager.onApplicationStopping((String)cookie);
                }

            }
        };
        AcsLog.d(LOG_TAG, "Exit Constructor ContextManager");

    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "ContextManagerImpl.killListener() : Enter");
        // RemoteCallbackList.kill drops every registration and makes later register calls fail, so
        // registerCallBack has no effect afterwards.
        mListener.kill();
    }

    public synchronized void notifyAudioBlocked(int reason, String pkgName) {
        AcsLog.d(LOG_TAG, "In notify On Audio Blocked CallBack API ");
        if (null == mListener) {
            return;
        }
        // beginBroadcast returns the number of listeners in the snapshot. It must be matched by
        // the finishBroadcast below before any other broadcast can begin.
        int length = mListener.beginBroadcast();
        AcsLog.d(LOG_TAG, "ContextManagerImpl.notifyAudioBlocked():length" + length);

        for (int i = 0; i < length; i++) {
            try {
                // Targets only listeners whose cookie equals pkgName. Because pkgName is the
                // argument of equals here, a null pkgName matches no listener.
                if (((String)mListener.getBroadcastCookie(i)).equals(pkgName)) {
                    AcsLog.d(LOG_TAG, "ContextManagerImpl.notifyAudioBlocked() for package:"
                            + pkgName);
                    T listener = mListener.getBroadcastItem(i);
                    // A matching listener gets the onAudioBlocked of whichever interface it
                    // implements, with IContextListener_2 checked first. A listener of neither
                    // type gets nothing.
                    if (listener instanceof IContextListener_2) {
                        ((IContextListener_2)listener).onAudioBlocked(reason);
                    } else if (listener instanceof IContextListener) {
                        ((IContextListener)listener).onAudioBlocked(reason);
                    }
                }

            } catch (RemoteException e) {
                // A RemoteException from one listener is logged and the loop continues, so the
                // remaining listeners are still served and finishBroadcast is reached.
                e.printStackTrace();
            }
        }
        mListener.finishBroadcast();
    }

    public synchronized void notifyOnAudioInForeground(String pkgName) {
        AcsLog.d(LOG_TAG, "In notify On Audio in Foreground CallBack API ");
        // Recorded before broadcasting, and even when no listener matches, so audioInForeground
        // answers from it regardless of who is registered.
        mPackageOfAudioInForeground = pkgName;
        if (mListener != null) {
            int length = mListener.beginBroadcast();
            AcsLog.d(LOG_TAG, "ContextManagerImpl.notifyOnAudioInForeground():length" + length);
            for (int i = 0; i < length; i++) {
                // pkgName is the receiver of equals here, so it must be non-null. The same holds
                // for the unblock and framebuffer methods below.
                if (pkgName.equals((String)mListener.getBroadcastCookie(i))) {
                    try {
                        AcsLog.d(LOG_TAG,
                                "ContextManagerImpl.notifyOnAudioInForeground():Notifying Audio in Foreground to a particular package:"
                                        + pkgName);
                        T listener = mListener.getBroadcastItem(i);
                        // Only IContextListener_2 listeners are called. IContextListener ones are
                        // skipped for this event.
                        if (listener instanceof IContextListener_2) {
                            ((IContextListener_2)listener).onAudioInForeground();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            mListener.finishBroadcast();
        }
    }

    public synchronized void notifyOnAudioUnBlocked(String pkgName) {
        AcsLog.d(LOG_TAG, "In notify On Audio UnBlocked CallBack API ");
        if (mListener != null) {
            int length = mListener.beginBroadcast();
            AcsLog.d(LOG_TAG, "ContextManagerImpl.notifyOnAudioUnBlocked():length" + length);
            for (int i = 0; i < length; i++) {
                // Same per-package routing as notifyAudioBlocked. Both listener types get
                // onAudioUnblocked.
                if (pkgName.equals((String)mListener.getBroadcastCookie(i))) {
                    try {
                        AcsLog.d(LOG_TAG,
                                "ContextManagerImpl.notifyOnAudioUnBlocked():Notifying Unblocking to particular package :"
                                        + pkgName);
                        T listener = mListener.getBroadcastItem(i);
                        if (listener instanceof IContextListener_2) {
                            ((IContextListener_2)listener).onAudioUnblocked();
                        } else if (listener instanceof IContextListener) {
                            ((IContextListener)listener).onAudioUnblocked();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            mListener.finishBroadcast();
        }
    }

    /**
     * Broadcasts to every registered listener with no package filter, but only IContextListener_2
     * listeners receive onUiInForeground.
     */
    public synchronized void notifyOnUiInForeground() {
        AcsLog.d(LOG_TAG, "In notify On UI in Foreground CallBack API ");
        if (mListener != null) {
            int length = mListener.beginBroadcast();
            AcsLog.d(LOG_TAG, "ContextManagerImpl.notifyOnUiInForeground():length" + length);
            for (int i = 0; i < length; i++) {
                try {
                    AcsLog.d(LOG_TAG,
                            "ContextManagerImpl.notifyOnUiInForeground():Notifying UI in Foreground:");
                    T listener = mListener.getBroadcastItem(i);
                    if (listener instanceof IContextListener_2) {
                        ((IContextListener_2)listener).onUiInForeground();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mListener.finishBroadcast();
        }
    }

    public void registerCallBack(String pkgName, T aCallback) {
        AcsLog.d(LOG_TAG, "ContextManagerImpl.registerCallBack()");
        // Null callbacks are ignored. The result of register is discarded, so a registration after
        // killListener fails without notice.
        if (aCallback != null) {
            mListener.register(aCallback, pkgName);
        }
        AcsLog.d(LOG_TAG, "ContextManagerImpl.registerCallBack() exit");
    }

    /**
     * For each consumer package, removes the first listener whose cookie matches and resets that
     * package's audio context when an audio connection manager exists. The break means a package
     * with several listeners loses only one per
     * call. Nothing happens when there are no consumer packages.
     */
    public synchronized void unregister() {
        // The packages whose listeners are removed come from the service, not from the caller.
        String[] appPackageName = mCommonAPIService.getConsumerAppPackageName();
        final int length;
        AcsLog.d(LOG_TAG,
                "ContextManagerImpl.unregister():pkgName = " + Arrays.toString(appPackageName));

        if (appPackageName == null) {
            return;
        }

        if (mListener != null) {
            // Unregistering inside the broadcast works because the loop indexes the snapshot taken
            // here. The snapshot's length stays fixed even as entries leave the live list.
            length = mListener.beginBroadcast();
            for (String appName : appPackageName) {
                // Example: for consumers a and b with cookies a, a, b, one call removes the first
                // a listener and the b listener. The second a listener remains until the next
                // call.
                for (int i = 0; i < length; i++) {

                    // Each consumer name is the receiver of equals, so the array must hold no null
                    // entries.
                    if (appName.equals((String)mListener.getBroadcastCookie(i))) {
                        mListener.unregister(mListener.getBroadcastItem(i));
                        if (mCommonAPIService.getAudioConnMngr() != null) {
                            mCommonAPIService.getAudioConnMngr().resetAudioContext(appName);
                        }
                        break;
                    }
                }

            }
            mListener.finishBroadcast();
        }

    }

    /**
     * Reads the status from the core on every call, returning false when there is no core.
     */
    public boolean uiInForeground() {
        AcsLog.d(LOG_TAG, "ContextManagerImpl.uiInForeground");
        boolean returnVal = false;
        if (mCommonAPIService.getVncCore() != null) {
            returnVal = mCommonAPIService.getVncCore().getUiForegroundStatus();
        }
        return returnVal;
    }

    /**
     * True only when the caller's package is the one last reported by notifyOnAudioInForeground
     * and the service's status getter returns 1. For example, with x stored, caller x and status 1
     * give true, while caller y or any other status gives false.
     */
    public boolean audioInForeground() {
        String appPackageName = mCommonAPIService.getAppPackageName();
        if (appPackageName == null) {
            AcsLog.e(LOG_TAG, "setFbCtxtInfo():UnAdvertised App has called Error");
            return false;
        }
        if (mPackageOfAudioInForeground == null) {
            return false;
        } else if (appPackageName.equals(mPackageOfAudioInForeground)
                && (mCommonAPIService.getCommonAPIService() != null)) {
            return (mCommonAPIService.getCommonAPIService().getAudioInForegroundstatus() == 1
                    ? true : false);
        }
        return false;
    }

    public void setAudioContextInformation(boolean active, int[] audioCtxIds, boolean forced) {
        AcsLog.d(LOG_TAG, "ContextManagerImpl.setAudioCtxtInfo() Enter:" + active);

        // Requires an established session and an audio connection manager. Otherwise the else
        // branch below logs and the request is dropped.
        boolean initCheck = mCommonAPIService.isMLSessionEstablished();
        boolean retVal = false;
        if (initCheck && mCommonAPIService.getAudioConnMngr() != null) {
            String appPackageName = null;
            appPackageName = mCommonAPIService.getAppPackageName();
            if (appPackageName == null) {
                AcsLog.e(LOG_TAG, "setAudioCtxtInfo():UnAdvertised App has called Error");
                return;
            }
            // A null id list becomes an empty array, so the audio manager is never handed null.
            if (audioCtxIds == null) {
                audioCtxIds = new int[0];
            }
            // The manager's result is only logged. Callers get nothing back from this void method.
            retVal = mCommonAPIService.getAudioConnMngr().setAudioCtxtInfo(active, audioCtxIds,
                    appPackageName, forced);
        } else {
            AcsLog.d(LOG_TAG,
                    "ContextManagerImpl().setAudioContextInformation(): mCommonAPIService.getAudioConnMngr() is null");
        }

        AcsLog.d(LOG_TAG, "ContextManagerImpl.setAudioCtxtInfo() Exit " + retVal);

        return;
    }

    public void setFramebufferContextInformation(List<Bundle> appFbDetails, boolean force) {
        AcsLog.d(LOG_TAG, "ContextManagerImpl().setFbCtxtInfo() Enter");
        // Framebuffer context needs a started engine and a core. Without either, the call is
        // dropped.
        if (mCommonAPIService.isTmsEngineStarted() == false
                || mCommonAPIService.getVncCore() == null) {
            AcsLog.d(LOG_TAG,
                    "ContextManagerImpl().setFbCtxtInfo(): mCommonAPIService.getVncCore() is null");
            return;
        }

        String appPackageName = null;
        // The package comes from the service's view of the caller, not from the arguments, and an
        // unknown caller is rejected.
        appPackageName = mCommonAPIService.getAppPackageName();
        if (appPackageName == null) {
            AcsLog.e(LOG_TAG, "setFbCtxtInfo():UnAdvertised App has called Error");
            return;
        }
        AcsLog.d(LOG_TAG, "ContextManagerImpl().setFbCtxtInfo() appName received is: "
                + appPackageName);

        // appFbDetails and force go to the core as received, including a null list.
        mCommonAPIService.getVncCore().setFbCtxtInfo(appFbDetails, appPackageName, force);
        AcsLog.d(LOG_TAG, "setFbCtxtInfo() Exit");

    }

    /**
     * Targets only listeners registered under pkgName and hands both listener types the same
     * reason and appDetails bundle.
     */
    public synchronized void notifyFramebufferBlocked(int reason, Bundle appDetails, String pkgName) {
        AcsLog.d(LOG_TAG, "In notify On Frame buffer Blocked CallBack API ");
        if (null != mListener) {
            int length = mListener.beginBroadcast();
            AcsLog.d(LOG_TAG, "ContextManagerImpl.notifyFramebufferBlocked():length" + length);
            for (int i = 0; i < length; i++) {
                if (pkgName.equals((String)mListener.getBroadcastCookie(i))) {
                    try {
                        AcsLog.d(LOG_TAG,
                                "ContextManagerImpl.notifyOnFramebufferBlocked():Notifying Unblocking to particular package :"
                                        + pkgName);
                        T listener = mListener.getBroadcastItem(i);
                        if (listener instanceof IContextListener_2) {

                            ((IContextListener_2)listener).onFramebufferBlocked(reason, appDetails);
                        } else if (listener instanceof IContextListener) {
                            ((IContextListener)listener).onFramebufferBlocked(reason, appDetails);
                        }
                    } catch (RemoteException e) {

                        e.printStackTrace();
                    }
                }
            }

            mListener.finishBroadcast();
        }

    }

    /**
     * Same per-package routing as the blocked case, with no arguments passed to the listener.
     */
    public synchronized void notifyOnFramebufferUnBlocked(String pkgName) {
        AcsLog.d(LOG_TAG, "In notify On Frame buffer UnBlocked CallBack API ");
        if (null != mListener) {
            int length = mListener.beginBroadcast();
            AcsLog.d(LOG_TAG, "ContextManagerImpl.notifyOnFramebufferUnBlocked():length" + length);
            for (int i = 0; i < length; i++) {
                if (pkgName.equals((String)mListener.getBroadcastCookie(i))) {
                    try {
                        AcsLog.d(LOG_TAG,
                                "ContextManagerImpl.notifyOnFramebufferUnBlocked():Notifying Unblocking to particular package :"
                                        + pkgName);
                        T listener = mListener.getBroadcastItem(i);
                        if (listener instanceof IContextListener_2) {

                            ((IContextListener_2)listener).onFramebufferUnblocked();
                        } else if (listener instanceof IContextListener) {
                            ((IContextListener)listener).onFramebufferUnblocked();
                        }
                    } catch (RemoteException e) {

                        e.printStackTrace();
                    }
                }
            }

            mListener.finishBroadcast();
        }

    }

}
