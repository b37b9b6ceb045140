/*
 * Exposes drive mode, night mode and microphone status to bound clients over a Binder interface,
 * forwarding each query, notification and registration to a DeviceStatusManagerImpl that holds the
 * listener list. The constructor also registers this object with the VNC core when one exists,
 * giving the core a way to push status changes back through the notify methods. Queries return the
 * impl's answer unchanged, which is false whenever the engine is not running.
 */
package com.samsung.android.drabefen.commonapi;

import com.drabefen.android.commonapi.IDeviceStatusListener;
import com.drabefen.android.commonapi.IDeviceStatusManager;
import com.samsung.android.drabefen.util.AcsLog;

public class DeviceStatusManager extends IDeviceStatusManager.Stub implements IDeviceStatusMngr {

    public static final String LOG_TAG = "TMSDeviceStatusManager";

    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService = null;
    /**
     * Owns the remote listener list; it is typed to IDeviceStatusListener here, while the impl's
     * broadcasts also recognise IDeviceStatusListener_2 callbacks.
     */
    public final DeviceStatusManagerImpl<IDeviceStatusListener> mDeviceStatusMngrImpl;

    public DeviceStatusManager(CommonAPIService.CommonApiSvcManagerUtil commonApiService) {
        AcsLog.d(LOG_TAG, "Enter Constructor DeviceStatusManager");
        mCommonAPIService = commonApiService;
        mDeviceStatusMngrImpl = new DeviceStatusManagerImpl<IDeviceStatusListener>(commonApiService);
        if (mCommonAPIService.getVncCore() != null) {
            mCommonAPIService.getVncCore().setDeviceStatusManager(this);
        }
        AcsLog.d(LOG_TAG, "Exit Constructor DeviceStatusManager");
    }

    @Override
    public boolean isInDriveMode() {
        AcsLog.d(LOG_TAG, "DeviceStatusManager.isInDriveMode(): Enter");
        boolean result = mDeviceStatusMngrImpl.isInDriveMode();
        AcsLog.d(LOG_TAG, "DeviceStatusManager.isInDriveMode(): Exit << return " + result);
        return result;
    }

    @Override
    public boolean isInNightMode() {
        AcsLog.d(LOG_TAG, "DeviceStatusManager.isInNightMode(): Enter");
        boolean result = mDeviceStatusMngrImpl.isInNightMode();
        AcsLog.d(LOG_TAG, "DeviceStatusManager.isInNightMode(): Exit << return " + result);
        return result;
    }

    @Override
    public boolean isMicrophoneOn() {
        AcsLog.d(LOG_TAG, "DeviceStatusManager.isMicrophoneOn(): Enter");
        boolean result = mDeviceStatusMngrImpl.isMicrophoneOn();
        AcsLog.d(LOG_TAG, "DeviceStatusManager.isMicrophoneOn(): Exit << return " + result);
        return result;
    }

    /**
     * Kills the impl's listener list; afterwards the list drops its callbacks and accepts no new
     * registrations, so this belongs at shutdown.
     */
    public void killListener() {
        AcsLog.d(LOG_TAG, "DeviceStatusInfoManager.killListener() : Enter");
        mDeviceStatusMngrImpl.killListener();
    }

    @Override
    public void notifyDriveModeChange(boolean state) {
        AcsLog.d(LOG_TAG, "DeviceStatusManager.notifyDriveModeChange()");
        mDeviceStatusMngrImpl.notifyDriveModeChange(state);
    }

    @Override
    public void notifyMicrohphoneStatusChanged(boolean isOn) {
        AcsLog.d(LOG_TAG, "DeviceStatusManager.notifyMicrohphoneStatusChanged()");
        mDeviceStatusMngrImpl.notifyMicrohphoneStatusChanged(isOn);
    }

    /**
     * Locks this manager, while the impl method additionally locks the impl, which is what
     * serialises broadcasts across all notify paths.
     */
    @Override
    public synchronized void notifyNightModeChanged(boolean state) {
        AcsLog.d(LOG_TAG, "DeviceStatusManager.notifyNightModeChanged()");
        mDeviceStatusMngrImpl.notifyNightModeChanged(state);
    }

    public void registerCallBack(String packageName,IDeviceStatusListener callBack) {
        AcsLog.d(LOG_TAG, "DeviceStatusManager.registerCallBack(): Enter");
        mDeviceStatusMngrImpl.registerCallBack(packageName,callBack);
        AcsLog.d(LOG_TAG, "DeviceStatusManager.registerCallBack(): Exit");
    }

    /**
     * Returns false when the device lacks RTP client support or the engine is not running; the
     * impl picks between the Miracast and VNC core paths.
     */
    @Override
    public boolean setMicrophoneOpen(boolean open, boolean muted) {
        AcsLog.d(LOG_TAG, "DeviceStatusManager.setMicrophoneOpen(): Enter mic:" + open + " voice:" + muted);
        return mDeviceStatusMngrImpl.setMicrophoneOpen(open, muted);
    }

    @Override
    public void unregister() {
        AcsLog.d(LOG_TAG, "DeviceStatusInfoManger.UnRegister");
        mDeviceStatusMngrImpl.unregister();
    }

}
