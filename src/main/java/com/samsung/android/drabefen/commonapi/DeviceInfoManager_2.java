/*
 * Serves client device and UI information to bound clients over a Binder interface, passing nearly
 * every query and listener operation to a shared DeviceInfoManagerImpl. On SERVICE_STARTED, an
 * inner callback is registered with the client profile service. That callback fills missing device
 * fields with placeholders, compares the result with the stored profile, and stores and broadcasts
 * it only when it changed. SERVICE_STOPPED clears the stored profile and removes the callback;
 * when the profile service is present, it also broadcasts a null device info. The session version
 * getters cache the last fetched major and minor values, which the plain version getters return,
 * and these stay -1 until first fetched.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IDeviceInfoListener_2;
import com.drabefen.android.commonapi.IDeviceInfoManager_2;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.util.AcsLog;

public class DeviceInfoManager_2 extends IDeviceInfoManager_2.Stub implements ITMServerListener, IDeviceInfoMngr {

    /**
     * Substituted when the client reports -1 as its major or minor version.
     */
    public static final int DEFAULT_MAJOR_VERSION = 1;
    public static final int DEFAULT_MINOR_VERSION = 0;

    /**
     * Created once in the constructor, so the same instance is registered on start and
     * unregistered on stop.
     */
    public ICommonApiCallBack mDeviceInfoChangeListener = null;
    public static final String LOG_TAG = "TMSDeviceInfoManager_2";
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService = null;
    public final DeviceInfoManagerImpl<IDeviceInfoListener_2> mDeviceInfoMngrImpl;

    /**
     * Set only by the session version getters; -1 means no fetch has happened yet.
     */
    public int mMajorVersionValue = -1;
    public int mMinorVersionValue = -1;

    /**
     * Receives profile events from the client profile service and forwards only changed
     * information to listeners.
     */
    private class DeviceInfoChangeListener implements ICommonApiCallBack {

        @Override
        public void onEvent(ResultCode aResultCode, Object object) {
            switch (aResultCode) {
                case UPDATE_DEVICE_INFO:
                    // The payload is cast to a Bundle; a null payload is ignored and nothing is
                    // stored or sent.
                    Bundle clientInfo = (Bundle)object;
                    if (clientInfo != null) {
                        // Fill in defaults for client details the client did not report
                        if (clientInfo.getString("CLIENT_MODEL_NAME") == null) {
                            clientInfo.putString("CLIENT_MODEL_NAME",
                                    "Not Available");
                        }
                        if (clientInfo.getString("CLIENT_MODEL_NUMBER") == null) {
                            clientInfo.putString("CLIENT_MODEL_NUMBER",
                                    "Not Available");
                        }
                        if (clientInfo.getString("CLIENT_FRIENDLY_NAME") == null) {
                            clientInfo.putString("CLIENT_FRIENDLY_NAME",
                                    "Not Available");
                        }
                        if (clientInfo.getString("CLIENT_IDENTIFIER") == null) {
                            clientInfo.putString("CLIENT_IDENTIFIER",
                                    "Not Available");
                        }
                        if (clientInfo.getString("CLIENT_MANUFACTURER") == null) {
                            clientInfo.putString("CLIENT_MANUFACTURER",
                                    "Not Available");
                        }
                        // Bundle.getInt returns 0 for an absent key, so only a version explicitly
                        // stored as -1 is replaced by a default.
                        if (clientInfo.getInt("VERSION_MAJOR") == -1) {
                            clientInfo.putInt("VERSION_MAJOR", DEFAULT_MAJOR_VERSION);
                        }
                        if (clientInfo.getInt("VERSION_MINOR") == -1) {
                            clientInfo.putInt("VERSION_MINOR", DEFAULT_MINOR_VERSION);
                        }
                        // Change is judged on the normalised bundle, so the placeholders take part
                        // in the comparison, and the profile is stored before listeners are told.
                        if (mDeviceInfoMngrImpl.isClientInfoChanged(clientInfo)) {
                            mDeviceInfoMngrImpl.setClientProfileInfo(clientInfo);
                            notifyDeviceInfoChanged(clientInfo);
                        }
                    }
                    break;
                case UPDATE_UI_INFO:
                    Bundle uiInfo = (Bundle)object;
                    if (uiInfo != null) {
                        // UI info goes through the same setClientProfileInfo store as device info
                        // but is announced through the UI-info broadcast.
                        if (mDeviceInfoMngrImpl.isUiinfoChanged(uiInfo)) {
                            mDeviceInfoMngrImpl.setClientProfileInfo(uiInfo);
                            notifyUiInfoChanged(uiInfo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getMajorVersionValue() {
        return mMajorVersionValue;
    }

    @Override
    public int getMinorVersionValue() {
        return mMinorVersionValue;
    }

    /**
     * Registers itself with the VNC core only if a core exists at construction time; nothing here
     * retries that registration later.
     */
    public DeviceInfoManager_2(CommonAPIService.CommonApiSvcManagerUtil commonApiService) {
        AcsLog.d(LOG_TAG, "Enter Constructor DeviceInfoManager_2");
        mCommonAPIService = commonApiService;
        mDeviceInfoMngrImpl = new DeviceInfoManagerImpl<IDeviceInfoListener_2>(commonApiService);
        mDeviceInfoChangeListener = new DeviceInfoChangeListener();
        if (mCommonAPIService.getVncCore() != null) {
            mCommonAPIService.getVncCore().setDeviceManager(this);
        }
        AcsLog.d(LOG_TAG, "Exit Constructor DeviceInfoManager_2");
    }

    @Override
    public Bundle getClientLssValues() {
        AcsLog.d(LOG_TAG, "DeviceInfoManager.getClientLssValues()");
        return mDeviceInfoMngrImpl.getClientLssValues();
    }

    @Override
    public Bundle getDrabeFenClientInformation() {
        AcsLog.d(LOG_TAG, "DeviceInfoManager_2.getDrabeFenClientInformation()");
        return mDeviceInfoMngrImpl.getDrabeFenClientInformation();
    }

    @Override
    public Bundle getDrabeFenServerInformation() {
        return mDeviceInfoMngrImpl.getDrabeFenServerInformation();
    }

    @Override
    public int getDrabeFenSessionVersionMajor() {
        AcsLog.d(LOG_TAG, "DeviceInfoManager_2.getDrabeFenSessionVersionMajor()");
        // Each call refreshes the value that getMajorVersionValue later returns.
        mMajorVersionValue = mDeviceInfoMngrImpl.getDrabeFenSessionVersionMajor();
        return mMajorVersionValue;
    }

    @Override
    public int getDrabeFenSessionVersionMinor() {
        AcsLog.d(LOG_TAG, "DeviceInfoManager_2.getDrabeFenConnectionVersionMinor()");
        mMinorVersionValue = mDeviceInfoMngrImpl.getDrabeFenSessionVersionMinor();
        return mMinorVersionValue;
    }

    @Override
    public void handleEvent(Event aEvent) {
        if (aEvent != null) {
            if (aEvent == Event.SERVICE_STARTED) {
                AcsLog.d(LOG_TAG, "DeviceInfoManager.handleEvent(): engine is set");
                // The profile service is looked up at event time, and a null service leaves the
                // callback unregistered.
                TMClientProfileService mClientProfileService = mCommonAPIService
                        .getClientProfileService();
                if (mClientProfileService != null) {
                    mClientProfileService.registerCommonApiCallback(mDeviceInfoChangeListener);
                }

            } else if (aEvent == Event.SERVICE_STOPPED) {
                AcsLog.d(LOG_TAG, "DeviceInfoManagerImpl.handleEvent(): engine is reset");
                // The stored profile is cleared even when the profile service is null; the null
                // broadcast below happens only when the service is present.
                mDeviceInfoMngrImpl.setClientProfileInfo(null);
                TMClientProfileService mClientProfileService = mCommonAPIService
                        .getClientProfileService();
                if (mClientProfileService != null) {
                    mClientProfileService
                            .unRegisterCommonApiCallback(mDeviceInfoChangeListener);
                    AcsLog.d(LOG_TAG, "DeviceInfoManager.notifyDeviceInfoChanged() with null value");
                    notifyDeviceInfoChanged(null);
                }
            }
        }
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "DeviceInfoManager_2.killListener() : Enter");
        mDeviceInfoMngrImpl.killListener();
    }

    @Override
    public void notifyDeviceInfoChanged(Bundle deviceInfo) {
        mDeviceInfoMngrImpl.notifyDeviceInfoChanged(deviceInfo);
    }

    public void notifyUiInfoChanged(Bundle uiinfo) {
        mDeviceInfoMngrImpl.notifyUiInfoChanged(uiinfo);
    }

    public void registerCallBack(String packageName,IDeviceInfoListener_2 callBack) {
        AcsLog.d(LOG_TAG, "DeviceInfoManager_2.registerCallBack()");
        mDeviceInfoMngrImpl.registerCallBack(packageName,callBack);
        AcsLog.d(LOG_TAG, "DeviceInfoManager_2.registerCallBack() exit");
    }

    @Override
    public void unregister() {
        mDeviceInfoMngrImpl.unregister();
    }

    @Override
    public Bundle getDrabeFenUiInformation() {
        return mDeviceInfoMngrImpl.getDrabeFenUiInformation();
    }

}
