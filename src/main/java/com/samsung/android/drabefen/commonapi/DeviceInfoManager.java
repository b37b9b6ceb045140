/*
 * Serves the Common API device-information binder interface, handing queries and listener
 * management to a DeviceInfoManagerImpl. At construction it passes itself to the object from
 * getVncCore(), when there is one. On SERVICE_STARTED it registers an inner listener with the
 * client profile service. That listener fills missing fields of each incoming device-info Bundle
 * with defaults, and only when the implementation reports a change does it store the Bundle and
 * notify listeners. On SERVICE_STOPPED it clears the stored profile, unregisters the listener and
 * sends a null device-info notification. The session-version getters cache their results in fields
 * that the plain value accessors return.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IDeviceInfoListener;
import com.drabefen.android.commonapi.IDeviceInfoManager;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.util.AcsLog;

/**
 * This class provides a possibility to request information about the linked
 * device.
 *
 */

public class DeviceInfoManager extends IDeviceInfoManager.Stub implements
        ITMServerListener, IDeviceInfoMngr {

    public static final String LOG_TAG = "TMSDeviceInfoManager";
    public final DeviceInfoManagerImpl<IDeviceInfoListener> mDeviceInfoMngrImpl;
    /**
     * The same instance is registered and unregistered in handleEvent, so removal matches the
     * earlier registration.
     */
    public ICommonApiCallBack mDeviceInfoChangeListener = null;
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;
    /**
     * These defaults replace a VERSION_MINOR or VERSION_MAJOR of -1 in incoming device data.
     */
    public static final int DEFAULT_MINOR_VERSION = 0;
    public static final int DEFAULT_MAJOR_VERSION = 1;
    /**
     * Stays -1 until getDrabeFenSessionVersionMajor() has been called at least once.
     */
    public int mMajorVersionValue = -1;
    /**
     * This is the minor-version counterpart of mMajorVersionValue; it stays -1 until
     * getDrabeFenSessionVersionMinor() first runs.
     */
    public int mMinorVersionValue = -1;

    public DeviceInfoManager(CommonAPIService.CommonApiSvcManagerUtil commonApiSvcManager) {
        AcsLog.d(LOG_TAG, "Enter Constructor DeviceInfoManager");
        mCommonAPIService = commonApiSvcManager;
        mDeviceInfoMngrImpl = new DeviceInfoManagerImpl<IDeviceInfoListener>(
                commonApiSvcManager);
        mDeviceInfoChangeListener = new DeviceInfoChangeListener();
        // If getVncCore() returns null, no link is made and this manager is never handed to it.
        if (mCommonAPIService.getVncCore() != null) {
            mCommonAPIService.getVncCore().setDeviceManager(this);
        }
        AcsLog.d(LOG_TAG, "Exit Constructor DeviceInfoManager");

    }

    public Bundle getClientLssValues() {
        AcsLog.d(LOG_TAG, "DeviceInfoManager.getClientLssValues()");
        return mDeviceInfoMngrImpl.getClientLssValues();
    }

    /**
     * Returns the value cached by the last getDrabeFenSessionVersionMajor() call, without
     * querying again.
     */
    public int getMajorVersionValue() {
        return mMajorVersionValue;
    }

    /**
     * Returns the cached minor version, or -1 if getDrabeFenSessionVersionMinor() was never
     * called.
     */
    public int getMinorVersionValue() {
        return mMinorVersionValue;
    }

    public Bundle getDrabeFenClientInformation() {
        AcsLog.d(LOG_TAG, "DeviceInfoManager.getDrabeFenClientInformation()");
        return mDeviceInfoMngrImpl.getDrabeFenClientInformation();
    }

    /**
     * This queries the implementation on every call and overwrites the cache, so
     * getMajorVersionValue() afterwards returns this same result.
     */
    public int getDrabeFenSessionVersionMajor() {
        AcsLog.d(LOG_TAG, "DeviceInfoManager.getDrabeFenSessionVersionMajor()");
        mMajorVersionValue = mDeviceInfoMngrImpl.getDrabeFenSessionVersionMajor();
        return mMajorVersionValue;
    }

    public int getDrabeFenSessionVersionMinor() {
        AcsLog.d(LOG_TAG, "DeviceInfoManager.getDrabeFenConnectionVersionMinor()");
        // The minor version is likewise refreshed on each call and stored for
        // getMinorVersionValue().
        mMinorVersionValue = mDeviceInfoMngrImpl.getDrabeFenSessionVersionMinor();
        return mMinorVersionValue;
    }

    public Bundle getServerVirtualKeyboardSupport() {

        AcsLog.d(LOG_TAG, "DeviceInfoManager.getServerVirtualKeyboardSupport()");
        return mDeviceInfoMngrImpl.getServerVirtualKeyboardSupport();
    }

    /**
     * A null event, and any event other than the two below, does nothing.
     */
    public void handleEvent(Event event) {
        if (event != null) {
            if (event == Event.SERVICE_STARTED) {
                AcsLog.d(LOG_TAG, "DeviceInfoManager.handleEvent(): engine is set");
                // get client profile service
                TMClientProfileService tmClientProfileService = mCommonAPIService
                        .getClientProfileService();
                if (tmClientProfileService != null) {
                    tmClientProfileService
                            .registerCommonApiCallback(mDeviceInfoChangeListener);
                }
            } else if (event == Event.SERVICE_STOPPED) {
                AcsLog.d(LOG_TAG, "DeviceInfoManagerImpl.handleEvent(): engine is reset");
                // The stored profile is cleared even when no profile service is available, so
                // stale session data is not kept.
                mDeviceInfoMngrImpl.setClientProfileInfo(null);
                TMClientProfileService tmClientProfileService = mCommonAPIService
                        .getClientProfileService();
                if (tmClientProfileService != null) {
                    tmClientProfileService
                            .unRegisterCommonApiCallback(mDeviceInfoChangeListener);
                    // The null notification is sent only when the profile service is non-null.
                    AcsLog.d(LOG_TAG, "DeviceInfoManager.notifyDeviceInfoChanged() with null value");
                    // Notify Listener
                    notifyDeviceInfoChanged(null);
                }

            }
        }
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "DeviceInfoManager.killListener() : Enter");
        mDeviceInfoMngrImpl.killListener();
    }

    public void notifyDeviceInfoChanged(Bundle deviceData) {
        mDeviceInfoMngrImpl.notifyDeviceInfoChanged(deviceData);
    }

    public void registerCallBack(String callbackVersion,
            IDeviceInfoListener cb) {
        AcsLog.d(LOG_TAG, "DeviceInfoManager.registerCallBack()");
        mDeviceInfoMngrImpl.registerCallBack(callbackVersion, cb);
        AcsLog.d(LOG_TAG, "DeviceInfoManager.registerCallBack() exit");
    }

    public void unregister() {
        mDeviceInfoMngrImpl.unregister();

    }

    private class DeviceInfoChangeListener implements ICommonApiCallBack {

        @Override
        public void onEvent(ResultCode event, Object result) {
            switch (event) {

                case UPDATE_DEVICE_INFO:
                    // The event result is cast to a Bundle. Because this is the same object the
                    // caller passed, the defaults below modify it in place.
                    Bundle deviceData = (Bundle) result;
                    if (deviceData != null) {
                        // Each of the five string keys that is absent or null is set to "Not
                        // Available"; keys that already have values are left unchanged.
                        if (deviceData.getString("CLIENT_MODEL_NAME") == null) {
                            deviceData.putString("CLIENT_MODEL_NAME",
                                    "Not Available");
                        }
                        if (deviceData.getString("CLIENT_MODEL_NUMBER") == null) {
                            deviceData.putString("CLIENT_MODEL_NUMBER",
                                    "Not Available");
                        }
                        if (deviceData.getString("CLIENT_FRIENDLY_NAME") == null) {
                            deviceData.putString("CLIENT_FRIENDLY_NAME",
                                    "Not Available");
                        }
                        if (deviceData.getString("CLIENT_IDENTIFIER") == null) {
                            deviceData.putString("CLIENT_IDENTIFIER",
                                    "Not Available");
                        }
                        if (deviceData.getString("CLIENT_MANUFACTURER") == null) {
                            deviceData.putString("CLIENT_MANUFACTURER",
                                    "Not Available");
                        }
                        // Bundle.getInt returns 0 for an absent key, so only an explicit -1 is
                        // replaced. For example, VERSION_MAJOR -1 becomes 1 and VERSION_MINOR -1
                        // becomes 0, while an absent VERSION_MAJOR still reads as 0.
                        if (deviceData.getInt("VERSION_MAJOR") == -1) {
                            deviceData.putInt("VERSION_MAJOR", DEFAULT_MAJOR_VERSION);
                        }
                        if (deviceData.getInt("VERSION_MINOR") == -1) {
                            deviceData.putInt("VERSION_MINOR", DEFAULT_MINOR_VERSION);
                        }
                        // Check if ClientProfile has changed i.e. got a new
                        // BundleObject
                        if (mDeviceInfoMngrImpl.isClientInfoChanged(deviceData)) {
                            // This is reached only when isClientInfoChanged returns true;
                            // otherwise the update is dropped with nothing stored and no one
                            // notified. The Bundle is stored before listeners are told, so the
                            // stored copy matches what they receive.
                            mDeviceInfoMngrImpl.setClientProfileInfo(deviceData);
                            // The outer instance is named because this is an inner class; the call
                            // goes through the same notify path that handleEvent uses.
                            DeviceInfoManager.this.notifyDeviceInfoChanged(deviceData);
                        }
                    }

                    break;

                default:
                    break;
            }

        }

    }
}
