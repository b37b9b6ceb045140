package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;
import android.view.Surface;

import com.samsung.android.drabefen.appmanager.TMSAppInfo;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.upnpdevice.UpnpCurrentSessionSettings;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.TmParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @class{public class VncCore } Entry point of Common API from MirrorlLinkSession if VNC is active in
 *                            the current DrabeFen session this class will handle all the response
 *                            of the DrabeFenSession
 */
public class VncCore {

    public static final String CCC         = "CCC";
    public static final String LOG_TAG     = "TMSVncCore";

    /**
     * Bit masks for the framebuffer block reason. For example, BIT_TEN_SET is 1 << 10, which is
     * 0x400.
     */
    public static final int BIT_ZERO_SET   = 0x00000001;
    public static final int BIT_ONE_SET    = 0x00000002;
    public static final int BIT_TWO_SET    = 0x00000004;
    public static final int BIT_THREE_SET  = 0x00000008;
    public static final int BIT_FOUR_SET   = 0x00000010;
    public static final int BIT_FIVE_SET   = 0x00000020;
    public static final int BIT_TEN_SET    = 0x00000400;

    public Surface          mSurface;
    /**
     * Package name mapped to the number of setFbCtxtInfo calls minus one.
     */
    public Map<String, Integer>           mCallbackRegistedAppMap;
    public CommonAPIService.CommonApiSvcManagerUtil mCommonApi;
    public EventConfig                    mEventConfig;
    public boolean                        mUiInForeground;
    public ArrayList<IContextMngr>        mContextManager;
    /**
     * Package name mapped to the isHandleBlock flag from its latest setFbCtxtInfo call.
     */
    public Map<String, Boolean>           mHandleBlockingMap;
    public Bundle                         mFbBlockedRect;
    public int                            mRemoteDisplayConnection;
    public int                            mFbBlockedReason;
    public int                            mFbBlockedAppId;
    /**
     * App id of the most recent block, used to resolve the next unblock. It is 0 after an unblock.
     */
    public int                            mblockedAppid;

    /**
     * Cached values returned in Miracast sessions. They are boxed and must stay non-null.
     */
    public Boolean                        isMicOpen = false;
    public Boolean                        isDriveModeEnabled = false;
    public Boolean                        isNightModeEnabled = false;

    public ArrayList<IConnectionMgr>    mConnectionManager;
    public ArrayList<IDisplayMgr>       mDisplayManager;
    public ArrayList<IEventMappingMgr>  mEventMappingManager;
    public ArrayList<IDeviceInfoMngr>   mDeviceInfoManager;
    public ArrayList<IDeviceStatusMngr> mDeviceStatusManager;
    public DisplayConfig                mDisplayConfig;
    public DisplayConfig                mServerScalingConfig;

    /**
     * All listener lists start empty, and mEventConfig stays null until the first event
     * configuration arrives.
     */
    public VncCore(final CommonAPIService.CommonApiSvcManagerUtil commonApi) {
        AcsLog.d(LOG_TAG, "Enter Constructor");
        mCommonApi = commonApi;
        mDisplayConfig = new DisplayConfig();
        mServerScalingConfig = new DisplayConfig();
        mCallbackRegistedAppMap = new HashMap<String, Integer>();
        mHandleBlockingMap = new HashMap<String, Boolean>();
        mUiInForeground = false;
        mConnectionManager = new ArrayList<IConnectionMgr>();
        mDisplayManager = new ArrayList<IDisplayMgr>();
        mEventMappingManager = new ArrayList<IEventMappingMgr>();
        mDeviceInfoManager = new ArrayList<IDeviceInfoMngr>();
        mContextManager = new ArrayList<IContextMngr>();
        mDeviceStatusManager = new ArrayList<IDeviceStatusMngr>();

        AcsLog.d(LOG_TAG, "Exit Constructor");
    }

    private Bundle fillClientPixelFormatFromString(final String string) {
        Bundle bundle = null;
        TmParams param = new TmParams();
        param.unflatten(string);
        bundle = new Bundle();
        // Maps the native keys to bundle keys one to one. Every call builds a new bundle.
        bundle.putInt("BITS_PER_PIXEL", param.getInt("bitsperpixel"));
        bundle.putInt("BLUE_MAX", param.getInt("bluemax"));
        bundle.putInt("DEPTH", param.getInt("depth"));
        bundle.putInt("GREEN_MAX", param.getInt("greenmax"));
        bundle.putInt("RED_MAX", param.getInt("redmax"));
        return bundle;
    }

    private DisplayConfig fillDisplayConfigFromString(final String string) {
        DisplayConfig displayConfig = new DisplayConfig();
        TmParams param = new TmParams();
        param.unflatten(string);
        int horiRes = param.getInt("horiRes");
        AcsLog.d(LOG_TAG, "fillClientDisplayConfigFromString : horiRes" + horiRes);
        displayConfig.setHoriRes(horiRes);
        int vertRes = param.getInt("vertRes");
        AcsLog.d(LOG_TAG, "fillClientDisplayConfigFromString : vertRes" + vertRes);
        displayConfig.setVertRes(vertRes);
        int width = param.getInt("width");
        AcsLog.d(LOG_TAG, "fillClientDisplayConfigFromString : width" + width);
        displayConfig.setWidth(width);
        int height = param.getInt("height");
        AcsLog.d(LOG_TAG, "fillClientDisplayConfigFromString : height" + height);
        displayConfig.setHeight(height);
        int distance = param.getInt("distance");
        AcsLog.d(LOG_TAG, "fillClientDisplayConfigFromString : distance" + distance);
        displayConfig.setDistance(distance);
        int sHoriRes = param.getInt("sHoriRes");
        AcsLog.d(LOG_TAG, "fillClientDisplayConfigFromString : server Horizontal resolution" + sHoriRes);
        displayConfig.setsHoriRes(sHoriRes);
        int sVertRes = param.getInt("sVertRes");
        AcsLog.d(LOG_TAG, "fillClientDisplayConfigFromString : server vertical resolution" + sVertRes);
        displayConfig.setsVertRes(sVertRes);
        return displayConfig;
    }

    private EventConfig fillEventConfigFromString(final String string) {
        EventConfig eventConfig = new EventConfig();
        TmParams param = new TmParams();
        param.unflatten(string);
        String keyboardLanguage = param.get("kblangcode");
        AcsLog.d(LOG_TAG, "fillEventConfigFromString : keyboardLanguage " + keyboardLanguage);
        eventConfig.setKeyboardLanguage(keyboardLanguage);
        String keyboardCountry = param.get("kbcountrycode");
        AcsLog.d(LOG_TAG, "fillEventConfigFromString : keyboardCountry" + keyboardCountry);
        eventConfig.setKeyboardCountry(keyboardCountry);
        String uiLanguage = param.get("uilangcode");
        AcsLog.d(LOG_TAG, "fillEventConfigFromString : uiLanguage" + uiLanguage);
        eventConfig.setUILanguage(uiLanguage);
        String uiCountry = param.get("uicountrycode");
        AcsLog.d(LOG_TAG, "fillEventConfigFromString : uiCountry" + uiCountry);
        eventConfig.setUICountry(uiCountry);
        int knobSupport = param.getInt("knobsupport");
        AcsLog.d(LOG_TAG, "fillEventConfigFromInt : KnobSupport" + knobSupport);
        eventConfig.setKnobSupport(knobSupport);
        int dKeySupport = param.getInt("devicekeysupport");
        AcsLog.d(LOG_TAG, "fillEventConfigFromInt : DeviceKeySupport" + dKeySupport);
        eventConfig.setDeviceKeySupport(dKeySupport);
        int mmKeySupport = param.getInt("multimediakeysupport");
        AcsLog.d(LOG_TAG, "fillEventConfigFromInt : MultimediaKeySupport" + mmKeySupport);
        eventConfig.setMmKeySupport(mmKeySupport);
        int functionKeySupport = param.getInt("functionKeySupport");
        AcsLog.d(LOG_TAG, "fillEventConfigFromInt : FunctionKeySupport " + functionKeySupport);
        eventConfig.setFuncKeySupport(functionKeySupport);


        int ituKey = param.getInt("itukeysupport");
        AcsLog.d(LOG_TAG, "fillEventConfigFromInt : ITUKeySupport " + ituKey);
        // Only positive values enable ITU keys. Zero and negative values disable them.
        if (ituKey > 0) {
            eventConfig.setItuKeySupport(true);
        } else {
            eventConfig.setItuKeySupport(false);
        }

        int touchesSupport = param.getInt("toucheventsupport");
        AcsLog.d(LOG_TAG, "fillEventConfigFromInt : touchSupport " + touchesSupport);
        eventConfig.setTouchSupport(touchesSupport);

        int pressureMask = param.getInt("pressuremask");
        AcsLog.d(LOG_TAG, "fillEventConfigFromInt : pressureMask " + pressureMask);
        eventConfig.setPressureMask(pressureMask);

        return eventConfig;
    }

    private List<Bundle> fillEventMappingFromString(final String string) {
        AcsLog.d(LOG_TAG, "fillEventMappingFromString () : Enter");
        List<Bundle> eventsList = new ArrayList<Bundle>();
        // A null or empty string gives an empty list, not null.
        if (string != null && string.length() > 0) {
            AcsLog.d(LOG_TAG, "Event String =" + string);
            // Expected form is "remote=local" pairs joined by ';'. For example, "5=7;6=8" gives
            // two bundles: REMOTE_EVENT 5 with LOCAL_EVENT 7, and REMOTE_EVENT 6 with LOCAL_EVENT
            // 8. String.split drops a trailing empty entry.
            String[] eventParam = string.split(";");

            for (int i = 0; i < eventParam.length; i++) {
                Bundle bundle = getBundle();

                String[] eventTypes = eventParam[i].split("=");

                AcsLog.d(LOG_TAG, "remote event  " + eventTypes[0] + "  local  " + eventTypes[1]);
                // A pair without '=' throws ArrayIndexOutOfBoundsException, and a non-numeric part
                // throws NumberFormatException. Neither is caught here.
                int localEvent = Integer.parseInt(eventTypes[1]);
                int remoteEvent = Integer.parseInt(eventTypes[0]);
                AcsLog.d(LOG_TAG, "After Conversion local event" + localEvent + "remote" + remoteEvent);

                bundle.putInt("LOCAL_EVENT", localEvent);
                bundle.putInt("REMOTE_EVENT", remoteEvent);

                eventsList.add(bundle);
            }
        }
        AcsLog.d(LOG_TAG, "Final list size =" + eventsList.size());
        return eventsList;
    }

    private void fillFbBlockInfoFromString(final String fbBlockInfo) {
        TmParams param = new TmParams();
        param.unflatten(fbBlockInfo);
        int top = param.getInt("top");
        AcsLog.d(LOG_TAG, "fillFbBlockInfoFromString : top" + top);
        int bottom = param.getInt("bottom");
        AcsLog.d(LOG_TAG, "fillFbBlockInfoFromString : bottom" + bottom);
        int left = param.getInt("left");
        AcsLog.d(LOG_TAG, "fillFbBlockInfoFromString : left" + left);
        int right = param.getInt("right");
        AcsLog.d(LOG_TAG, "fillFbBlockInfoFromString : right" + right);

        // Kept in fields rather than returned, because setNativeFbBlockInfo reads them after this
        // call.
        mFbBlockedReason = param.getInt("reason");
        AcsLog.d(LOG_TAG, "fillFbBlockInfoFromString : FbBlockedReason" + mFbBlockedReason);

        mFbBlockedAppId = param.getInt("appId");
        AcsLog.d(LOG_TAG, "fillFbBlockInfoFromString : FbBlockedAppId" + mFbBlockedAppId);
        // WIDTH is right - left, and the rectangle starts at bottom with HEIGHT as top - bottom.
        // For example, left 10, right 110, bottom 20 and top 70 give X 10, WIDTH 100, Y 20 and
        // HEIGHT 50.
        mFbBlockedRect = new Bundle();
        mFbBlockedRect.putInt("X", left);
        mFbBlockedRect.putInt("WIDTH", right - left);
        mFbBlockedRect.putInt("Y", bottom);
        mFbBlockedRect.putInt("HEIGHT", top - bottom);
    }

    private Bundle fillMLVersion(final String versionInfo) {
        Bundle bundle = null;
        TmParams param = new TmParams();
        param.unflatten(versionInfo);
        // The value of key "majorversion" ends in VERSION_MAJOR and "minorversion" in
        // VERSION_MINOR, whatever the local names say.
        int minor = param.getInt("majorversion");
        AcsLog.d(LOG_TAG, "fillMLVersion : majorversion" + minor);
        int major = param.getInt("minorversion");
        AcsLog.d(LOG_TAG, "fillMLVersion : minorversion" + major);

        bundle = new Bundle();
        AcsLog.d(LOG_TAG, "inseting Minor and Major Values into a bundle");
        bundle.putInt("VERSION_MAJOR", minor);
        bundle.putInt("VERSION_MINOR", major);
        AcsLog.d(LOG_TAG, "Bundle Created and returning to cbMLVersion() method");
        return bundle;
    }

    private DisplayConfig fillServerScalingConfigFromString(final String string) {
        DisplayConfig displayConfig = new DisplayConfig();
        TmParams param = new TmParams();
        param.unflatten(string);
        int horiRes = param.getInt("horizontal");
        AcsLog.d(LOG_TAG, "fillServerScalingConfigFromString : horiRes" + horiRes);
        displayConfig.setHoriRes(horiRes);
        int vertRes = param.getInt("vertical");
        AcsLog.d(LOG_TAG, "fillServerScalingConfigFromString : vertRes" + vertRes);
        displayConfig.setVertRes(vertRes);
        return displayConfig;
    }

    private Bundle fillVKInfoFromString(final String string) {
        boolean kbAvailability = false;
        boolean vkTouchSupport = false;
        boolean vkKnobSupport = false;
        boolean vkDriveMode = false;
        Bundle virtualKeyboardDetails = null;
        TmParams param = new TmParams();
        param.unflatten(string);
        // Any non-zero value, negative ones included, counts as true. The keys are read exactly as
        // spelled here.
        int available = param.getInt("isVkbAvail");
        if (0 != available) {
            kbAvailability = true;
        }
        AcsLog.d(LOG_TAG, "fillVKInfoFromString : vkAvailability" + kbAvailability);
        int touchSupport = param.getInt("isVkbTocuh");
        if (0 != touchSupport) {
            vkTouchSupport = true;
        }
        AcsLog.d(LOG_TAG, "fillVKInfoFromString : vkTouchSupport" + vkTouchSupport);
        int knobSupport = param.getInt("isVkbKnob");
        if (0 != knobSupport) {
            vkKnobSupport = true;
        }
        AcsLog.d(LOG_TAG, "fillVKInfoFromString : vkKnobSupport" + vkKnobSupport);
        int driveMode = param.getInt("isVkbDrive");
        if (0 != driveMode) {
            vkDriveMode = true;
        }
        AcsLog.d(LOG_TAG, "fillVKInfoFromString : vkDriveMode" + vkDriveMode);
        virtualKeyboardDetails = new Bundle();
        virtualKeyboardDetails.putBoolean("AVAILABLE", kbAvailability);
        virtualKeyboardDetails.putBoolean("TOUCH_SUPPORT", vkTouchSupport);
        virtualKeyboardDetails.putBoolean("KNOB_SUPPORT", vkKnobSupport);
        virtualKeyboardDetails.putBoolean("DRIVE_MODE", vkDriveMode);
        return virtualKeyboardDetails;
    }

    private Bundle getBundle() {
        return new Bundle();
    }

    /**
     * All thirteen fields are compared, including the app, pixel and padding fields that
     * fillDisplayConfigFromString never sets. With a null current configuration, any input counts
     * as changed.
     */
    private boolean isDisplayConfigChanged(final DisplayConfig displayConfig) {
        if (mDisplayConfig == null) {
            return true;
        }
        if (mDisplayConfig.getDistance() != displayConfig.getDistance()) {
            return true;
        }
        if (mDisplayConfig.getHeight() != displayConfig.getHeight()) {
            return true;
        }
        if (mDisplayConfig.getHoriRes() != displayConfig.getHoriRes()) {
            return true;
        }
        if (mDisplayConfig.getVertRes() != displayConfig.getVertRes()) {
            return true;
        }
        if (mDisplayConfig.getWidth() != displayConfig.getWidth()) {
            return true;
        }
        if (mDisplayConfig.getsHoriRes() != displayConfig.getsHoriRes()) {
            return true;
        }
        if (mDisplayConfig.getsVertRes() != displayConfig.getsVertRes()) {
            return true;
        }
        if (mDisplayConfig.getAppHoriRes() != displayConfig.getAppHoriRes()) {
            return true;
        }
        if (mDisplayConfig.getAppPixels() != displayConfig.getAppPixels()) {
            return true;
        }
        if (mDisplayConfig.getAppVertRes() != displayConfig.getAppVertRes()) {
            return true;
        }
        if (mDisplayConfig.getsPadCols() != displayConfig.getsPadCols()) {
            return true;
        }
        if (mDisplayConfig.getsPadRows() != displayConfig.getsPadRows()) {
            return true;
        }
        return false;
    }

    /**
     * The field is an int and starts at 0, not -1. Before any value is stored, a first reported 0
     * therefore counts as unchanged.
     */
    private boolean isRemoteDisplayConnectionChanged(final int connection) {
        AcsLog.d(LOG_TAG, "isRemoteDisplayConnectionChanged() -- Enter");
        // -1 counts as unknown, so any value, even -1 itself, is reported as a change.
        if (mRemoteDisplayConnection != -1) {
            if (mRemoteDisplayConnection == connection) {
                AcsLog.d(LOG_TAG, "isRemoteDisplayConnectionChanged() : Returning False");
                return false;
            }
            AcsLog
                    .d(LOG_TAG,
                            "isRemoteDisplayConnectionChanged() : mRemoteDisplayConnection value != received callback value");
        } else {
            AcsLog.d(LOG_TAG, "isRemoteDisplayConnectionChanged().mRemoteDisplayConnection value is -1");

        }
        return true;
    }

    /**
     * @functionName{public boolean cbMLVersion()} Notifies the device info managers when the
     *                              DrabeFen version reported by VNC differs from theirs.
     * @param versionInfo
     *            information with containing majorMinor Version
     * @return always false.
     */
    public boolean cbMLVersion(final String versionInfo) {
        AcsLog.d(LOG_TAG, "cbMLVersion() Enter");
        if (versionInfo == null) {
            AcsLog.e(LOG_TAG, "cbMLVersion() String is null");
            return false;
        }
        AcsLog.d(LOG_TAG, "Calling fillMLVersion () to create a bundle");

        Bundle bundle = fillMLVersion(versionInfo);
        AcsLog.d(LOG_TAG, "Bundle Created and received from fillMLVersion() method");
        if (null != mDeviceInfoManager) {
            for (IDeviceInfoMngr deviceInfoImpl : mDeviceInfoManager) {

                // Each manager is notified when its major or its minor value differs from the
                // reported one. Managers that already match are skipped.
                if (bundle.getInt("VERSION_MAJOR") != deviceInfoImpl.getMajorVersionValue()
                        || bundle.getInt("VERSION_MINOR") != deviceInfoImpl.getMinorVersionValue()) {
                    AcsLog.d(LOG_TAG, "Now getting ML version Call Back from VNC ");
                    deviceInfoImpl.notifyDeviceInfoChanged(bundle);
                }
            }
        }

        AcsLog.d(LOG_TAG, "cbMLVersion() Exit");
        return false;
    }

    /**
     * @functionName{public void clearPackageFromMap()} Method to clear the 3rd party Application's
     *                                       Package Name, when the Application is Died.
     * @param pckgName
     *            Package Name of the Application.
     */
    public void clearPackageFromMap(final String pckgName) {
        AcsLog.d(LOG_TAG, "vncCore().clearPackageFromMap() : Enter");
        // A null name removes nothing.
        if (pckgName == null) {
            AcsLog.d(LOG_TAG, "VncCore().clearPackageFromMap() : Died 3rd party Application's Package Name "
                    + "is Not present in MAP");
        } else {

            AcsLog.d(LOG_TAG, "VncCore().clearPackageFromMap() : Died 3rd party Application's Package Name "
                    + "is present in MAP"
                    + ". Hence, Removing from the MAP");

            // Only the call counter is removed. The entry in mHandleBlockingMap for the same
            // package stays.
            mCallbackRegistedAppMap.remove(pckgName);
            AcsLog.d(LOG_TAG, "VncCore().clearPackageFromMap() : Exit");
        }
    }
    /**
     * @functionName{public Bundle getClientPixelFormat()} Returns information about the display
     *                                         pixel format on the client
     * @return Bundle which contains different fields depending on the the drabefen session
     *         establish The return value maybe null in case of session is not established
     */
    public Bundle getClientPixelFormat() {
        AcsLog.d(LOG_TAG, "getClientPixelFormat() Enter");
        String string = mCommonApi.getCommonAPIService().native_ca_getClientPixelFormat();
        if (string == null) {
            AcsLog.d(LOG_TAG, "getClientPixelFormat() return Null");
            return null;
        }
        return fillClientPixelFormatFromString(string);
    }

    /**
     * @functionName{public DisplayConfig getDisplayConfig()} Returns the current configuration of
     *                                            the drabefen display
     * @return DisplayConfig which contains the current configuration of the drabefen display
     *         The return value maybe null in case of session is not established
     */
    public DisplayConfig getDisplayConfig() {
        AcsLog.d(LOG_TAG, "getClientDisplayConfig() ");
        String string = mCommonApi.getCommonAPIService().native_ca_getClientDisplayInfo();
        if (string == null) {
            AcsLog.d(LOG_TAG, "getClientDisplayConfig() return Null");
            return null;
        }
        // This replaces the stored configuration. A later setNativeClientDisplayConfig with the
        // same values is then not notified.
        mDisplayConfig = fillDisplayConfigFromString(string);
        return mDisplayConfig;
    }

    /**
     * @functionName{public Surface getDisplaySurface()} Returns the surface where VNC will draw
     * @return Surface on which vnc will draw the content
     *         Null as return value means that API is called before setDisplaySurface
     */
    public Surface getDisplaySurface() {
        return mSurface;
    }

    /**
     * @functionName{public Bundle getEventConfig()} Returns the current configuration of inputs
     *                                   supported by the client. These inputs include keyboard,
     *                                   touch, multimedia, buttons and others.
     *
     * @return Bundle with the client event configuration read from native.
     *         The returned value is null when native provides no configuration.
     */
    public Bundle getEventConfig() {
        AcsLog.d(LOG_TAG, "getEventConfig() Enter");
        final Bundle bundle = new Bundle();

        String string = mCommonApi.getCommonAPIService().native_ca_getEventConfig();
        if (string == null) {
            AcsLog.d(LOG_TAG, "getEventConfig() return Null");
            return null;
        }
        AcsLog.d(LOG_TAG, "String Got in eventconfig is : " + string);
        mEventConfig = fillEventConfigFromString(string);

        bundle.putString("KEYBOARD_LANGUAGE", mEventConfig.getKeyboardLanguage());
        bundle.putString("KEYBOARD_COUNTRY", mEventConfig.getKeyboardCountry());
        bundle.putString("UI_LANGUAGE", mEventConfig.getUILanguage());
        bundle.putString("UI_COUNTRY", mEventConfig.getUICountry());
        bundle.putInt("KNOB_KEY_SUPPORT", mEventConfig.getKnobSupport());
        bundle.putInt("DEVICE_KEY_SUPPORT", mEventConfig.getDeviceKeySupport());
        bundle.putInt("FUNC_KEY_SUPPORT", mEventConfig.getFuncKeySupport());
        bundle.putBoolean("ITU_KEY_SUPPORT", mEventConfig.getItuKeySupport());
        bundle.putInt("DEVICE_KEY_SUPPORT", mEventConfig.getDeviceKeySupport());
        bundle.putInt("MULTIMEDIA_KEY_SUPPORT", mEventConfig.getMmKeySupport());
        bundle.putInt("TOUCH_SUPPORT", mEventConfig.getTouchSupport());
        bundle.putInt("PRESSURE_MASK", mEventConfig.getPressureMask());
        AcsLog.d(LOG_TAG, "getEventConfig() Exit");
        return bundle;
    }

    /**
     * @functionName{public List<Bundle> getEventMapping()} Returns the list of key mappings in the
     *                                           EventMapping table.
     * @return List of EventMapping consisting of RemoteEvent values and LocalEvent values Returns
     *         null in case of session is not established
     */
    public List<Bundle> getEventMapping() {
        AcsLog.d(LOG_TAG, "getEventMapping() Enter");
        String string = mCommonApi.getCommonAPIService().native_ca_getEventMapping();
        if (string == null) {
            AcsLog.d(LOG_TAG, "getEventMapping() return Null");
            return null;
        }
        List<Bundle> eventMapping = fillEventMappingFromString(string);
        AcsLog.d(LOG_TAG, "getEventMapping() Exit");
        return eventMapping;
    }

    /**
     * @functionName{public boolean getKeyEventListSupport()} Returns the value of global flag
     *                                                        which indicates if the client is capable
     *                                                        to receive the Key-ACK messages
     * @return global flag
     */
    public boolean getKeyEventListSupport() {
        AcsLog.d(LOG_TAG, "getKeyEventListSupport() Enter");
        // Only a native result of exactly 1 counts as support. Any other value gives false.
        boolean keyEventSupport = mCommonApi.getCommonAPIService().native_ca_getKeyEventListSupport()
                    == 1 ? true : false;
        AcsLog.d(LOG_TAG, "getKeyEventListSupport() Exit " + keyEventSupport);
        return keyEventSupport;
    }

    /**
     * @functionName{public boolean getMicStatus()} Returns the current configuration of the
     *                              MicStatus
     * @return boolean flag to represent if the microphone options is open
     */
    public boolean getMicStatus() {
        UpnpCurrentSessionSettings currentSettings = UpnpCurrentSessionSettings
                .getUpnpCurrentSessionSettings();
        // In a Miracast session the cached value set by setNativeMicOpen is returned. Otherwise
        // native is asked, and only 1 counts as open.
        if (currentSettings != null && currentSettings.IsMiracastSession()) {
            return isMicOpen;
        }
        return mCommonApi.getCommonAPIService().native_ca_getMicStatus() == 1 ? true : false;
    }

    /**
     * @functionName{public boolean getOrientationSwitchSupport()} Returns the current orientation
     *                                                switch support
     * @return boolean flag to represent if the orientation switch is supported
     */
    public boolean getOrientationSwitchSupport() {
        AcsLog.d(LOG_TAG, "getOrientationSwitchSupport() Enter");
        // Only a native result of exactly 1 counts as support. Any other value gives false.
        boolean orientationFlag = mCommonApi.getCommonAPIService().native_ca_getOrientationSwitchSupport()
                    == 1 ? true : false;
        AcsLog.d(LOG_TAG, "getOrientationSwitchSupport() Exit " + orientationFlag);
        return orientationFlag;
    }

    /**
     * @functionName{public int getRemoteDisplayConnection()} Returns the screen where the
     *                                             drabefen session is displaying
     * @return one of one of the supported value of REMOTEDISPLAY_MAIN, REMOTEDISPLAY_EXTERNAL or
     *         REMOTEDISPLAY_UNDEFINED
     */
    public int getRemoteDisplayConnection() {
        AcsLog.d(LOG_TAG, "getRemoteDisplayConnection() Enter");
        UpnpCurrentSessionSettings currentSettings = UpnpCurrentSessionSettings
                .getUpnpCurrentSessionSettings();
        // In a Miracast session the last stored value is returned as is. Otherwise the native
        // value is fetched and also cached.
        if(currentSettings != null && currentSettings.IsMiracastSession()){
            // Miracast session: keep the last known value
        }else{
        mRemoteDisplayConnection = mCommonApi.getCommonAPIService().native_ca_getRemoteDisplayConnection();
        }
        AcsLog.d(LOG_TAG, "getRemoteDisplayConnection() Exit " + mRemoteDisplayConnection);
        return mRemoteDisplayConnection;
    }

    /**
     * @functionName{public DisplayConfig getServerScalingConfig()} Returns the current scaling
     *                                                   configuration of the drabefen display
     * @return DisplayConfig which contains the current scaling configuration of the drabefen
     *         display return value might be null is session is not established.
     */
    public DisplayConfig getServerScalingConfig() {
        AcsLog.d(LOG_TAG, "getServerScalingConfig() Enter");
        String string = mCommonApi.getCommonAPIService().native_ca_getServerScalingConfig();
        if (string == null) {
            AcsLog.d(LOG_TAG, "getClientDisplayConfig() return Null");
            return null;
        }
        // This replaces the stored scaling configuration with the native one.
        mServerScalingConfig = fillServerScalingConfigFromString(string);
        AcsLog.d(LOG_TAG, "getServerScalingConfig() Exit");
        return mServerScalingConfig;
    }

    /**
     *
     * @functionName{public boolean getUiForegroundStatus()} Returns the Status of the Application whether UI is
     *                                             in Foreground / Not.
     * @return boolean - True / False
     */
    public boolean getUiForegroundStatus() {
        mCommonApi.getTmsAppManager();
        mCommonApi.getCommonAPIService().getTmsEngine();

        // True after a handled framebuffer block and false after an unblock, as set by
        // setNativeFbBlockInfo.
        return mUiInForeground;
    }

    /**
     * @functionName{public Bundle getVirtualKeyboardSupport()} Returns virtual keyboard details of
     *                                                 of client
     * @return Returns a bundle with virtual keyboard details; all flags are false when native
     *         provides no information.
     */
    public Bundle getVirtualKeyboardSupport() {
        AcsLog.d(LOG_TAG, "VncCore().getVirtualKeyboardSupport() Enter");
        String string = mCommonApi.getCommonAPIService().native_ca_getServerVKBSupport();
        // Without native data a bundle with all four flags false is returned, never null.
        if (string == null) {
            AcsLog.d(LOG_TAG, "VncCore().getVirtualKeyboardSupport(): Received string from native is null");
            Bundle virtualKeyboardDetails = null;
            virtualKeyboardDetails = new Bundle();
            virtualKeyboardDetails.putBoolean("AVAILABLE", false);
            virtualKeyboardDetails.putBoolean("TOUCH_SUPPORT", false);
            virtualKeyboardDetails.putBoolean("KNOB_SUPPORT", false);
            virtualKeyboardDetails.putBoolean("DRIVE_MODE", false);
            return virtualKeyboardDetails;
        }
        AcsLog.d(LOG_TAG, "VncCore().getVirtualKeyboardSupport() Received string from native is: " + string);

        Bundle virtualKeyboardDetails = fillVKInfoFromString(string);
        AcsLog.d(LOG_TAG, "VncCore().getVirtualKeyboardSupport() Exit");
        return virtualKeyboardDetails;
    }

    /**
     * @functionName{public boolean getdriveMode()} Returns the current configuration of the
     *                              DriveMode
     * @return boolean flag to represent if drive mode is enabled.
     */
    public boolean getdriveMode() {
        UpnpCurrentSessionSettings currentSettings = UpnpCurrentSessionSettings
                .getUpnpCurrentSessionSettings();
        // In a Miracast session the cached value from setNativeDriveMode is returned. Otherwise
        // only a native 1 means enabled.
        if(currentSettings != null && currentSettings.IsMiracastSession()){
            if (isDriveModeEnabled == true) {
                return true;
            } else {
                return false;
            }
        } else{
            return mCommonApi.getCommonAPIService().native_ca_getDriveMode() == 1 ? true : false;
        }
    }

    /**
     * @functionName{public boolean getnightMode()} Returns the current configuration of the
     *                              NightMode
     * @return boolean flag to represent if the night mode is running.
     */
    public boolean getnightMode() {
        UpnpCurrentSessionSettings currentSettings = UpnpCurrentSessionSettings
                .getUpnpCurrentSessionSettings();
        // In a Miracast session the cached value from setNativeNightMode is returned. Otherwise
        // only a native 1 means enabled.
        if(currentSettings != null && currentSettings.IsMiracastSession()){
            if (isNightModeEnabled == true) {
                return true;
            } else {
                return false;
            }
        } else{
            return mCommonApi.getCommonAPIService().native_ca_getNightMode() == 1 ? true : false;
        }
    }

    /**
     * @functionName{public boolean resetCtxtInfo()} Used to enable the client to reassess current
     *                                    context information, as this information may have changed
     *                                    and the client may not be able to detect the changes.
     * @param fbChanged
     *            value has changed in ContextInfo
     * @param vncAudioChanged
     *            value has changed in ContextInfo
     * @param pckgName
     *            represent the Application's Package Name
     * @return boolean value for success/failure of this API call. Returns false if the app manager
     *         or the app info is not available.
     */
    public boolean resetCtxtInfo(final boolean fbChanged, final boolean vncAudioChanged, final String pckgName) {
        AcsLog.d(LOG_TAG, "resetCtxtInfo() Enter");
        TMSAppManager appMgr = mCommonApi.getTmsAppManager();
        // A missing app manager or an unknown package returns false without calling native.
        if (appMgr != null) {
            TMSAppInfo appInfo = appMgr.getAppInfoFromAppName(pckgName);
            if (appInfo != null) {

                int appId = appInfo.mAppId;
                // The flags go to native as 1 or 0. Success means the native call returned exactly
                // 1.
                boolean isSuccess = mCommonApi.getCommonAPIService().native_ca_resetCtxtInfo(fbChanged ? 1 : 0, vncAudioChanged ? 1 : 0,
                        appId) == 1 ? true : false;
                AcsLog.d(LOG_TAG, "resetCtxtInfo() Exit " + isSuccess);
                return isSuccess;
            } else {
                AcsLog.e(LOG_TAG, "resetCtxtInfo : appInfo is null");
                return false;
            }
        } else {
            AcsLog.e(LOG_TAG, "resetCtxtInfo : AppManager is null");
            return false;
        }
    }

    /**
     * @functionName{public void setConnectionManager()} Used to Set the Interface of Connection Module to VNCCore
     *                              through which callback of Remote Display Connection
     *                              can be notified.
     * @param connectionMgr
     *            - Name of the interface of Connection Module
     *
     */
    public void setConnectionManager(final IConnectionMgr connectionMgr) {
        // No duplicate check is made, so a manager added twice is notified twice. A null entry is
        // stored and fails at the next notification.
        mConnectionManager.add(connectionMgr);
    }

    /**
     * @functionName{public void setContextManager()} Used to Set the Interface of Context Module to VNCCore
     *                              through which callback of Bloking / Unblocking of
     *                              Framebuffer can be notified along with UI Foreground
     *                              information.
     *
     * @param contextManager
     *            Name of the interface of Context Manager.
     *
     */
    public void setContextManager(final IContextMngr contextManager) {
        // No duplicate check is made, so a manager added twice is notified twice. A null entry is
        // stored and fails at the next notification.
        mContextManager.add(contextManager);
    }

    /**
     * @functionName{public void setDeviceManager()} Used to Set the Interface of Device Information Module to VNCCore
     *                              through which callback of DrabeFen Version
     *                              information can be notified.
     * @param devMgr
     *            Name of the interface of Device Information Manager
     *
     */
    public void setDeviceManager(final IDeviceInfoMngr devMgr) {
        // No duplicate check is made, so a manager added twice is notified twice. A null entry is
        // stored and fails at the next notification.
        mDeviceInfoManager.add(devMgr);
    }

    /**
     * @functionName{public void setDeviceStatusManager()} Used to Set the Interface of DeviceStatusManager to
     *                                      VNCCore through which callback of Device
     *                                      Status information can be notified.
     * @param deviceStatusMgr
     *            Name of the interface of Device Status Manager
     *
     */
    public void setDeviceStatusManager(final IDeviceStatusMngr deviceStatusMgr) {
        // No duplicate check is made, so a manager added twice is notified twice. A null entry is
        // stored and fails at the next notification.
        mDeviceStatusManager.add(deviceStatusMgr);
    }

    /**
     * @functionName{public void setDisplayManager()} Used to Set the Interface of DisplaysManager to
     *                                VNCCore through which callback of Display
     *                                Configuration can be notified.
     * @param displayManager
     *            Name of the interface of Display Manager
     *
     */
    public void setDisplayManager(final IDisplayMgr displayManager) {
        // No duplicate check is made, so a manager added twice is notified twice. A null entry is
        // stored and fails at the next notification.
        mDisplayManager.add(displayManager);
    }

    /**
     * @functionName{public void setDisplaySurface()} API to set the surface where VNC should draw
     *                                    its content
     *
     * @param uiSurface
     *            Name of the surface which contains display surface
     */
    public void setDisplaySurface(final Surface uiSurface) {
        mSurface = uiSurface;
    }

    /**
     * @functionName{public void setEventMappingManager()} Used to Set the Interface of Event Manager to
     *                                      VNCCore through which callback of Event
     *                                      Configuration can be notified.
     * @param eventMngr
     *            Name of the Interface of Event Manager.
     *
     */
    public void setEventMappingManager(final IEventMappingMgr eventMngr) {
        // No duplicate check is made, so a manager added twice is notified twice. A null entry is
        // stored and fails at the next notification.
        mEventMappingManager.add(eventMngr);
    }

    /**
     * @functionName{public boolean setFbCtxtInfo()} Allows to specify information of one node in
     *                                    the UIAutomation tree at a time
     *
     * @param fbNodeInf
     *            specifying the modifid node in the UIAutomation tree
     * @param pckgName
     *            represent the Application's Package Name
     * @param isHandleBlock
     *            which is True if ML client is able to handle Block Framebuffer update events
     *            based on the instructions from server.
     * @return boolean value for success/failure of this API call. Returns false if the app manager,
     *         the app info or a node rect is missing, or in a Miracast session.
     */
    public boolean setFbCtxtInfo(final List<Bundle> fbNodeInf, final String pckgName, final boolean isHandleBlock) {
        AcsLog.d(LOG_TAG, "VncCore.setFbCtxtInfo() : Enter");
        TMSAppManager appMgr = mCommonApi.getTmsAppManager();
        if (appMgr != null) {
            TMSAppInfo appInfo = appMgr.getAppInfoFromAppName(pckgName);
            if (appInfo != null) {

                // Per-package call counter. The first call stores 0 and each later call adds one,
                // so the third call for a package leaves 2.
                if (!mCallbackRegistedAppMap.containsKey(appInfo.mPackageName)) {
                    AcsLog.d(LOG_TAG, "VncCore.setFBCtxtInfo : Inserting a new Package Info to the MAP"
                            + appInfo.mPackageName);

                    mCallbackRegistedAppMap.put(appInfo.mPackageName, 0);

                } else {

                    AcsLog.d(LOG_TAG, "VncCore.setFBCtxtInfo : Incrementing the Value for the Package Received "
                            + "Blocking");
                    int blockedvalue = mCallbackRegistedAppMap.get(appInfo.mPackageName);
                    mCallbackRegistedAppMap.put(appInfo.mPackageName, ++blockedvalue);
                    AcsLog.d(LOG_TAG, "VncCore.setFBCtxtInfo : Values of the existing package in the MAP"
                            + appInfo.mPackageName + "Values :" + blockedvalue);
                }
                int reaminingItems = fbNodeInf.size();
                AcsLog.d(LOG_TAG, "VncCore.setFbCtxtInfo : getting list size: " + reaminingItems);

                // Only the flag from the latest call is kept. setNativeFbBlockInfo reads it when a
                // block with bit 0 or 1 arrives.
                mHandleBlockingMap.put(appInfo.mPackageName, isHandleBlock);

                AcsLog.d(LOG_TAG, "VncCore().seFBCtxtInfo().Adding HBlocking to Map :" + isHandleBlock);
                // One TmParams object is reused for all nodes. Every key is set again on each
                // pass, so no value carries over from the previous node.
                TmParams param = new TmParams();

                int isSuccess = 0;
                AcsLog.d(LOG_TAG, "VncCore.setFbCtxtInfo : passing bundle by bundle to Native using loop");
                UpnpCurrentSessionSettings currentSettings = UpnpCurrentSessionSettings
                        .getUpnpCurrentSessionSettings();

                // In a Miracast session nothing is sent to native and the method returns false.
                // The counter and handle-blocking map above are still updated.
                if (currentSettings != null && currentSettings.IsMiracastSession()) {
                    AcsLog.d(LOG_TAG, "set vnc context info to UIBC");
                    isSuccess = 0;
                } else {
                    // An empty list sends nothing and returns false. A node without "RECT" returns
                    // false at once, after the earlier nodes were already sent.
                    for (final Bundle bundle : fbNodeInf) {
                        Bundle rectBundle = bundle.getBundle("RECT");
                        if (rectBundle == null) {
                            AcsLog.d(LOG_TAG, "VncCore.setFbCtxtInfo : Recieved rect bundle as null");
                            return false;
                        }
                        // X, Y, WIDTH and HEIGHT are sent as they are under left, top, right and
                        // bottom. No conversion is done.
                        int left = rectBundle.getInt("X");
                        int top = rectBundle.getInt("Y");
                        int right = rectBundle.getInt("WIDTH");
                        int bottom = rectBundle.getInt("HEIGHT");

                        // The categories are read as int, widened to long and cast back to int
                        // when set, so no value changes.
                        long applicationCategory = bundle.getInt("APPLICATION_CATEGORY");
                        long contentCategory = bundle.getInt("CONTENT_CATEGORY");
                        AcsLog.d(LOG_TAG, "setFbCtxtInfo() appCategory "
                                + applicationCategory
                                + " contentCategory "
                                + contentCategory);

                        AcsLog.d(LOG_TAG, "setFbCtxtInfo() bottom "
                                + bottom
                                + " left "
                                + left
                                + " right "
                                + right
                                + " top " + top);

                        param.set("appCategory", (int) applicationCategory);
                        param.set("contentCategory", (int) contentCategory);
                        param.set("appId", appInfo.mAppId);
                        param.set("appTrustLvl", appInfo.mTrustLevel);
                        param.set("cntntTrustLvl", appInfo.mDisplayInfoTustLevel);
                        param.set("rulesInfo", 0);
                        param.set("bottom", bottom);
                        param.set("left", left);
                        param.set("right", right);
                        param.set("top", top);
                        int handle = isHandleBlock ? 1 : 0;
                        param.set("handleBlocking", handle);

                        // Counts down to 0 on the last node. For a list of three nodes, the values
                        // sent are 2, 1 and 0.
                        reaminingItems--;
                        param.set("items_remaining", reaminingItems);

                        AcsLog.d(LOG_TAG, "VncCore.setFbCtxtInfo : getting list size: " + reaminingItems);
                        isSuccess = mCommonApi.getCommonAPIService().native_ca_setFbCtxtInfo(param.flatten());
                    }
                }
                AcsLog.d(LOG_TAG, "VncCore.setFbCtxtInfo() : Exit " + (isSuccess == 0 ? false : true));
                // Only the result of the last native call decides the return value. A failure on
                // an earlier node is not reported.
                return isSuccess == 0 ? false : true;

            } else {
                AcsLog.d(LOG_TAG, "VncCore.setFbCtxtInfo : appInfo is null");
                return false;
            }
        } else {
            AcsLog.d(LOG_TAG, "VncCore.setFbCtxtInfo : AppManager is null");
            return false;
        }
    }

    /**
     * @functionName{public boolean setFbOrientationSupported()} Allows to set the Fb orientation
     *
     * @param fbOrientation
     *            - Fb orientation
     * @return always true.
     */
    public boolean setFbOrientationSupported(final int fbOrientation) {
        AcsLog.d(LOG_TAG, "setFbOrientationSupported() Enter");
        mCommonApi.getCommonAPIService().native_ca_setFbOrientationSupported(fbOrientation);
        AcsLog.d(LOG_TAG, "setFbOrientationSupported() Exit");
        return true;
    }

    /**
     * @functionName{public boolean setFbStatus()} Allows client to update its status on blocked
     *                                    framebuffer update. Not implemented.
     *
     * @param status
     *            Value update by client of isHandleBlocking
     *
     * @return always false.
     */
    public boolean setFbStatus(final boolean status) {
        AcsLog.d(LOG_TAG, "setFbStatus() Enter");
        AcsLog.d(LOG_TAG, "setFbStatus() Exit");
        return false;
    }

    /**
     * @functionName{public boolean setKeyEventList()} Allows to send the mapping of two different
     *                                     Keyboard Input Event Groups to the VNC server list of
     *                                     key mappings
     * @param keyCodes
     *            Key codes
     * @return always false.
     */
    public boolean setKeyEventList(final long[] keyCodes) {
        AcsLog.d(LOG_TAG, "setKeyEventList() Enter");
        mCommonApi.getCommonAPIService().native_ca_setKeyEventList(keyCodes);
        AcsLog.d(LOG_TAG, "setKeyEventList() Exit");
        // Returns false whether or not native accepted the list.
        return false;

    }

    /**
     * @functionName{public int setMicOpen()} Allows to change the Status of the Microphone
     *
     * @param isMicOpen
     *            flag for open mic or not
     *
     * @param flag
     *            bool flag
     *
     * @return int result of the native call.
     */
    public int setMicOpen(final boolean isMicOpen, final boolean flag) {
        // The native result is returned unchanged.
        return mCommonApi.getCommonAPIService().native_ca_enableMicOnClient(isMicOpen ? 1 : 0,
                flag ? 1 : 0);
    }

    /**
     * @functionName{void setNativeClientDisplayConfig()} Allows to set client diaplay config
     *                                             information
     *
     * @param displayConfig
     *            displayConfig
     */
    public void setNativeClientDisplayConfig(final String displayConfig) {
        AcsLog.d(LOG_TAG, "setNativeClientDisplayConfig() Enter");
        // This local shadows the field of the same name, which is reached through
        // this.mDisplayConfig.
        DisplayConfig mDisplayConfig = null;

        if (displayConfig != null) {
            mDisplayConfig = fillDisplayConfigFromString(displayConfig);
        }
        // Only a configuration that differs in some compared field is notified and stored. A null
        // string does neither.
        if (mDisplayConfig != null && isDisplayConfigChanged(mDisplayConfig)) {
            if (null != mDisplayManager) {
                // Managers are notified before the field is replaced. A manager that reads the
                // public field during the callback sees the previous configuration.
                for (IDisplayMgr displayMngImpl : mDisplayManager) {
                    displayMngImpl.notifyDisplayConfigurationChanged(mDisplayConfig);
                }
            }
            this.mDisplayConfig = mDisplayConfig;
        }
        AcsLog.d(LOG_TAG, "setNativeClientDisplayConfig() Exit");
    }

    /**
     * @functionName{void setNativeClientPixelFormat()} Allows to set client pixel format
     *
     * @param clientPixelFormat
     *            clientPixelFormat
     */
    public void setNativeClientPixelFormat(final String clientPixelFormat) {
        AcsLog.d(LOG_TAG, "setNativeClientPixelFormat() Enter");
        Bundle mClientPixelFormatBundle = null;

        if (clientPixelFormat != null) {
            mClientPixelFormatBundle = fillClientPixelFormatFromString(clientPixelFormat);
        }
        // Every non-null format is passed on to all display managers. No change check is made.
        if (mClientPixelFormatBundle != null) {
            for (IDisplayMgr displayMngImpl : mDisplayManager) {
                displayMngImpl.notifyPixelFormatChanged(mClientPixelFormatBundle);
            }
        }

        AcsLog.d(LOG_TAG, "setNativeClientPixelFormat() Exit");
    }

    /**
     * @functionName{void setNativeDriveMode()} Allows to set Drive Mode
     *
     * @param driveMode
     *            driveMode
     */

    public void setNativeDriveMode(final boolean driveMode) {
        AcsLog.d(LOG_TAG, "setNativeDriveMode() Enter" + driveMode);

        // Comparing the Boolean field with a boolean unboxes it, so these fields must never be set
        // to null.
        if (isDriveModeEnabled != driveMode) {

            // Managers are notified before the field is updated. In a Miracast session, a manager
            // that calls getdriveMode during the callback still gets the old value.
            if (null != mDeviceStatusManager) {
                for (IDeviceStatusMngr deviceInfoImpl : mDeviceStatusManager) {
                    deviceInfoImpl.notifyDriveModeChange(driveMode);
                }
            }
            isDriveModeEnabled = driveMode;
        }
        AcsLog.d(LOG_TAG, "setNativeDriveMode() Exit");
    }

    /**
     * @functionName{void setNativeEventMapping()} Allows the client to set the textual and semantic
     *                                      description information about the key mape
     *
     * @param eventMapping
     *            eventMapping
     */
    public void setNativeEventMapping(final String eventMapping) {
        AcsLog.d(LOG_TAG, "setNativetEventConfig() Enter");

        int remoteValue;
        int localvalue;
        TmParams cfgParams = new TmParams();
        cfgParams.unflatten(eventMapping);
        remoteValue = cfgParams.getInt("remoteevent");
        localvalue = cfgParams.getInt("localevent");

        Bundle eventmappingbundle = new Bundle();
        eventmappingbundle.putInt("REMOTE_EVENT", remoteValue);
        eventmappingbundle.putInt("LOCAL_EVENT", localvalue);

        // One remote/local pair per call. It is notified every time, without comparing to an
        // earlier mapping.
        for (IEventMappingMgr eventMappingMngrImpl : mEventMappingManager) {
            eventMappingMngrImpl.notifyEventMappingChanged(eventmappingbundle);
        }
        AcsLog.d(LOG_TAG, "setNativetEventConfig() Exit");
    }

    /**
     * @functionName{public boolean setNativeFbBlockInfo()} Notifies the client if framebuffer
     *                                          blocking info
     * @param fbBlockInfo
     *            framebb blocking
     * @return true if a framebuffer unblock was notified, false otherwise
     */
    public boolean setNativeFbBlockInfo(final String fbBlockInfo) {
        AcsLog.d(LOG_TAG, "setNativeFbBlockInfo() Enter");
        int blockCount = -1;

        if (fbBlockInfo == null) {
            AcsLog.e(LOG_TAG, "setNativeFbBlockInfo() config is null");
            return false;
        }

        TMSAppManager appManager = mCommonApi.getTmsAppManager();
        if (appManager != null) {
            // Fills mFbBlockedReason, mFbBlockedAppId and mFbBlockedRect as a side effect.
            // Everything below reads those fields, so this call must come first.
            fillFbBlockInfoFromString(fbBlockInfo);

            // A reason of -1 marks an unblock. The message's own appId is not used here. The app
            // is looked up from mblockedAppid, which the last block stored, so an unblock only
            // resolves if a block for a known app came first.
            if (mFbBlockedReason == -1) {
                AcsLog.d(LOG_TAG,
                        "Calling ContextManager().notifyOnFramebufferUnBlocked() " + "App with App id " + "as :"
                                + mblockedAppid);
                TMSAppInfo appInfo = appManager.getAppInfoFromAppId(mblockedAppid);
                if (appInfo != null && appInfo.mPackageName != null) {

                    if (null != mContextManager) {
                        for (IContextMngr contextMngImpl : mContextManager) {
                            contextMngImpl.notifyOnFramebufferUnBlocked(appInfo.mPackageName);
                            contextMngImpl.notifyOnUiInForeground();
                        }
                    }
                    // After an unblock the foreground flag is cleared and mblockedAppid goes back
                    // to 0. A second unblock in a row therefore looks up app id 0.
                    mUiInForeground = false;
                    mblockedAppid = 0;
                    return true;
                } else {
                    AcsLog.d(LOG_TAG, "setNativeFbUnBlockInfo() App : " + "Received Appinfo is null");
                    return false;
                }
            } else {
                // Stored before the app lookup, so a later unblock targets this app even if the
                // lookup below fails.
                mblockedAppid = mFbBlockedAppId;
                TMSAppInfo appInfo = appManager.getAppInfoFromAppId(mblockedAppid);
                if (appInfo != null) {
                    AcsLog.d(LOG_TAG, "setNativeFbBlockInfo() App " + appInfo.mPackageName + " "
                            + mFbBlockedReason);
                    if (null != mContextManager) {
                        for (IContextMngr contextMngImpl : mContextManager) {
                            contextMngImpl.notifyFramebufferBlocked(mFbBlockedReason, mFbBlockedRect,
                                    appInfo.mPackageName);
                        }
                    }
                    mUiInForeground = true;

                    // Bits 2, 3, 4, 5 and 10 are tested before bits 0 and 1, so they take
                    // precedence. For example, reason 0x05 has bits 0 and 2 set and takes this
                    // first branch. It never reaches the handle-blocking or certification checks
                    // below.
                    if (((mFbBlockedReason & BIT_TWO_SET) == BIT_TWO_SET)
                            || (mFbBlockedReason & BIT_THREE_SET) == BIT_THREE_SET
                            || (mFbBlockedReason & BIT_FOUR_SET) == BIT_FOUR_SET
                            || (mFbBlockedReason & BIT_FIVE_SET) == BIT_FIVE_SET
                            || (mFbBlockedReason & BIT_TEN_SET) == BIT_TEN_SET) {
                        AcsLog.d(LOG_TAG,
                                " VncCore() : Received Reason value from Client for FB "
                                        + "Blocking is :"
                                        + mFbBlockedReason + "Hence Blocking FBUpdate ");
                        appManager.vncFrameBufferBlocked(mFbBlockedAppId);

                    } else if (((mFbBlockedReason & BIT_ZERO_SET) == BIT_ZERO_SET)
                            || (mFbBlockedReason & BIT_ONE_SET) == BIT_ONE_SET) {
                        AcsLog.d(LOG_TAG,
                                " VncCore() : Received Reason value from Client for FB "
                                        + "Blocking is:"
                                        + mFbBlockedReason);

                        // blockCount stays -1 when the package never went through setFbCtxtInfo.
                        // With -1, neither of the count branches below applies.
                        if (mCallbackRegistedAppMap.containsKey(appInfo.mPackageName)) {
                            blockCount = mCallbackRegistedAppMap.get(appInfo.mPackageName);
                            AcsLog.d(LOG_TAG,
                                    " VncCore() : Received Reason value from Client for FB "
                                            + "Blocking may be 0 or 1 bit. Blocked count is:"
                                            + blockCount);
                        }

                        // Packages with no setFbCtxtInfo call have no entry here and count as not
                        // handling blocking. The framebuffer is then blocked through the app
                        // manager.
                        boolean isHandleBlocking = false;
                        if (mHandleBlockingMap.containsKey(appInfo.mPackageName)) {

                            isHandleBlocking = mHandleBlockingMap.get(appInfo.mPackageName);

                            AcsLog.d(LOG_TAG,
                                    " VncCore() : Received isHandleBlock value  for FB Blocking is:"
                                            + isHandleBlocking);
                        }
                        if (isHandleBlocking == false) {
                            AcsLog.d(LOG_TAG, "VncCore() : Handleblock is false. Hence, Terminating the APP:"
                                    + mFbBlockedReason);
                            appManager.vncFrameBufferBlocked(mFbBlockedAppId);
                        }

                        // A count of 0 means setFbCtxtInfo ran exactly once for this package,
                        // because the first call stores 0. This case only logs and leaves the app
                        // running.
                        if ((blockCount == 0) && (isHandleBlocking == true)) {
                            AcsLog.d(LOG_TAG, "VncCore() : BlockCount = 0 & HandleBlocking =True:");
                            AcsLog.d(LOG_TAG,
                                    "AudioConnMngr() :  App id CCC Certified. "
                                            + "Hence, Notifying Callback to the APP:"
                                            + mFbBlockedReason);
                            AcsLog.d(LOG_TAG, "setNativeFBBlockInfo : " + "for pckgName" + appInfo.mPackageName);
                        } else if ((blockCount > 0) && (isHandleBlocking == true)) {
                            AcsLog.d(LOG_TAG, "VncCore() : BlockCount > 0 & HandleBlocking =True:");
                            int isCertified = 0;
                            if (appInfo.mAppCertInfo != null
                                    && appInfo.mAppCertInfo.mAppCertificateEntityInfo != null) {
                                List<TMSAppInfo.AppCertEntityInfo> componentEntityList =
                                        appInfo.mAppCertInfo.mAppCertificateEntityInfo;
                                // The loop does not break. Any matching entry in the list sets the
                                // flag.
                                for (TMSAppInfo.AppCertEntityInfo componentEntityInfo : componentEntityList) {
                                    if (CCC.equals(componentEntityInfo.mEntityName)) {
                                        isCertified = 1;
                                    }
                                }
                            }
                            if (isCertified == 0) {
                                AcsLog.d(LOG_TAG, "VncCore() : App id Not CCC Certified. Hence, Terminating "
                                        + "the APP:" + mFbBlockedReason);
                                appManager.stopApp(appInfo.mAppId);

                            } else {
                                AcsLog.d(LOG_TAG,
                                        "VncCore() :  App id CCC Certified. Hence, Notifying Callback to the APP:"
                                                + mFbBlockedReason);
                                AcsLog.d(LOG_TAG, "setNativeFBBlockInfo : " + "for pckgName" + appInfo.mPackageName);
                            }
                        }
                    } else {
                        AcsLog.d(LOG_TAG,
                                " VncCore() : Updating the Test Application to handle the FB blocking");
                    }
                } else {
                    AcsLog.e(LOG_TAG, "setNativeFbBlockInfo : appInfo is null");
                    return false;
                }
            }
        } else {
            AcsLog.e(LOG_TAG, "setNativeFbBlockInfo : AppManager is null");
            return false;
        }
        AcsLog.d(LOG_TAG, "setNativeFbBlockInfo() Exit");
        // Every path that handles a block ends here, so only a resolved unblock returns true.
        return false;

    }

    /**
     * @functionName{void setNativeMicOpen()} Allows the client get the mic status
     *
     * @param micOpen
     *            micOpen
     */
    public void setNativeMicOpen(final String micOpen) {
        // A null string is ignored and leaves the cached status unchanged.
        if(micOpen != null){
            TmParams cfgParams = new TmParams();
            cfgParams.unflatten(micOpen);
            boolean isMicOpen = mCommonApi.getCommonAPIService().convertEnabledToBoolean(cfgParams.getInt("micstatus"));
            AcsLog.d(LOG_TAG, "setNativeMicOpen() Enter micEnabled:" + isMicOpen);
            if (this.isMicOpen != isMicOpen) {
                // Managers are notified before the field is updated. In a Miracast session, a
                // manager that calls getMicStatus during the callback still gets the old value.
                if (null != mDeviceStatusManager) {
                    for (IDeviceStatusMngr deviceInfoImpl : mDeviceStatusManager) {
                        deviceInfoImpl.notifyMicrohphoneStatusChanged(isMicOpen);
                    }
                }
                this.isMicOpen = isMicOpen;
            }
            AcsLog.d(LOG_TAG, "setNativeMicOpen() Exit");
        }
    }

    /**
     * @functionName{void setNativeNightMode()} Allows to set Night Mode
     *
     * @param nightMode
     *            nightMode
     */

    public void setNativeNightMode(final boolean nightMode) {
        AcsLog.d(LOG_TAG, "setNativeNightMode() Enter" + nightMode);

        if (isNightModeEnabled != nightMode) {

            // Managers are notified before the field is updated. In a Miracast session, a manager
            // that calls getnightMode during the callback still gets the old value.
            if (null != mDeviceStatusManager) {
                for (IDeviceStatusMngr deviceInfoImpl : mDeviceStatusManager) {
                    deviceInfoImpl.notifyNightModeChanged(nightMode);
                }
            }
            isNightModeEnabled = nightMode;
        }
        AcsLog.d(LOG_TAG, "setNativeNightMode() Exit");
    }

    /**
     * @functionName{void setNativeRemoteDisplayConnection()} Updates the remote display connection
     *                                                 and notifies the connection managers
     *
     * @param remoteConnectivity
     *            remoteConnectivity
     */
    public void setNativeRemoteDisplayConnection(final int remoteConnectivity) {
        AcsLog.d(LOG_TAG, "setNativeRemoteDisplayConnection() Enter");

        if (isRemoteDisplayConnectionChanged(remoteConnectivity)) {
            AcsLog
                    .d(LOG_TAG,
                            "setNativeRemoteDisplayConnection() : Sending Display callback notification to Connection Manager");
            // The new value is stored before the managers are notified, so a manager reading it
            // back sees the new connection.
            mRemoteDisplayConnection = remoteConnectivity;
            for (IConnectionMgr connectionImpl : mConnectionManager) {
                connectionImpl.notifyRemoteDisplayConnectionChanged(mRemoteDisplayConnection);
            }
        }

        AcsLog.d(LOG_TAG, "setNativeRemoteDisplayConnection() Exit");
    }

    /**
     * @functionName{void setNativeServerScalingConfig()} Updates the server scaling
     *                                             configuration
     *
     * @param serverScalingConfig
     *            server scaling configuration string
     */
    public void setNativeServerScalingConfig(final String serverScalingConfig) {
        AcsLog.d(LOG_TAG, "setNativeServerScalingConfig() Enter");

        if (serverScalingConfig != null) {
            DisplayConfig mServerScalingConfig = fillServerScalingConfigFromString(serverScalingConfig);
            // The field is set non-null in the constructor, and the fill method never returns
            // null. The new value is therefore stored unless the public field was set to null.
            if (mServerScalingConfig != null && this.mServerScalingConfig != null) {
                this.mServerScalingConfig = mServerScalingConfig;
            }
        }
        AcsLog.d(LOG_TAG, "setNativeServerScalingConfig() Exit");
    }

    /**
     * @functionName{void setNativetEventConfig()} Allows the client get the Event configuration
     *                                      information
     *
     * @param eventConfig
     *            event configuration string
     */
    public void setNativetEventConfig(final String eventConfig) {
        AcsLog.d(LOG_TAG, "setNativetEventConfig() Enter");

        if (eventConfig != null) {
            EventConfig plEventConfig = fillEventConfigFromString(eventConfig);
            // The bundle is built before the comparison, even when no manager ends up being
            // notified.
            Bundle eventConfigBundle = new Bundle();
            eventConfigBundle.putString("KEYBOARD_LANGUAGE", plEventConfig.getKeyboardLanguage());
            eventConfigBundle.putString("KEYBOARD_COUNTRY", plEventConfig.getKeyboardCountry());
            eventConfigBundle.putString("UI_LANGUAGE", plEventConfig.getUILanguage());
            eventConfigBundle.putString("UI_COUNTRY", plEventConfig.getUICountry());
            eventConfigBundle.putInt("KNOB_KEY_SUPPORT", plEventConfig.getKnobSupport());
            eventConfigBundle.putInt("DEVICE_KEY_SUPPORT", plEventConfig.getDeviceKeySupport());
            eventConfigBundle.putInt("FUNC_KEY_SUPPORT", plEventConfig.getFuncKeySupport());
            eventConfigBundle.putBoolean("ITU_KEY_SUPPORT", plEventConfig.getItuKeySupport());
            eventConfigBundle.putInt("DEVICE_KEY_SUPPORT", plEventConfig.getDeviceKeySupport());
            eventConfigBundle.putInt("MULTIMEDIA_KEY_SUPPORT", plEventConfig.getMmKeySupport());
            eventConfigBundle.putInt("TOUCH_SUPPORT", plEventConfig.getTouchSupport());
            eventConfigBundle.putInt("PRESSURE_MASK", plEventConfig.getPressureMask());

            // The first configuration is always notified, because the constructor leaves
            // mEventConfig null. After that, change detection relies on EventConfig.equals.
            if (mEventConfig == null) {
            	mEventConfig = plEventConfig;
                for (IEventMappingMgr eventMappingMngrImpl : mEventMappingManager) {
                    eventMappingMngrImpl.notifyEventConfigurationChanged(eventConfigBundle);
                }
            } else {
                if (!mEventConfig.equals(plEventConfig)) {
                    mEventConfig = plEventConfig;
                    for (IEventMappingMgr eventMappingMngrImpl : mEventMappingManager) {
                        eventMappingMngrImpl.notifyEventConfigurationChanged(eventConfigBundle);
                    }
                }
            }
        }
        AcsLog.d(LOG_TAG, "setNativetEventConfig() Exit");
    }

    /**
     * @functionName{public boolean showVirtualKeyboard()} Showing or hiding the client's virtual
     *                                          keyboard; not supported.
     *
     * @param show
     *            boolean value which decides to hide/ show the virtual keyboard
     * @param packageName
     *            package which should be focused while showing / hiding keyboard
     * @param touch
     *            keyboard support for touch if it is set to true.
     *
     * @return always false.
     */
    public boolean showVirtualKeyboard(final boolean show, final String packageName, final boolean touch) {
        AcsLog.d(LOG_TAG, "showVirtualKeyboard() Enter");
        AcsLog.e(LOG_TAG, " NOT SUPPORTED ");
        AcsLog.d(LOG_TAG, "showVirtualKeyboard() Exit");

        return false;
    }

    /**
     * @functionName{public boolean switchFbOrientation()} Allow the client to switch current estd
     *                                          orientation of the client UI to an
     *                                          orientation different than the current one.
     *
     * @param switchOrientation
     *            true to switch the orientation
     * @return always true.
     */
    public boolean switchFbOrientation(final boolean switchOrientation) {
        AcsLog.d(LOG_TAG, "switchFbOrientation() Enter");
        int orientation = 0;

        // true is sent as 1 and false as 0. The method returns true regardless of the native
        // outcome.
        if (switchOrientation) {
            orientation = 1;
        }
        mCommonApi.getCommonAPIService().native_ca_switchFbOrientation(orientation);
        AcsLog.d(LOG_TAG, "switchFbOrientation() Exit");
        return true;
    }

}
