/*
 * Serves the notification actions of a UPnP service. actionControlReceived rejects every request
 * while the keyguard restricts input, then dispatches by action name to one of four handlers, and
 * each handler first checks the ProfileID against TMClientProfileService. Per-app notifiers live
 * in mNotifers and are looked up by app id when a client sets its allowed apps; they are the phone
 * app's listener built in the constructor plus listeners added later on the main thread. Outgoing
 * notifications go through sendNotification, gated by the static per-app enable flags, while the
 * static mUpnpNotiListener receives notify strings. Failures are reported by writing an
 * eNOTI_ACTION_ERROR code and description into the Action's status.
 */
package com.samsung.android.drabefen.upnpdevice;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.drabefen.appmanager.IUpnpAppEventNotifier;
import com.samsung.android.drabefen.appmanager.NotificationEventListener;
import com.samsung.android.drabefen.appmanager.PhoneAppEventsListner;
import com.samsung.android.drabefen.appmanager.TMSAppInfo;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.commonapi.INotificationMngr;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.mlupnp.upnp.Action;
import com.samsung.mlupnp.upnp.Argument;
import com.samsung.mlupnp.upnp.control.ActionListener;

import java.util.ArrayList;
import java.util.List;

public class TMNotificationServerService implements ActionListener {
    public static final String TAG = "TMNotificationServerService";

    public Context mContext;

    public TMSAppManager mDeviceAppManager;

    public KeyguardManager mKeyMngr = null;

    /**
     * Static, so it is shared by every instance; regForUpnpNotiEvents sets it, cleanUp clears it,
     * and sendNotify does nothing while it is null.
     */
    public static IUpnpNotiListener mUpnpNotiListener;

    /**
     * App ids the app manager reports as notification-capable, read once in the constructor; it
     * may be null, in which case no notifier is built at construction.
     */
    public ArrayList<Integer> mNnotifSupportedApps;

    public static boolean[] mNotiEnabledProfiles;

    /**
     * Indexed directly by app id, so valid ids are 0 to 999; any other id throws
     * ArrayIndexOutOfBoundsException wherever it is read or written. Being static, each new
     * instance replaces the array and resets every flag to false.
     */
    public static boolean[] mNotiEnabledApps;

    public NotificationListener mNotificationListener;

    /**
     * Notifiers searched by getNotifier; filled by the constructor for the phone app and by the
     * runnable posted from getNotificationEventListener.
     */
    public ArrayList<IUpnpAppEventNotifier> mNotifers;

    /**
     * Every manager added here is told of each InvokeNotiAction request before the notification is
     * cleared or its action invoked.
     */
    public ArrayList<INotificationMngr> mNotificationManager;

    /**
     * Error codes written into the UPnP action status; the int goes to setStatus as the code and
     * the string as its description.
     */
    public enum eNOTI_ACTION_ERROR {
        BAD_APPID(810, "Bad AppId"), ACTION_FALIED(813, "Action Failed"), DEVICE_LOCKED(815,
                        "Device Locked"), INVALID_PROFILEID(830, "Invalid Profile ID"), INVALID_ARGUMENT(
                        820, "Invalid Argument");

        public int launchResult;
        public String errorDesc;

        private eNOTI_ACTION_ERROR(int launchResult, String errorDesc) {
            this.launchResult = launchResult;
            this.errorDesc = errorDesc;
        }

        public int getErrorCode() {
            return launchResult;
        }

        public String getErrorDesc() {
            return errorDesc;
        }
    };

    /**
     * mNotificationListener must exist before the loop below, because each phone notifier
     * registers it as its handler. The status callback is registered only after the notifiers are
     * built.
     */
    public TMNotificationServerService(TMSAppManager aAppMngr, Context aContext) {
        AcsLog.d(TAG, "TMNotificationServerService enter");
        mDeviceAppManager = aAppMngr;
        mContext = aContext;
        mNotificationManager = new ArrayList<INotificationMngr>();
        // Static arrays are replaced here, so building a second instance discards the enable flags
        // set through the first.
        mNotiEnabledProfiles = new boolean[1];
        mNotiEnabledApps = new boolean[1000];
        mNnotifSupportedApps = mDeviceAppManager.getNotificationSupportedApps();
        if (mNnotifSupportedApps != null) {
            AcsLog.d(TAG, "supported apps size" + mNnotifSupportedApps.size());
        }
        mNotificationListener = new NotificationListener(this);
        mNotifers = new ArrayList<IUpnpAppEventNotifier>();
        // create notifiers for notification supporetd apps
        if (mNnotifSupportedApps != null) {
            int size = mNnotifSupportedApps.size();
            for (int i = 0; i < size; i++) {
                TMSAppInfo appInfo = mDeviceAppManager.getAppInfoFromAppId(mNnotifSupportedApps
                        .get(i));
                if (appInfo != null) {
                    // Only the app whose package is com.android.phone gets a notifier at
                    // construction; other supported apps need getNotificationEventListener to be
                    // called before SetAllowedApplications can succeed for them.
                    if ("com.android.phone".equals(appInfo.mPackageName)) {
                        PhoneAppEventsListner phoneAppEventNoti = getPhoneAppEventsListener(appInfo);
                        phoneAppEventNoti.registerNotiHandler(mNotificationListener);
                        mNotifers.add(phoneAppEventNoti);
                    }
                }
            }
        }
        mDeviceAppManager.registerCallback(mAppServerStatusCb);
        // The string is the system service name for KeyguardManager; actionControlReceived uses
        // the result to refuse requests while the device is locked.
        mKeyMngr = (KeyguardManager) mContext.getSystemService("keyguard");
        AcsLog.d(TAG, "TMNotificationServerService exit");
    }

    private StringBuilder getStringBuilder() {
        return new StringBuilder();
    }

    private PhoneAppEventsListner getPhoneAppEventsListener(TMSAppInfo info) {
        return new PhoneAppEventsListner(mContext, "com.android.phone", info.mAppId);
    }

    /**
     * Receives app-manager status events; only event type 100 has an effect here, and the app id
     * and object are ignored for any other type.
     */
    public class AppServerStatusCb implements TMSAppManager.StatusCallack {

        @Override
        public void cb(int aEventType, int aAppId, Object aObject) {
            // event type 100 clears the notifications of the app
            if (aEventType == 100) {
                clearNotiLaunchedApp(aAppId);
            }
        }
    }

    public AppServerStatusCb mAppServerStatusCb = new AppServerStatusCb();

    public void regForUpnpNotiEvents(IUpnpNotiListener aListner) {
        AcsLog.d(TAG, "regForUpnpNotiEvents enter");
        TMNotificationServerService.mUpnpNotiListener = aListner;
    }

    /**
     * Local state changes only when UpnpNotification reports that it cleared something: the app's
     * enable flag is reset and the app is dropped from the app manager's supported list. Otherwise
     * nothing changes.
     */
    public void clearNotiLaunchedApp(int aAppId) {
        AcsLog.d(TAG, "clearNotiLaunchedApp enter appId=" + aAppId);
        boolean ret = UpnpNotification.clearNotification(aAppId);
        if (ret) {
            mNotiEnabledApps[aAppId] = false;
            mDeviceAppManager.removeFromNotificationSupportedApps(aAppId);
        }
        AcsLog.d(TAG, "clearNotiLaunchedApp exit");
    }

    /**
     * aNotiId is a position in UpnpNotification.mNotiIDList, not a notification id string; the id
     * stored at that position is what gets cleared, and aAppId is not read.
     */
    public static boolean cancelNotification(int aAppId, int aNotiId) {
        AcsLog.d(TAG, "cancel Notification notiId=" + aNotiId);
        return UpnpNotification.clearNotification(UpnpNotification.mNotiIDList.get(aNotiId));
    }

    public static void enbleNotiForApps(int aAppId) {
        AcsLog.d(TAG, "enbleNotiForapps enter appid = " + aAppId);
        mNotiEnabledApps[aAppId] = true;
    }

    /**
     * Reads the static field into a local once, so the null check and the call use the same
     * listener even if cleanUp runs in between.
     */
    public static void sendNotify(String aNotifyReq) {
        IUpnpNotiListener listener = mUpnpNotiListener;
        if (listener != null) {
            listener.OnNotiReceived(aNotifyReq);
        }
    }

    /**
     * Handles GetNotification. A missing ProfileID gives 820 and an unknown profile gives 830. A
     * missing NotiID, or XML that UpnpNotification cannot build, falls through to 813 rather than
     * 820.
     */
    private boolean getNotificationAction(Action action) {
        AcsLog.d(TAG, "actionControlReceived Received SetAllowedApplications action");
        String value = null;
        Argument arg = action.getArgument("ProfileID");
        eNOTI_ACTION_ERROR actionError;
        if (arg == null) {
            AcsLog.e(TAG, "actionControlReceived failed No ProfileID");
            actionError = eNOTI_ACTION_ERROR.INVALID_ARGUMENT;
            action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
            return false;
        }
        int profileID = arg.getIntegerValue();
        ClientprofileNode profileNode = TMClientProfileService.getClientProfileFromId(profileID);

        if (profileNode == null) {
            // no such profile exists
            actionError = eNOTI_ACTION_ERROR.INVALID_PROFILEID;
            action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
            return false;
        }
        arg = action.getArgument("NotiID");
        if (arg == null) {
            AcsLog.e(TAG, "actionControlReceived failed No NotiID");
        } else {
            value = arg.getValue();

            // On success the XML goes back to the client in the Notification output argument.
            String notiString = UpnpNotification.toXml(value);
            if (notiString != null) {
                action.setArgumentValue("Notification", notiString);
                return true;
            } else {
                AcsLog.d(TAG, "actionControlReceived Received forming notification xml failed");
            }
        }
        actionError = eNOTI_ACTION_ERROR.ACTION_FALIED;
        action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
        return false;
    }

    /**
     * Handles SetAllowedApplications: checks the profile, lets the profile's notification settings
     * pick the app ids from the AppIDs string that are also supported, then points each chosen
     * app's notifier at this client.
     */
    private boolean setAllowedAppAction(Action action) {
        AcsLog.d(TAG, "actionControlReceived Received SetAllowedApplications action");
        int profileID = 0;
        int appID = 0;
        Argument arg = action.getArgument("ProfileID");
        eNOTI_ACTION_ERROR actionError;
        if (arg == null) {
            AcsLog.e(TAG, "actionControlReceived ACTION_SET_ALLOWED_APP failed No ProfileID");
            actionError = eNOTI_ACTION_ERROR.INVALID_ARGUMENT;
            action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
            return false;
        }
        profileID = arg.getIntegerValue();
        ClientprofileNode profileNode = TMClientProfileService.getClientProfileFromId(profileID);

        if (profileNode == null) {
            // no such profile exists
            actionError = eNOTI_ACTION_ERROR.INVALID_PROFILEID;
            action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
            return false;
        }

        arg = action.getArgument("AppIDs");
        if (arg != null) {
            String value = arg.getValue();
            UpnpClientNotificationSettings notiSettings = profileNode.mNotiSettings;
            ArrayList<Integer> appIds = null;

            ArrayList<Integer> supportedApps = mDeviceAppManager.getNotificationSupportedApps();

            if (supportedApps != null) {
                // If the supported list is null, appIds stays null and the request ends with 810
                // (BAD_APPID) even though the AppIDs argument was present.
                appIds = notiSettings.setNotiSupportedApps(value, supportedApps);
            }

            if (appIds != null) {
                int size = appIds.size();
                for (int i = 0; i < size; i++) {
                    appID = appIds.get(i);
                    // ready the appnotifier for this client
                    IUpnpAppEventNotifier appNotifier = getNotifier(appID);
                    if (appNotifier == null) {
                        actionError = eNOTI_ACTION_ERROR.BAD_APPID;
                        action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
                        return false;
                    }
                    // Each notifier receives the whole accepted id list, not only its own id, and
                    // the boolean it returns is passed to motinor.
                    boolean setNotiEnabledForApp = appNotifier.setClient(profileID, appIds);
                    appNotifier.motinor(setNotiEnabledForApp);
                }

                return true;
            } else {
                actionError = eNOTI_ACTION_ERROR.BAD_APPID;
                action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
            }
        } else {
            AcsLog.e(TAG, "actionControlReceived ACTION_SET_ALLOWED_APP failed No AppIDs");
            actionError = eNOTI_ACTION_ERROR.INVALID_ARGUMENT;
            action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
        }

        return false;
    }

    /**
     * Handles GetSupportedApplications by returning the supported ids as comma-separated lowercase
     * hex, for example ids 31 and 256 give "0x1f,0x100". An empty list gives an empty string and
     * still succeeds.
     */
    private boolean getSupportedAppAction(Action act) {
        AcsLog.d(TAG, "actionControlReceived Received GetSupportedApplications action");
        Argument arg = act.getArgument("ProfileID");
        int profileID = 0;
        eNOTI_ACTION_ERROR actionError;
        if (arg == null) {
            AcsLog.e(TAG,
                            "actionControlReceived ACTION_GET_SUPPORTED_APP failed No ProfileID");
            actionError = eNOTI_ACTION_ERROR.INVALID_ARGUMENT;
            act.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
            return false;
        }
        profileID = arg.getIntegerValue();
        ClientprofileNode profileNode = TMClientProfileService.getClientProfileFromId(profileID);

        if (profileNode == null) {
            // no such profile exists
            actionError = eNOTI_ACTION_ERROR.INVALID_PROFILEID;
            act.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
            return false;
        }
        ArrayList<Integer> supportedApps = mDeviceAppManager.getNotificationSupportedApps();
        if (supportedApps != null) {
            int size = supportedApps.size();
            StringBuilder sb = getStringBuilder();
            for (int i = 0; i < size; i++) {
                sb.append("0x" + Integer.toHexString(supportedApps.get(i)));
                // Stops after the last id so no trailing comma is appended; with ids 31 and 256
                // the comma is written only after "0x1f".
                if (i + 1 == size) {
                    break;
                }
                sb.append(",");
            }
            act.setArgumentValue("AppIDs", sb.toString());
            return true;
        }
        // A null supported list returns false without setting any error status on the action.
        return false;
    }

    /**
     * Handles InvokeNotiAction. The argument checks are nested, so the first missing or bad
     * argument sets the status and the rest are skipped. ret stays false unless a clear or an
     * invoke reports success.
     */
    private boolean invokeNotiAction(Action action) {

        boolean ret = false;
        AcsLog.d(TAG, "actionControlReceived Received InvokeNotiAction action");
        Argument arg = action.getArgument("ProfileID");
        int profileID = 0;
        eNOTI_ACTION_ERROR actionError;
        if (arg == null) {
            AcsLog.e(TAG, "actionControlReceived failed No ProfileID");
            actionError = eNOTI_ACTION_ERROR.INVALID_ARGUMENT;
            action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
        } else {
            profileID = arg.getIntegerValue();
            ClientprofileNode profileNode = TMClientProfileService.getClientProfileFromId(profileID);

            if (profileNode == null) {
                // no such profile exists
                actionError = eNOTI_ACTION_ERROR.INVALID_PROFILEID;
                action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
            } else {
                arg = action.getArgument("NotiID");
                if (arg == null) {
                    AcsLog.e(TAG, "actionControlReceived failed No NotiID");
                    actionError = eNOTI_ACTION_ERROR.INVALID_ARGUMENT;
                    action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
                } else {
                    String notiID = arg.getValue();

                    arg = action.getArgument("ActionID");
                    if (arg == null) {
                        AcsLog.e(TAG, "actionControlReceived failed No ActionID");
                        actionError = eNOTI_ACTION_ERROR.INVALID_ARGUMENT;
                        action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
                    } else {
                        String id = arg.getValue();

                        AcsLog.d(TAG, "actionControlReceived notiId =  " + notiID + "actionId= " + id);
                        // ActionID arrives as a hex string with a two-character prefix; for
                        // example "0x1A" becomes 26, and an unparsable value is reported as 820.
                        Integer parsedActionID = parseActionId(id);

                        if (parsedActionID == null) {
                            AcsLog.e(TAG, "actionControlReceived failed invalid ActionID");
                            actionError = eNOTI_ACTION_ERROR.INVALID_ARGUMENT;
                            action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
                        } else {
                            int actionID = parsedActionID.intValue();

                            if (mNotificationManager != null && notiID != null) {
                                for (INotificationMngr manager : mNotificationManager) {
                                    // The id string is turned into its position in mNotiIDList
                                    // before each manager is told; an id not in the list gives -1.
                                    int mNotId = UpnpNotification.mNotiIDList.indexOf(notiID);
                                    manager.notifyNotificationActionReceived(mNotId, actionID, null);
                                }
                            }

                            // Action 0 only dismisses the notification. Any other id needs the
                            // notification object, and a missing object gives 813.
                            if (actionID == 00) {
                                // action 0 only clears the notification
                                ret = UpnpNotification.clearNotification(notiID);
                            } else {
                                UpnpNotification notiObj = UpnpNotification.getNotificationFromNotiId(notiID);
                                if (notiObj == null) {
                                    actionError = eNOTI_ACTION_ERROR.ACTION_FALIED;
                                    action.setStatus(actionError.getErrorCode(), actionError.getErrorDesc());
                                } else {
                                    ret = notiObj.invokeAction(notiID, actionID);
                                    // The notification is cleared after its action is invoked
                                    // whatever invokeAction returned, so a second request for the
                                    // same NotiID finds no object.
                                    UpnpNotification.clearNotification(notiID);
                                }
                            }
                        }
                    }
                }
            }
        }

        AcsLog.d(TAG, "actionControlReceived exit action ret = " + ret);
        if (!ret) {
            AcsLog.d(TAG, "actionControlReceived exit action.getStatusByString() ret = "
                    + action.getStatusByString());
        }
        return ret;
    }

    /**
     * Skips the first two characters without checking what they are and parses the rest as base
     * 16. Null, or two characters or fewer such as "0x", gives null. "0x-1" gives -1, and a value
     * too large for an int gives null through NumberFormatException.
     */
    private static Integer parseActionId(String aId) {
        if (aId == null || aId.length() <= 2) {
            return null;
        }
        try {
            return Integer.valueOf(Integer.parseInt(aId.substring(2), 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean actionControlReceived(Action action) {
        AcsLog.d(TAG, " actionControlReceived enter ");
        if (null == action) {
            return false;
        }

        // Check phone locked
        if (mKeyMngr.inKeyguardRestrictedInputMode()) {
            // Every action, including the read-only ones, is refused with 815 while the keyguard
            // restricts input.
            AcsLog.e(TAG, "actionControlReceived phone locked");
            action.setStatus(eNOTI_ACTION_ERROR.DEVICE_LOCKED.getErrorCode(),
                            eNOTI_ACTION_ERROR.DEVICE_LOCKED.getErrorDesc());
            return false;
        }
        // Unknown action names return false without setting any status on the action.
        String actionName = action.getName();
        if ("GetSupportedApplications".equals(actionName)) {
            return getSupportedAppAction(action);
        }
        if ("SetAllowedApplications".equals(actionName)) {
            return setAllowedAppAction(action);
        }
        if ("GetNotification".equals(actionName)) {
            return getNotificationAction(action);
        }
        if ("InvokeNotiAction".equals(actionName)) {
            return invokeNotiAction(action);
        }
        return false;
    }

    /**
     * Linear search that returns the first notifier whose related app id matches, or null if none
     * does; with duplicate ids the earliest added wins.
     */
    private IUpnpAppEventNotifier getNotifier(int aAppId) {
        AcsLog.d(TAG, "getNotifier enter appId=" + aAppId);
        IUpnpAppEventNotifier notifier = null;
        int size = mNotifers.size();
        for (int i = 0; i < size; i++) {
            IUpnpAppEventNotifier candidate = mNotifers.get(i);
            if (candidate.getRelatedAppId() == aAppId) {
                AcsLog.d(TAG, "getNotifier found notifier ");
                notifier = candidate;
                break;
            }
        }
        AcsLog.d(TAG, "getNotifier exit");
        return notifier;
    }

    /**
     * Clears only the static listener and the profile flags; the per-app flags, notifiers and
     * managers stay as they were.
     */
    public void cleanUp() {
        mUpnpNotiListener = null;
        mNotiEnabledProfiles = null;
    }

    /**
     * Enables the app's flag and then sends with a one-entry action list, empty ACTION_NAME and
     * LAUNCH_APP true, which replaces whatever list the caller passed.
     */
    public int sendVNCNotification(int appId, String summary, String message,
                    Uri imageData, List<Bundle> actions) {
        mNotiEnabledApps[appId] = true;
        actions = new ArrayList<Bundle>();
        Bundle action1 = new Bundle();
        action1.putString("ACTION_NAME", "");
        action1.putBoolean("LAUNCH_APP", true);
        actions.add(action1);
        return sendNotification(appId, summary, message, imageData, actions);
    }

    public NotificationEventListener appNotifierNoti = null;

    /**
     * The listener is built on the main looper, so it exists only once the posted runnable has
     * run; until then appNotifierNoti keeps its earlier value, which may be null. Each call
     * replaces appNotifierNoti and also adds another entry to mNotifers.
     */
    public void getNotificationEventListener(final String appName, final int AppID) {
        AcsLog.d(TAG, "enter constructor appname: " + appName + "  appId:" + AppID);
        Handler previewHandler = new Handler(Looper.getMainLooper());
        previewHandler.post(new Runnable() {
            @Override
            public void run() {

                appNotifierNoti = new NotificationEventListener(null, appName, AppID);
                appNotifierNoti.registerNotiHandler(mNotificationListener);
                mNotifers.add(appNotifierNoti);
            }
        });

    }

    /**
     * Returns -1 when the app's flag is off or no event listener exists yet; otherwise it returns
     * the listener's own result.
     */
    public int sendNotification(int appId, String summary, String message,
                    Uri imageData, List<Bundle> actions) {

        int ret = -1;

        if (mNotiEnabledApps[appId]) {
            AcsLog.d(TAG, " send  notification start");

            // Every enabled app sends through the single most recently created listener, whichever
            // app id that listener was built for.
            if (appNotifierNoti != null) {
                ret = appNotifierNoti.sendNotification(summary, message, imageData, actions);
            }
        }
        AcsLog.d(TAG, " send  notification end return value " + ret);
        return ret;
    }

    /**
     * Null managers are ignored and duplicates are kept, so a manager added twice is notified
     * twice per InvokeNotiAction.
     */
    public void setNotificationManager(INotificationMngr manager) {
        if (manager != null) {
            mNotificationManager.add(manager);
        }
    }
}
