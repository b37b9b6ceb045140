/*
 * Serves the IDeviceStatusManager_2 binder interface by forwarding each query and notification to
 * one DeviceStatusManagerImpl typed to IDeviceStatusListener_2, with debug logging around most
 * calls. The constructor builds that impl from the service helper it is given. When getVncCore()
 * returns an object, the constructor also hands this instance to it through
 * setDeviceStatusManager. Listener registration, removal and the drive, night and audio
 * notifications all go to the impl, so the impl is the only place here that holds client
 * listeners.
 */
package com.samsung.android.drabefen.commonapi;

import com.drabefen.android.commonapi.IDeviceStatusListener_2;
import com.drabefen.android.commonapi.IDeviceStatusManager_2;
import com.samsung.android.drabefen.util.AcsLog;

public class DeviceStatusManager_2 extends IDeviceStatusManager_2.Stub implements IDeviceStatusMngr {

    public static final String LOG_TAG = "TMSDeviceStatusManager_2";

    /**
     * Read only by the constructor's getVncCore() lookup; the other methods here do not use it.
     */
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    /**
     * Final and set once in the constructor; every delegating method below goes through it.
     */
    public final DeviceStatusManagerImpl<IDeviceStatusListener_2> mDeviceStatusMngrImpl;

    public DeviceStatusManager_2(CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService) {
        AcsLog.d(LOG_TAG, "Enter Constructor DeviceStatusManager_2");
        mDeviceStatusMngrImpl = (new DeviceStatusManagerImpl<IDeviceStatusListener_2>(
                mCommonAPIService));
        // Must come before the check below, which reads the field rather than the parameter; if
        // this moved later, the field would still be null there.
        this.mCommonAPIService = mCommonAPIService;
        // When getVncCore() returns null, no registration happens and construction still
        // completes.
        if (this.mCommonAPIService.getVncCore() != null) {
            this.mCommonAPIService.getVncCore().setDeviceStatusManager(this);
        }
        AcsLog.d(LOG_TAG, "Exit Constructor DeviceStatusManager_2");
    }

    @Override
    public boolean isInDriveMode() {
        AcsLog.d(LOG_TAG, "DeviceStatusManager_2.isInDriveMode(): Enter");
        boolean retval = mDeviceStatusMngrImpl.isInDriveMode();
        AcsLog.d(LOG_TAG, "DeviceStatusManager_2.isInDriveMode(): Exit << return " + retval);
        return retval;
    }

    @Override
    public boolean isInNightMode() {
        AcsLog.d(LOG_TAG, "DeviceStatusManager_2.isInNightMode(): Enter");
        boolean retval = mDeviceStatusMngrImpl.isInNightMode();
        AcsLog.d(LOG_TAG, "DeviceStatusManager_2.isInNightMode(): Exit << return " + retval);
        return retval;
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "DeviceStatusInfoManager_2.killListener() : Enter");
        mDeviceStatusMngrImpl.killListener();
    }

    public void notifyAudioInForegroundStatusChanged(boolean status) {
        AcsLog.d(LOG_TAG, "DeviceStatusManager_2.notifyAudioInForegroundStatusChanged()");
        mDeviceStatusMngrImpl.notifyAudioInForegroundStatusChanged(status);
    }

    @Override
    public void notifyDriveModeChange(boolean status) {
        AcsLog.d(LOG_TAG, "DeviceStatusManager_2.notifyDriveModeChange()");
        mDeviceStatusMngrImpl.notifyDriveModeChange(status);
    }

    @Override
    public void notifyMicrohphoneStatusChanged(boolean status) {
    }

    /**
     * Unlike the other notify methods this one is synchronized, so concurrent night-mode
     * notifications on the same instance reach the impl one at a time.
     */
    @Override
    public synchronized void notifyNightModeChanged(boolean status) {
        AcsLog.d(LOG_TAG, "DeviceStatusManager_2.notifyNightModeChanged()");
        mDeviceStatusMngrImpl.notifyNightModeChanged(status);
    }

    /**
     * Both arguments pass to the impl unchanged; any null handling is the impl's.
     */
    public void registerCallBack(String pkgName, IDeviceStatusListener_2 listener) {
        AcsLog.d(LOG_TAG, "DeviceStatusManager_2.registerCallBack(): Enter");
        mDeviceStatusMngrImpl.registerCallBack(pkgName, listener);
        AcsLog.d(LOG_TAG, "DeviceStatusManager_2.registerCallBack(): Exit");
    }

    public void unregister() {
        AcsLog.d(LOG_TAG, "DeviceStatusInfoManger_2.UnRegister");
        mDeviceStatusMngrImpl.unregister();
    }
}
