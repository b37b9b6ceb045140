/*
 * Builds Bundle snapshots of the client profile with id 0, the server device, UI capabilities and
 * audio latency. When the engine is not started or no profile exists, it returns fixed default
 * values instead. It keeps a RemoteCallbackList of listeners keyed by package-name cookies,
 * broadcasts device-info and UI-info changes to them, and drops listeners whose package the
 * service reports. A baseline Bundle set through setClientProfileInfo is compared against fresh
 * snapshots to tell whether anything differs. The broadcast and unregister methods are
 * synchronized because RemoteCallbackList broadcasts must be paired and cannot nest.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.drabefen.android.commonapi.IDeviceInfoListener;
import com.drabefen.android.commonapi.IDeviceInfoListener_2;
import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.upnpdevice.ClientprofileNode;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.mlupnp.upnp.Device;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * T is the listener binder type held in the list; the notify methods pick the callback by checking
 * at runtime which listener interface each item implements.
 */
public class DeviceInfoManagerImpl<T extends IInterface> {

    public static final String LOG_TAG = "DeviceInfoManagerImpl";

    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService = null;

    /**
     * Each listener is registered with its package name as the cookie, and unregister matches on
     * that cookie.
     */
    public final RemoteCallbackList<T> mClientListenerList;
    /**
     * Used when there is no profile or the profile reports 0 or -1.
     */
    public static final int DEFAULT_MINOR_VERSION = 0;
    public static final int DEFAULT_MAJOR_VERSION = 1;
    public ICommonApiCallBack mDeviceInfoChangeListener = null;
    /**
     * Baseline for both isClientInfoChanged and isUiinfoChanged; while it is null, both report a
     * change.
     */
    public Bundle mClientProfileInfo = null;

    public DeviceInfoManagerImpl(
            CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService) {
        AcsLog.d(LOG_TAG, "Enter Constructor DeviceInfoManagerImpl");
        this.mCommonAPIService = mCommonAPIService;
        mClientListenerList = new RemoteCallbackList<T>();
        AcsLog.d(LOG_TAG, "Exit Constructor DeviceInfoManagerImpl");
    }

    public Bundle getClientLssValues() {
        AcsLog.d(LOG_TAG, "DeviceInfoManagerImpl.getClientLssValues()");
        Bundle deviceInfo = new Bundle();
        // Latency values are read only when the engine is started and a VNC core exists; otherwise
        // both keys are 0.
        if (mCommonAPIService.isTmsEngineStarted() && mCommonAPIService.getVncCore() != null) {
            // The profile can still be null while the engine runs, so each value falls back to 0
            // on its own check.
            ClientprofileNode cp = TMClientProfileService.getClientProfileFromId(0);
            deviceInfo.putInt("AUDIO_LATENCY_LSS_MAX", cp == null ? 0 : cp.mLSSMax);
            deviceInfo.putInt("AUDIO_LATENCY_LSS_AVG", cp == null ? 0 : cp.mLssAvg);
        } else {
            deviceInfo.putInt("AUDIO_LATENCY_LSS_MAX", 0);
            deviceInfo.putInt("AUDIO_LATENCY_LSS_AVG", 0);
        }
        return deviceInfo;
    }

    public Bundle getClientProfileInfo() {
        return mClientProfileInfo;
    }

    public Bundle getDrabeFenClientInformation() {
        AcsLog.d(LOG_TAG, "DeviceInfoManagerImpl.getDrabeFenClientInformation()");
        Bundle clientinfo = null;
        String str = "Not Available";
        // The profile is looked up twice; if the second lookup returns null, the inner check fails
        // and the method returns null at the end rather than defaults.
        if (mCommonAPIService.isTmsEngineStarted() && null != TMClientProfileService.getClientProfileFromId(0)) {
            ClientprofileNode cp = TMClientProfileService.getClientProfileFromId(0);
            if (null != cp) {
                clientinfo = new Bundle();
                // Each null profile field is replaced by "Not Available", so every key holds a
                // non-null string on this path.
                clientinfo.putString("CLIENT_IDENTIFIER", cp.mClientID == null ? str
                        : cp.mClientID);
                clientinfo.putString("CLIENT_FRIENDLY_NAME",
                        cp.mFriendlyName == null ? str : cp.mFriendlyName);
                clientinfo.putString("CLIENT_MANUFACTURER",
                        cp.mManufacturer == null ? str : cp.mManufacturer);
                clientinfo.putString("CLIENT_MODEL_NAME",
                        cp.mModelName == null ? str : cp.mModelName);
                clientinfo.putString("CLIENT_MODEL_NUMBER",
                        cp.mModelNumber == null ? str : cp.mModelNumber);
                return clientinfo;
            }
        } else {
            AcsLog.d(LOG_TAG,
                    "DeviceInfoManagerImpl:TMClientProfileService.getClientProfileFromId(0) is null: returning Default CLient value");
            clientinfo = new Bundle();
            clientinfo.putString("CLIENT_IDENTIFIER", str);
            clientinfo.putString("CLIENT_FRIENDLY_NAME", str);
            clientinfo.putString("CLIENT_MANUFACTURER", str);
            clientinfo.putString("CLIENT_MODEL_NAME", str);
            clientinfo.putString("CLIENT_MODEL_NUMBER", str);
            return clientinfo;
        }
        return clientinfo;
    }

    public Bundle getDrabeFenServerInformation() {
        // Returns null when there is no engine; callers get no defaults here, unlike the client
        // methods.
        TmsEngine tmsmanager = mCommonAPIService.getTmsEngine();
        Device mDevice = null;
        Bundle serverinfo = null;
        if (tmsmanager != null) {
            // The engine is fetched a second time from the service rather than reusing tmsmanager.
            mDevice = mCommonAPIService
                    .getTmsEngine().getmTMSServrDevc();
            String uuidval = null;
            serverinfo = new Bundle();
            // getUUID is not accessible on Device, so it is called through reflection
            Method privateMethod = null;
            // getDeclaredMethod also finds non-public methods declared on Device itself, which is
            // why setAccessible is called before invoking.
            try {
                privateMethod = Device.class.getDeclaredMethod("getUUID",
                        new Class[] {});
            } catch (NoSuchMethodException e1) {
                AcsLog.e(LOG_TAG, "No Such Method Exception:" + e1);
            }
            if (privateMethod != null) {
                privateMethod.setAccessible(true);
                try {
                    uuidval = (String) privateMethod.invoke(mDevice);
                } catch (IllegalAccessException e) {
                    AcsLog.e(LOG_TAG, "IllegalAccess Exception:" + e);
                } catch (IllegalArgumentException e) {
                    AcsLog.e(LOG_TAG, "IllegalArgument Exception:" + e);
                } catch (InvocationTargetException e) {
                    AcsLog.e(LOG_TAG, "InvocationTarget Exception:" + e);
                }
            } else {
                AcsLog.e(LOG_TAG, "privateMethod is Null");
            }
            // If any reflective step fails, uuidval is still null and SERVER_IDENTIFIER is stored
            // as null.
            serverinfo.putString("SERVER_IDENTIFIER", uuidval);
            serverinfo.putString("SERVER_FRIENDLY_NAME",
                    mDevice.getFriendlyName());
            serverinfo.putString("SERVER_MANUFACTURER",
                    mDevice.getManufacture());
            serverinfo.putString("SERVER_MODEL_NAME",
                    mDevice.getModelName());
            serverinfo.putString("SERVER_MODEL_NUMBER",
                    mDevice.getModelNumber());
        }
        return serverinfo;
    }

    public Bundle getServerVirtualKeyboardSupport() {
        AcsLog.d(LOG_TAG, "DeviceInfoManagerImpl.getServerVirtualKeyboardSupport()");
        Bundle valid = new Bundle();
        // On this path the engine's own Bundle is returned as it stands; the four false flags
        // apply only when the engine or VNC core is missing.
        if (mCommonAPIService.isTmsEngineStarted() && mCommonAPIService.getVncCore() != null) {
            return mCommonAPIService.getVncCore().getVirtualKeyboardSupport();
        } else {
            AcsLog.d(LOG_TAG,
                    "DeviceInfoManagerImpl.getServerVirtualKeyboardSupport(): Engine is null . returning default");
            valid.putBoolean("AVAILABLE", false);
            valid.putBoolean("TOUCH_SUPPORT", false);
            valid.putBoolean("KNOB_SUPPORT", false);
            valid.putBoolean("DRIVE_MODE", false);
            return valid;
        }
    }

    public int getDrabeFenSessionVersionMajor() {
        AcsLog.d(LOG_TAG,
                "DeviceInfoManagerImpl.getDrabeFenSessionVersionMajor()");
        // Starts from the default so that the no-profile branch returns 1.
        int version = DEFAULT_MAJOR_VERSION;
        ClientprofileNode cp = TMClientProfileService.getClientProfileFromId(0);
        if (mCommonAPIService.isTmsEngineStarted() && null != cp) {
            version = cp.mDrabeFenVersionMajor;
        } else {
            AcsLog.d(LOG_TAG,
                            "DeviceInfoManagerImpl:TMClientProfileService.getClientProfileFromId(0) is null: returning Default Major version value");
        }
        // 0 and -1 count as unset, so a profile major of 0 gives 1, and a major of 3 gives 3.
        if (version == 0 || version == -1) {
            version = DEFAULT_MAJOR_VERSION;
        }
        return version;
    }

    public int getDrabeFenSessionVersionMinor() {
        AcsLog.d(LOG_TAG,
                "DeviceInfoManagerImpl.getDrabeFenConnectionVersionMinor()");
        int version = DEFAULT_MINOR_VERSION;
        ClientprofileNode cp = TMClientProfileService.getClientProfileFromId(0);
        if (mCommonAPIService.isTmsEngineStarted() && null != cp) {
            version = cp.mDrabeFenVersionMinor;
        } else {
            AcsLog.d(LOG_TAG,
                    "DeviceInfoManagerImpl:TMClientProfileService.getClientProfileFromId(0) is null: returning Default Minor version value");
        }
        // Since the default minor is 0, a profile minor of -1 becomes 0 and any other value passes
        // through.
        if (version == 0 || version == -1) {
            version = DEFAULT_MINOR_VERSION;
        }
        return version;
    }

    public Bundle getDrabeFenUiInformation() {
        Bundle uiinfo = null;
        String str = "";
        int lssval = 0;
        // The defaults here use empty strings rather than "Not Available", and DRIVER_DISTRACTION
        // defaults to true.
        if (!mCommonAPIService.isTmsEngineStarted() || null == TMClientProfileService.getClientProfileFromId(0)) {
            AcsLog.d(LOG_TAG,
                    "DeviceInfoManager_2:TMClientProfileService.getClientProfileFromId(0) is null: returning Default CLient value");
            uiinfo = new Bundle();
                uiinfo.putBoolean("DRIVER_DISTRACTION", true);
                uiinfo.putString("CHARACTER_SET_SUPPORT", str);
                uiinfo.putInt("AUDIO_LATENCY_LSS_MAX", lssval);
                uiinfo.putInt("AUDIO_LATENCY_LSS_AVG", lssval);
                uiinfo.putBoolean(
                        "VOICE_INTERACTION_SUPPORT", false);
                uiinfo.putString("ML_UI_MODE", str);
                uiinfo.putString("ML_UI_CONTROLS", str);
                uiinfo.putString("ML_UI_INDICATORS", str);
                return uiinfo;
        }
        // Second lookup of the same profile; if it is now null, the method returns null.
        ClientprofileNode cp = TMClientProfileService.getClientProfileFromId(0);
        uiinfo = new Bundle();
        if (null != cp) {
            uiinfo.putBoolean("DRIVER_DISTRACTION",
                    cp.mDriveDistractionSupport);
            uiinfo.putString("CHARACTER_SET_SUPPORT",
                    cp.mCharacterSet == null ? str : cp.mCharacterSet);
            uiinfo.putInt("AUDIO_LATENCY_LSS_MAX", cp.mLSSMax);
            uiinfo.putInt("AUDIO_LATENCY_LSS_AVG", cp.mLssAvg);
            uiinfo.putBoolean(
                    "VOICE_INTERACTION_SUPPORT",
                    cp.mIsVoiceInteractionSupport);
            // Legacy takes precedence over classic, so a profile with both flags set reports
            // "legacy", and one with neither reports "immersive".
            uiinfo.putString("ML_UI_MODE",
                    cp.mlegacyModesupport ? "legacy"
                            : cp.mClassicModeSupport ? "classic"
                                    : "immersive");
            // Unlike the other string keys, these two may be stored as null, which is why
            // isUiinfoChanged compares them with equalsIgnoreCaseOrNull.
            uiinfo.putString("ML_UI_CONTROLS", cp.mUiControlInfo);
            uiinfo.putString("ML_UI_INDICATORS", cp.mUiStatusindicator);
            return uiinfo;
        }
        return null;
    }

    /**
     * synchronized so that this method, notifyUiInfoChanged and unregister never run
     * beginBroadcast on this list at the same time; a nested beginBroadcast throws
     * IllegalStateException.
     */
    public synchronized void notifyDeviceInfoChanged(Bundle clientinfo) {
        AcsLog.d(LOG_TAG,"DeviceInfoManagerImpl.notifyDeviceInfoChanged() : Enter");
        if (mClientListenerList != null) {
            int length = mClientListenerList.beginBroadcast();
            AcsLog.d(LOG_TAG,"DeviceInfoManagerImpl.notifyDeviceInfoChanged():length" + length);
            for (int i = 0; i < length; i++) {
                try {
                    T listener = mClientListenerList.getBroadcastItem(i);
                    // IDeviceInfoListener_2 is tested first, so a listener of that type is called
                    // once through it. A listener implementing neither interface is skipped.
                    if (listener instanceof IDeviceInfoListener_2) {
                        IDeviceInfoListener_2 listener_2 = (IDeviceInfoListener_2) listener;
                        listener_2.onDeviceInfoChanged(clientinfo);
                    } else if (listener instanceof IDeviceInfoListener) {
                        IDeviceInfoListener listener_1 = (IDeviceInfoListener) listener;
                        listener_1.onDeviceInfoChanged(clientinfo);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Ends the broadcast so that the next beginBroadcast on this list can start.
            mClientListenerList.finishBroadcast();
        }
        AcsLog.d(LOG_TAG,"DeviceInfoManagerImpl.notifyDeviceInfoChanged() : Exit ");
    }

    public synchronized void notifyUiInfoChanged(Bundle uiinfo) {
        AcsLog.d(LOG_TAG,"DeviceInfoManagerImpl.notifyUiInfoChanged() : Enter");
        if (mClientListenerList != null) {
            int length = mClientListenerList.beginBroadcast();
            AcsLog.d(LOG_TAG,"DeviceInfoManagerImpl.notifyUiInfoChanged():length" + length);
            for (int i = 0; i < length; i++) {
                try {
                    T listener = mClientListenerList.getBroadcastItem(i);
                    // Only IDeviceInfoListener_2 listeners receive UI info; plain
                    // IDeviceInfoListener listeners are passed over.
                    if (listener instanceof IDeviceInfoListener_2) {
                        IDeviceInfoListener_2 listener_2 = (IDeviceInfoListener_2) listener;
                        listener_2.onUiInfoChanged(uiinfo);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mClientListenerList.finishBroadcast();
        }
        AcsLog.d(LOG_TAG,"DeviceInfoManagerImpl.notifyUiInfoChanged() : Exit ");
    }

    public void killListener() {
        AcsLog.d(LOG_TAG,"DeviceInfoManagerImpl.killListener() : Enter");
        // After kill, the list is emptied and later register calls on it fail, so registerCallBack
        // has no effect from then on.
        mClientListenerList.kill();
    }

    public void registerCallBack(String pkgName, T listener) {
        AcsLog.d(LOG_TAG,"DeviceInfoManagerImpl.registerCallBack()");
        // A null listener or package is ignored without logging; the package name becomes the
        // cookie that unregister compares against.
        if (listener != null && pkgName != null) {
            mClientListenerList.register(listener, pkgName);
        }
        AcsLog.d(LOG_TAG,"DeviceInfoManagerImpl.registerCallBack() exit");
    }

    /**
     * clientinfo must be non-null, and its string values must be non-null, because
     * equalsIgnoreCase is called on them. A missing int key reads as 0 on both sides, so its
     * absence counts as equal.
     */
    public boolean isClientInfoChanged(Bundle clientinfo) {
        if(mClientProfileInfo == null){
            return true;
        }
        if(clientinfo.getInt("VERSION_MAJOR") != mClientProfileInfo.getInt("VERSION_MAJOR"))
        {
            return true;
        }
        if(clientinfo.getInt("VERSION_MINOR") != mClientProfileInfo.getInt("VERSION_MINOR"))
        {
            return true;
        }
        // Strings compare case-insensitively, so "ABC" against "abc" is unchanged, while a null
        // baseline value makes equalsIgnoreCase return false and reports a change.
        if(!(clientinfo.getString("CLIENT_IDENTIFIER").equalsIgnoreCase(mClientProfileInfo.getString("CLIENT_IDENTIFIER"))))
        {
            return true;
        }
        if(!(clientinfo.getString("CLIENT_FRIENDLY_NAME").equalsIgnoreCase(mClientProfileInfo.getString("CLIENT_FRIENDLY_NAME"))))
        {
            return true;
        }
        if(!(clientinfo.getString("CLIENT_MANUFACTURER").equalsIgnoreCase(mClientProfileInfo.getString("CLIENT_MANUFACTURER"))))
        {
            return true;
        }
        if(!(clientinfo.getString("CLIENT_MODEL_NAME").equalsIgnoreCase(mClientProfileInfo.getString("CLIENT_MODEL_NAME"))))
        {
            return true;
        }
        if(!(clientinfo.getString("CLIENT_MODEL_NUMBER").equalsIgnoreCase(mClientProfileInfo.getString("CLIENT_MODEL_NUMBER"))))
        {
            return true;
        }
        return false;
    }

    public void setClientProfileInfo(Bundle bundle) {
        // Stores the reference as given; both comparison methods read this same Bundle.
        mClientProfileInfo = bundle;
    }

    /**
     * Has the same rules as isClientInfoChanged, except that ML_UI_CONTROLS and ML_UI_INDICATORS
     * may be null.
     */
    public boolean isUiinfoChanged(Bundle uiinfo) {
        if(mClientProfileInfo == null){
            return true;
        }
        // A missing boolean key reads as false on either side.
        if(uiinfo.getBoolean("DRIVER_DISTRACTION") != mClientProfileInfo.getBoolean("DRIVER_DISTRACTION"))
        {
            return true;
        }
        // CHARACTER_SET_SUPPORT and ML_UI_MODE must be non-null in uiinfo;
        // getDrabeFenUiInformation always supplies them.
        if(!(uiinfo.getString("CHARACTER_SET_SUPPORT").equalsIgnoreCase(mClientProfileInfo.getString("CHARACTER_SET_SUPPORT"))))
        {
            return true;
        }
        if(uiinfo.getInt("AUDIO_LATENCY_LSS_MAX") != mClientProfileInfo.getInt("AUDIO_LATENCY_LSS_MAX"))
        {
            return true;
        }
        if(uiinfo.getInt("AUDIO_LATENCY_LSS_AVG") != mClientProfileInfo.getInt("AUDIO_LATENCY_LSS_AVG"))
        {
            return true;
        }
        if(uiinfo.getBoolean("VOICE_INTERACTION_SUPPORT") != mClientProfileInfo.getBoolean("VOICE_INTERACTION_SUPPORT"))
        {
            return true;
        }
        if(!(uiinfo.getString("ML_UI_MODE").equalsIgnoreCase(mClientProfileInfo.getString("ML_UI_MODE"))))
        {
            return true;
        }
        // Both null counts as equal, while exactly one null counts as a change.
        if(!equalsIgnoreCaseOrNull(uiinfo.getString("ML_UI_INDICATORS"), mClientProfileInfo.getString("ML_UI_INDICATORS")))
        {
            return true;
        }
        if(!equalsIgnoreCaseOrNull(uiinfo.getString("ML_UI_CONTROLS"), mClientProfileInfo.getString("ML_UI_CONTROLS"))) {
            return true;
        }
        return false;
    }

    private static boolean equalsIgnoreCaseOrNull(String a, String b) {
        // For example, null and null give true, "x" and null give false, and "Ab" and "aB" give
        // true.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public synchronized void unregister() {
        // Removes listeners whose package cookie matches any package name the service currently
        // reports as a consumer app.
        String[] pkgName = mCommonAPIService.getConsumerAppPackageName();
        AcsLog.d(LOG_TAG,"DeviceInfoManagerImpl.UnRegister: pkgName = " + Arrays.toString(pkgName));
        // With no package list, nothing is removed and no broadcast is started.
        if (pkgName == null) {
            return;
        }
        int numListeners = 0;
        String strPkgName = "";
        if (mClientListenerList != null) {
            // beginBroadcast takes a snapshot, so calling unregister inside the loop leaves
            // indices valid until finishBroadcast.
            numListeners = mClientListenerList.beginBroadcast();
            for (String m : pkgName) {
                strPkgName = m;
                for (int i = 0; i < numListeners; i++) {
                    // The cast holds because registerCallBack always stores a String cookie.
                    String pName = (String) mClientListenerList.getBroadcastCookie(i);
                    if (strPkgName.equals(pName)) {
                        mClientListenerList.unregister(mClientListenerList.getBroadcastItem(i));
                        // Stops at the first match, so if two listeners share a package name, one
                        // call removes only the first one in snapshot order.
                        break;
                    }
                }
            }
            mClientListenerList.finishBroadcast();
        }
    }
}
