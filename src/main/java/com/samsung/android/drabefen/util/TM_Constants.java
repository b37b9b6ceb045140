/*
 * Gathers shared constants: request action names, UPnP service type URNs, network interface and
 * type names, notification action names, app icon dimensions, port numbers, service command and
 * event codes, negative error codes, and a nested holder for two app lists. The class is final,
 * and every member except the nested holder is a static final constant, so nothing here holds
 * state. In these files only TMSERVER_APP_NAME is read, by DrabeFenManagerUtil.notifyAcmsService,
 * as the package of its broadcast target.
 */
package com.samsung.android.drabefen.util;

import java.util.ArrayList;

public final class TM_Constants {
    public static final String ACMS_KEYSTORE_NAME = "Acms_Keystore";
    public static final String ACTION_APPLIST_UPDATE = "DRABEFEN_APP_UPDATE";
    public static final String ACTION_GET_APPLICATION_CERTIFICATION_INFO = "GetApplicationCertificateInfo";
    public static final String ACTION_GET_APPLICATION_STATUS = "GetApplicationStatus";
    public static final String ACTION_GET_APPLIST = "GetApplicationList";
    public static final String ACTION_GET_APP_CERTIFICATION_STATUS = "GetAppCertificationStatus";
    public static final String ACTION_GET_CERTIFIED_APPLICATION_LIST = "GetCertifiedApplicationsList";
    public static final String ACTION_GET_CLIENT_PROFILE = "GetClientProfile";
    public static final String ACTION_GET_MAX_NUM_PROFILES = "GetMaxNumProfiles";
    public static final String ACTION_GET_NOTIFICATION = "GetNotification";
    public static final String ACTION_GET_SUPPORTED_APP = "GetSupportedApplications";
    public static final String ACTION_INVOKE_NOTI = "InvokeNotiAction";
    public static final String ACTION_LAUNCH_APPLCATION = "LaunchApplication";
    public static final String ACTION_SET_ALLOWED_APP = "SetAllowedApplications";
    public static final String ACTION_SET_ALLOWED_APPLICATIONS_LIST = "SetAllowedApplicationsList";
    public static final String ACTION_SET_CLIENT_PROFILE = "SetClientProfile";
    public static final String ACTION_TERMINATE_APPLCATION = "TerminateApplication";
    /**
     * The four event codes run 100 to 103, so they cannot collide with the lower command and
     * status codes below.
     */
    public static final int ACTIVITY_STATE_CHANGED_EVENT = 100;
    public static final int ACTIVITY_STATE_LAUNCHED_EVENT = 101;
    public static final int APPICON_DEPTH = 32;
    public static final int APPICON_HEIGHT = 120;
    public static final String APPICON_MIME = "image/png";
    public static final int APPICON_WIDTH = 120;
    /**
     * Each URN follows the UPnP service type form urn:schemas-upnp-org:service:name:version.
     */
    public static final String APPLICATION_SERVER1 = "urn:schemas-upnp-org:service:TmApplicationServer:1";
    public static final String APP_LIST_TAG = "appList";
    public static final String APP_NAME_STRING = "AppName";
    public static final String AP_SELECT_RESULT_INTENT = "com.samsung.android.drabefen.service.SELECT_RESULT";
    public static final String CARMODE_APP_LAUNCHER_ACTVITY = "com.sec.android.automotive.drivelink.firstaccess.DisclaimerActivity";
    public static final String CARMODE_APP_NAME = "com.sec.android.automotive.drivelink";
    public static final String CARMODE_STUB_NAME = "com.samsung.android.drivelink.stub";
    public static final String CARMODE_TEST_APP_NAME = "com.samsung.android.app.secctstestapp";
    public static final String CERTIFICATION_TAG = "certification";
    public static final String CHARSET_UTF_8 = "UTF-8";
    public static final String CLIENT_PROFILE1 = "urn:schemas-upnp-org:service:TmClientProfile:1";
    public static final String CLIENT_PROFILE_TAG = "clientProfile";
    public static final int DEFAULT_CATEGORY = 0;
    public static final String DEVICE_TAG = "device";
    /**
     * Each feature value is a single bit (2, 4, 8), so the values can be combined with bitwise OR
     * and tested separately.
     */
    public static final int FEATURE_ML_1_1 = 2;
    public static final int FEATURE_ML_MIRACAST = 4;
    public static final int FEATURE_ML_SUPPORT_CARMODE = 8;
    public static final String FRIENDLY_NAME = "SAMSUNG";
    public static final int HTTP_PORT = 4004;
    public static final String INTENT_DISPLAY_SERVICE_CAST_PERMISSION = "com.samsung.android.app.drabefen.CAST_PERMISSION";
    public static final String INTERFACE_NCM = "ncm";
    public static final String INTERFACE_USB = "usb";
    /**
     * wlan0 is a substring of p2p-wlan0, so a substring test for the Wi-Fi interface would also
     * match this one; exact comparison tells them apart.
     */
    public static final String INTERFACE_WFD = "p2p-wlan0";
    public static final String INTERFACE_WIFI = "wlan0";
    /**
     * PKCS12 is a standard KeyStore type name accepted by KeyStore.getInstance.
     */
    public static final String KEYSTORE_INSTANCE = "PKCS12";
    public static final String KEYSTORE_PWD = "KEYSTORE_PASSWORD_PLACEHOLDER";
    public static final int LSS_AVG_VAL = 1500;
    public static final int LSS_MAX_VAL = 1500;
    public static final int MAX_NUM_NOTI_APPS = 1000;
    public static final int MAX_NUM_PROFILES = 1;
    public static final String MINOR_VERSION_TAG = "minorVersion";
    public static final int ML_CLIENT_DISCONNECTED = 13;
    public static final int ML_ERROR = 21;
    /**
     * The error codes run from -1 to -6, all negative, so they stay apart from the positive status
     * codes such as 13, 21 and 22.
     */
    public static final int ML_ERR_CHANNEL_LOST = -3;
    public static final int ML_ERR_CONNECT_REQ_FAILED = -6;
    public static final int ML_ERR_DISCOVER_PEER = -1;
    public static final int ML_ERR_NO_ML_DEV_FOUND = -2;
    public static final int ML_ERR_NO_ML_PEER_FOUND = -4;
    public static final int ML_ERR_P2P_DISABLED = -5;
    public static final int ML_SET_ALLOWED_APP_LIST = 22;
    public static final String MODE = "mode";
    public static final String MUSIC_APP_NAME = "com.android.music";
    public static final String NOTIACTION_ACCEPTCALL = "AcceptCall";
    public static final String NOTIACTION_READMSG = "ReadMsg";
    public static final String NOTIACTION_REJECTCALL = "RejectCall";
    public static final String NOTIACTION_SILENCECALL = "SilenceCall";
    public static final int NO_OF_MIN_NOTI_ACTIONS = 2;
    public static final String NW_TYPE_UNKNOWN = "UNKNOWN";
    /**
     * This shares its value with INTERFACE_USB, and PRESENTATION_WFD shares wfd with NW_TYPE_WFD,
     * so a string alone cannot show which constant it came from.
     */
    public static final String NW_TYPE_USB = "usb";
    public static final String NW_TYPE_WFD = "wfd";
    public static final String NW_TYPE_WIFI = "wifi";
    public static final String PHONE_APP_NAME = "com.android.phone";
    public static final String POLICY = "policy";
    public static final String POLICY_PREFERENCE = "PreferencePolicy";
    public static final String PRESENTATION_VNC = "vnc";
    public static final String PRESENTATION_WFD = "wfd";
    public static final String PRESENTATION_WFDU = "wfdu";
    public static final int RELAUNCH_MOVED_APP_EVENT = 102;
    public static final int RELEASE_VIRTUAL_DISPLAY_EVENT = 103;
    /**
     * The service command codes run 1 to 3, and TM_START_DISPLAY uses 10.
     */
    public static final int TMINIT_SERVICE = 1;
    /**
     * notifyAcmsService uses this as the package part of its explicit broadcast target.
     */
    public static final String TMSERVER_APP_NAME = "com.samsung.android.app.drabefen";
    public static final int TM_DEINIT_SERVICE = 2;
    public static final int TM_DESTROY_SERVICE = 3;
    public static final String TM_PROTOID_VNC = "VNC";
    public static final String TM_PROTOID_WFD = "WFD";
    public static final int TM_START_DISPLAY = 10;
    public static final String UPNPNOTIFICATION_SERVER1 = "urn:schemas-upnp-org:service:TmNotificationServer:1";
    public static final int WFD_RTSP_PORT = 7236;
    public static final String X_SIGNATURE_TAG = "X_Signature";

    /**
     * Neither list is initialized, so both are null on a new instance until assigned.
     */
    public static class ImmersiveModeAppLists {
        public ArrayList<String> nonRestrictedAppList;
        public ArrayList<String> restrictedAppList;
    }
}
