/*
 * Keeps the Binder listeners of client packages in a RemoteCallbackList, answers status queries
 * from the VNC core, and broadcasts status changes to the registered listeners. Each listener is
 * registered with its package name as the cookie. When a listener's process dies, that cookie is
 * used to clear the package from the VNC core map and tell the app manager the application is
 * stopping. Queries return false unless the engine is started and a VNC core exists. Broadcasts
 * and unregister are synchronized because RemoteCallbackList allows only one open
 * beginBroadcast/finishBroadcast pass at a time.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.drabefen.android.commonapi.IDeviceStatusListener;
import com.drabefen.android.commonapi.IDeviceStatusListener_2;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.upnpdevice.UpnpCurrentSessionSettings;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.Arrays;

/**
 * T lets one implementation serve both listener interface versions; each broadcast picks the
 * callback method by runtime type.
 */
public class DeviceStatusManagerImpl<T extends IInterface> {

    public static final String LOG_TAG = "DeviceStatusManagerImpl";

    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService = null;
    public final RemoteCallbackList<T> mClientListenerList;

    public DeviceStatusManagerImpl(CommonAPIService.CommonApiSvcManagerUtil commonApiService) {
        AcsLog.d(LOG_TAG, "Enter Constructor DeviceStatusManagerImpl");
        mCommonAPIService = commonApiService;
        // Anonymous subclass so that a dead client also triggers package cleanup.
        mClientListenerList = new RemoteCallbackList<T>() {

            @Override
            public void onCallbackDied(T callback, Object cookie) {
                AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.onCallbackDied()");
                super.onCallbackDied(callback);
                AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.onCallbackDied() : Calling clearPackageFromMap()");
                if (mCommonAPIService.getVncCore() != null) {
                    mCommonAPIService.getVncCore().clearPackageFromMap((String)cookie);
                }
                AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.onCallbackDied() : Calling CommonApiService().applicationStopping() method");


                // The app manager is told after the core map is cleared, and each step is skipped
                // when its target is null.
                TMSAppManager tmsAppManager = mCommonAPIService.getTmsAppManager();
                if (tmsAppManager != null) {
                    tmsAppManager.onApplicationStopping((String)cookie);
                }
            }
        };

        AcsLog.d(LOG_TAG, "Exit Constructor DeviceStatusManagerImpl");
    }

    public boolean isInDriveMode() {
        AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.isInDriveMode(): Enter");
        boolean result = false;
        // Both the engine flag and the core must be present; otherwise the default false is
        // returned without touching the core.
        if (!mCommonAPIService.isTmsEngineStarted() || mCommonAPIService.getVncCore() == null) {
            AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.isInDriveMode(): Tmsengine is null. returning default value");
        } else {
            result = mCommonAPIService.getVncCore().getdriveMode();
            AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.isInDriveMode(): Exit << return " + result);
        }
        return result;
    }

    public boolean isInNightMode() {
        AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.isInNightMode(): Enter");
        boolean result = false;
        if (!mCommonAPIService.isTmsEngineStarted() || mCommonAPIService.getVncCore() == null) {
            AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.isInNightMode(): Tmsengine is null. returning default value");
        } else {
            result = mCommonAPIService.getVncCore().getnightMode();
            AcsLog.d(LOG_TAG,
                    "DeviceStatusManagerImpl.isInNightMode(): Exit << return " + result);
        }
        return result;
    }

    public boolean isMicrophoneOn() {
        AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.isMicrophoneOn(): Enter");
        boolean result = false;
        if (!mCommonAPIService.isTmsEngineStarted() || mCommonAPIService.getVncCore() == null) {
            AcsLog.d(LOG_TAG,
                    "DeviceStatusManagerImpl.isMicrophoneOn(): Tmsengine is null. returning default value");
        } else {
            result = mCommonAPIService.getVncCore().getMicStatus();
            AcsLog.d(LOG_TAG,
                    "DeviceStatusManagerImpl.isMicrophoneOn(): Exit << return " + result);
        }
        return result;
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.killListener() : Enter");
        // After kill the list drops all callbacks and ignores later register calls.
        mClientListenerList.kill();
    }

    public synchronized void notifyAudioInForegroundStatusChanged(boolean status) {
        // beginBroadcast snapshots the current listeners; the snapshot is walked by index and must
        // be closed with finishBroadcast, even when the count is 0.
        int length = mClientListenerList.beginBroadcast();
        AcsLog.d(LOG_TAG,
                "DeviceStatusManagerImpl.notifyAudioInForegroundStatusChanged():length " + length);
        for (int i = 0; i < length; i++) {
            try {
                T callback = mClientListenerList.getBroadcastItem(i);
                // Only version-2 listeners receive this event; other listeners are skipped.
                if (callback instanceof IDeviceStatusListener_2) {
                    ((IDeviceStatusListener_2)callback).onAudioInForegroundStatusChanged(status);
                }
            } catch (RemoteException e) {
                // A failed call to one listener is printed and the loop continues with the
                // remaining listeners.
                e.printStackTrace();
            }
        }
        mClientListenerList.finishBroadcast();
    }

    public synchronized void notifyDriveModeChange(boolean state) {
        int length = mClientListenerList.beginBroadcast();
        AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.notifyDriveModeChange():length " + length);
        for (int i = 0; i < length; i++) {
            try {
                T callback = mClientListenerList.getBroadcastItem(i);
                // The version-2 check runs first, so a callback matching it does not also receive
                // the older onDriveModeChange.
                if (callback instanceof IDeviceStatusListener_2) {
                    ((IDeviceStatusListener_2)callback).onDriveModeChanged(state);
                } else if (callback instanceof IDeviceStatusListener) {
                    ((IDeviceStatusListener)callback).onDriveModeChange(state);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mClientListenerList.finishBroadcast();
    }

    public synchronized void notifyMicrohphoneStatusChanged(boolean isOn) {
        int length = mClientListenerList.beginBroadcast();
        AcsLog.d(LOG_TAG,
                "DeviceStatusManagerImpl.notifyMicrohphoneStatusChanged():length " + length);
        for (int i = 0; i < length; i++) {
            try {
                T callback = mClientListenerList.getBroadcastItem(i);
                // Microphone changes reach only callbacks that implement IDeviceStatusListener; a
                // version-2 listener receives them only if it implements that interface too.
                if (callback instanceof IDeviceStatusListener) {
                    ((IDeviceStatusListener)callback).onMicrophoneStatusChanged(isOn);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        mClientListenerList.finishBroadcast();
    }

    public synchronized void notifyNightModeChanged(boolean state) {
        int length = mClientListenerList.beginBroadcast();
        AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.notifyNightModeChanged():length" + length);
        for (int i = 0; i < length; i++) {
            try {
                T callback = mClientListenerList.getBroadcastItem(i);
                if (callback instanceof IDeviceStatusListener_2) {
                    ((IDeviceStatusListener_2)callback).onNightModeChanged(state);
                } else if (callback instanceof IDeviceStatusListener) {
                    ((IDeviceStatusListener)callback).onNightModeChanged(state);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mClientListenerList.finishBroadcast();
    }

    public void registerCallBack(String packageName, T callBack) {
        AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.registerCallBack(): Enter");
        // A null listener or package is dropped silently, so every stored entry carries a non-null
        // package cookie for onCallbackDied and unregister.
        if (callBack != null && packageName != null) {
            mClientListenerList.register(callBack, packageName);
        }
        AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.registerCallBack(): Exit");
    }

    public boolean setMicrophoneOpen(boolean open, boolean muted) {
        AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.setMicrophoneOpen(): Enter mic:" + open
                + " voice:" + muted);

        boolean result = false;

        // RTP client support is checked before engine state, and without it the method returns
        // false at once.
        if (!mCommonAPIService.isSupportRTPClient()) {
            AcsLog.d(LOG_TAG,
                    "DeviceStatusManagerImpl.setMicrophoneOpen(): device does not support RTPClient! return false");
            return false;
        }
        if (!mCommonAPIService.isTmsEngineStarted() || mCommonAPIService.getVncCore() == null) {
            AcsLog.d(LOG_TAG,
                    "DeviceStatusManagerImpl.setMicrophoneOpen(): Tmsengine is null. returning default value");
        } else {
            AcsLog.d(LOG_TAG,
                    "DeviceStatusManagerImpl.setMicrophoneOpen(): vnc core is present");

            // Miracast sessions route the microphone request through the common API service
            UpnpCurrentSessionSettings upnpCurrentSessionSettings = UpnpCurrentSessionSettings
                    .getUpnpCurrentSessionSettings();
            // In a Miracast session the VNC core is not asked, and the result of enableMicOnClient
            // is returned as is.
            if (upnpCurrentSessionSettings != null && upnpCurrentSessionSettings.IsMiracastSession()) {
                result = mCommonAPIService.getCommonAPIService().enableMicOnClient(open, muted);
                AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.setMicrophoneOpen(): setMicOpen"
                        + " returned " + (result ? 1 : 0));
                return result;
            }
            // Only a return of exactly 1 counts as success; any other value leaves the result
            // false.
            int ret = mCommonAPIService.getVncCore().setMicOpen(open, muted);
            if (1 == ret) {
                AcsLog.d(LOG_TAG,
                        "DeviceStatusManagerImpl.setMicrophoneOpen(): setMicOpen returned true");
                result = true;
            }
            AcsLog.d(LOG_TAG, "DeviceStatusManagerImpl.setMicrophoneOpen(): vnc core is null");
        }
        return result;
    }

    public synchronized void unregister() {
        // The package names to remove come from the service, not from the caller, and a null array
        // removes nothing.
        String[] pkgName = mCommonAPIService.getConsumerAppPackageName();
        AcsLog.d(LOG_TAG,
                "DeviceStatusManagerImpl.UnRegister: pkgName = " + Arrays.toString(pkgName));

        if (pkgName == null) {
            return;
        }
        if (mClientListenerList != null) {

            String pkg;
            // The broadcast is opened only to read items and cookies by index; listCount fixes the
            // snapshot size for every package searched.
            int listCount = mClientListenerList.beginBroadcast();

            for (String element : pkgName) {
                pkg = element;
                // For each package, the first listener whose cookie matches is unregistered and
                // the search moves on, so a package registered twice keeps its other listener.
                // Example: names [A, B] with cookies [A, A, B] remove the first A entry and the B
                // entry.
                for (int index = 0; index < listCount; index++) {
                    if (pkg.equals(mClientListenerList.getBroadcastCookie(index))) {
                        mClientListenerList.unregister(mClientListenerList.getBroadcastItem(index));
                        break;
                    }
                }
            }
            mClientListenerList.finishBroadcast();
        }
    }

}
