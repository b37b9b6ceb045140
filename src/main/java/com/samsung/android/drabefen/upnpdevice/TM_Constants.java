/*
 * Holds the shared integer codes and string keys used across the UPnP device code. Most groups are
 * plain message or event numbers and name strings. The three keystore values are consumed together
 * by KeystoreHelper to open and read its certificate store. The UPnP service type URNs follow the
 * standard "urn:schemas-upnp-org:service:<type>:<version>" form, all at version 1.
 */
package com.samsung.android.drabefen.upnpdevice;

final public class TM_Constants {

	public static final int TMINIT_SERVICE = 1;
	public static final int TM_DEINIT_SERVICE = 2;
	public static final int TM_DESTROY_SERVICE = 3;
	public static final int TM_START_DISPLAY = 10;
	public static final int ML_CLIENT_CONNECTED = 12;
	public static final int ML_CLIENT_DISCONNECTED = 13;
	public static final int ML_SERVER_DISCONNECT = 14;
	public static final int ML_ERROR = 21;
	/**
	 * These error codes are all negative, -1 through -6, so their sign alone separates them from
	 * the non-negative codes in this class.
	 */
	public static final int ML_ERR_DISCOVER_PEER = -1;
	public static final int ML_ERR_NO_ML_DEV_FOUND = -2;
	public static final int ML_ERR_CHANNEL_LOST = -3;
	public static final int ML_ERR_NO_ML_PEER_FOUND = -4;
	public static final int ML_ERR_P2P_DISABLED = -5;
	public static final int ML_ERR_CONNECT_REQ_FAILED = -6;
	public static final int ACTIVITY_STATE_CHANGED_EVENT = 100;
	public static final int ACTIVITY_STATE_LAUNCHED_EVENT = 101;
	public static final int ACTIVITY_STATE_STATUS_CHECK_EVENT = 102;
	public static final String TMSERVER_APP_NAME = "com.samsung.android.app.drabefen";
	public static final String CARMODE_APP_NAME = "com.sec.android.automotive.drivelink";
	public static final String CARMODE_APP_LAUNCHER_ACTVITY = "com.sec.android.automotive.drivelink.firstaccess.DisclaimerActivity";
	public static final String CARMODE_STUB_NAME = "com.samsung.android.drivelink.stub";
	/**
	 * Protocol ids are upper case and the presentation values are lower case; String.equals is
	 * case-sensitive, so "WFD" and "wfd" only match when compared with equalsIgnoreCase.
	 */
	public static final String TM_PROTOID_WFD = "WFD";
	public static final String TM_PROTOID_VNC = "VNC";
	public static final String PRESENTATION_VNC = "vnc";
	public static final String PRESENTATION_WFD = "wfd";
	public static final String PRESENTATION_WFDU = "wfdu";

	/**
	 * These state values reuse 1 and 2, which TMINIT_SERVICE and TM_DEINIT_SERVICE also use, so a
	 * state and a service code cannot share one field without ambiguity.
	 */
	public static final int ML_STATE_DISCONNECTED = 0;
	public static final int ML_STATE_CONNECTING = 1;
	public static final int ML_STATE_CONNECTED = 2;
	public static final int ML_WIFI_PEERS_AVAILABLE = 11;
	
	/**
	 * "UTF-8" is a standard Java charset name, so it is accepted wherever a charset name string is
	 * taken, such as String.getBytes or Charset.forName.
	 */
	public static final String CHARSET_UTF_8="UTF-8";

	public static final String FRIENDLY_NAME = "SAMSUNG";
	public static final String MANUFACTURE_NAME = "SAMSUNGMOBILES";
	public static final String MODEL_NAME = "SAMSUNG TM V1.0";
	public static final String MODEL_DESCRIPTION = "SAMSUNG terminal mode description , V1.0 supported";
	/**
	 * The final ":1" in each URN is the service version; matching a service type by equals
	 * requires the whole string, version included.
	 */
	public static final String APPLICATION_SERVER1 = "urn:schemas-upnp-org:service:TmApplicationServer:1";
	public static final String CLIENT_PROFILE1 = "urn:schemas-upnp-org:service:TmClientProfile:1";
	public static final String UPNPNOTIFICATION_SERVER1 = "urn:schemas-upnp-org:service:TmNotificationServer:1";
	public static final int HTTP_PORT = 4004;
	public static final String MODE = "mode";
	public static final String POLICY = "policy";
	public static final String POLICY_PREFERENCE = "PreferencePolicy";
	/**
	 * Both feature values are single distinct bits, 8 and 4, so they can be OR-ed into one int and
	 * tested separately with a bitwise AND.
	 */
	public static final int FEATURE_ML_1_3 = 8;
	public static final int FEATURE_ML_MIRACAST = 4;
	public static final String INTERFACE_NCM = "ncm";
	public static final String INTERFACE_WIFI = "wlan";
	public static final String INTERFACE_USB = "usb";
	public static final String INTERFACE_NONE = "none";
	public static final String INTERFACE_WFD = "p2p-wlan0";
	/**
	 * Several strings here share a value: NW_TYPE_WFD and PRESENTATION_WFD are both "wfd",
	 * NW_TYPE_USB and INTERFACE_USB are both "usb", and NW_TYPE_WIFI and WIFI_SERVICE are both
	 * "wifi", so equals cannot tell which constant a string came from.
	 */
	public static final String NW_TYPE_WIFI = "wifi";
	public static final String NW_TYPE_WFD = "wfd";
	public static final String NW_TYPE_USB = "usb";
	public static final String NW_TYPE_UNKNOWN = "UNKNOWN";
	public static final String BLUETOOTH_MACADDR = "bdAddr";
	public static final String BT_STARTCONNECTION = "startConnection";
	public static final String MMS_APP_NAME = "com.android.mms";
	public static final String MUSIC_APP_NAME = "com.android.music";
	public static final String PHONE_APP_NAME = "com.android.phone";
	public static final String CONTACTS_APP_NAME = "com.android.contacts";
	public static final String CONTACT_STARTACTIVITY_GB = "com.sec.android.app.contacts.ContactsEntryActivity";
	public static final String CONTACT_STARTACTIVITY_ICS = "com.android.contacts.activities.PeopleActivity";
	public static final String NOTIACTION_READMSG = "ReadMsg";
	public static final int NO_OF_MIN_NOTI_ACTIONS = 2;
	public static final int APPICON_WIDTH = 120;
	public static final int APPICON_HEIGHT = 120;
	public static final int APPICON_DEPTH = 32;
	public static final String APPICON_MIME = "image/png";
	public static final int WFD_RTSP_PORT = 7236;

	public static final int MAX_NUM_NOTI_APPS = 1000;

	public static final int DEFAULT_CATEGORY = 0;
	public static final int BASE_APPID = 999;
	public static final int MAX_NUM_PROFILES = 1;
	
	/**
	 * KeystoreHelper turns this into a char array and passes it to KeyStore.load; if it does not
	 * match the password the keystore file was written with, load throws and getCertificate
	 * returns null.
	 */
	public static final String KEYSTORE_PWD ="KEYSTORE_PASSWORD_PLACEHOLDER";
	/**
	 * Passed to KeyStore.getInstance; a type the platform does not support raises
	 * KeyStoreException, which also ends in a null certificate.
	 */
	public static final String KEYSTORE_INSTANCE = "PKCS12";
	/**
	 * A bare file name, not a path: KeystoreHelper resolves it against the app's data directory.
	 */
	public static final String ACMS_KEYSTORE_NAME = "Acms_Keystore";
	public static final String X_SIGNATURE_TAG = "X_Signature";
	public static final String CERTIFICATION_TAG = "certification";
	public static final String ACTION_GET_MAX_NUM_PROFILES = "GetMaxNumProfiles";
	public static final String ACTION_GET_CLIENT_PROFILE = "GetClientProfile";
	public static final String ACTION_SET_CLIENT_PROFILE = "SetClientProfile";
	public static final String CLIENT_PROFILE_TAG="clientProfile";
	public static final String DEVICE_TAG="device";
	public static final String APP_LIST_TAG="appList";
	public static final String MINOR_VERSION_TAG="minorVersion";

	public static final String ACTION_GET_CERTIFIED_APPLICATION_LIST = "GetCertifiedApplicationsList";
	public static final String ACTION_GET_APP_CERTIFICATION_STATUS = "GetAppCertificationStatus";
	public static final String ACTION_GET_SUPPORTED_APP = "GetSupportedApplications";
	public static final String ACTION_SET_ALLOWED_APP = "SetAllowedApplications";
	public static final String ACTION_GET_APPLICATION_CERTIFICATION_INFO = "GetApplicationCertificateInfo";	
	public static final String ACTION_GET_NOTIFICATION = "GetNotification";	
	public static final String ACTION_INVOKE_NOTI = "InvokeNotiAction";	
	public static final String ACTION_LAUNCH_APPLCATION = "LaunchApplication";
	public static final String ACTION_GET_APPLIST = "GetApplicationList";
	public static final String ACTION_TERMINATE_APPLCATION = "TerminateApplication";
	public static final String ACTION_GET_APPLICATION_STATUS = "GetApplicationStatus";
	public static final String ACTION_APPLIST_UPDATE = "DRABEFEN_APP_UPDATE";
	public static final String START_APP_INTENT = "StartApp";
	public static final String APP_NAME_STRING = "AppName";


	public static final String NOTIACTION_REJECTCALL="RejectCall";
	public static final String NOTIACTION_ACCEPTCALL="AcceptCall";
	public static final String NOTIACTION_SILENCECALL="SilenceCall";

	public static final String WIFI_SERVICE="wifi";
	
}
