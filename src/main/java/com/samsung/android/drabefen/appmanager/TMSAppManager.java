/*
 * Keeps a registry of apps, keyed by package name, built from the apps that registered holders
 * supply. It tracks each app's run state and turns state and list changes into events for one
 * status listener and into app-context parameters for the engine's remoting session. Holder
 * callbacks and task-watcher reports go through onAppStatusChange into changeAppStatus, the launch
 * stack and sendAppValuesToVNC. Outgoing list events travel through a main-looper Handler as
 * comma-separated app id strings stored in a Bundle under APP_ID. getApplicationMap blocks until
 * init has run; deinit sets both maps to null and init creates them again.
 */
package com.samsung.android.drabefen.appmanager;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.portinginterface.AcsDeviceMngr;
import com.samsung.android.drabefen.portinginterface.ILockStatusListener;
import com.samsung.android.drabefen.taskwatcher.AcsTaskWatcherUtil;
import com.samsung.android.drabefen.upnpdevice.ClientprofileNode;
import com.samsung.android.drabefen.upnpdevice.IAppStatusEventsListener;
import com.samsung.android.drabefen.upnpdevice.IManufacturerNotifier;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.AppDbInterface;
import com.samsung.android.drabefen.util.CarmodeInstallEventBus;
import com.samsung.android.drabefen.util.CertificateDbUtil;
import com.samsung.android.drabefen.util.TmParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Serves as the status listener for each holder given to registerAppHolder, as the lock status
 * listener registered in the constructor, and as the manufacturer notifier. Its own monitor guards
 * the swap of mAppNameList, the init wait and notify, and the id scan in getAppInfoFromAppId.
 */
public class TMSAppManager implements IAppStatusListener,
        ILockStatusListener, IManufacturerNotifier {

    /**
     * Application Manager Log Tag. It holds the log tag for Application Manager
     * module.
     */
    public final static String LOG_TAG = "TMSAppMngr";

    /**
     * This interface is finished status callback
     */
    public interface StatusCallack {
        /**
         * The only call in this class passes STATUS_CB_EVENT_APPLAUNCHED, the started app's id as
         * stopIds, and null as obj.
         */
        public void cb(int event, int stopIds, Object obj);
    }

    /** App info whose context is sent while the device is locked */
    public TMSAppInfo mLockScreenAppInfo = null;

    /** Status callback registered using registerCallback */
    public TMSAppManager.StatusCallack mStatusCallack = null;
    /** Reference to context passed in ctor */
    public Context cntxt = null;

    /** Map App Name , App Info pair */

    public Map<String, TMSAppInfo> mAppInfoMap = null;
    // Key is packageName, valueisAppInfo

    /** Map of App holders are set to null in deinit */
    public Map<String, Object> mAppHolders = null;

    /** Reference to Appholder created within TMSAppManager */
    public UserAppHolder usrAppHldr = null;

    /** IRtpparams holder holds information related to RTP parameters */
    public IRtpParams mRtpParamsHolder = null;
    /**
     * this holds the list of AppID,for which the app status is changed. It is
     * set to null again once the list has been evented
     */

    public List<Integer> mAppNameList = null;
    /**
     * reference to IAppStatusEventsListener Registered using
     * regAppStatusEventListener
     */
    public IAppStatusEventsListener mAppStatusEventsListener = null;

    /** Ref to TMSEngine . Registered using setNativeInterface */

    public TmsEngine mTmsEngine = null;

    /**
     * Reference to the app id list which are not adverstsed as
     * notificationsuporterd apps, but reqired to maintain the
     * notificationsuport status
     */
    public ArrayList<Integer> mNotificationSupportedApps = null;

    /** Message to send the collected app status changes */

    public static final int SEND_APPSTATUS = 50;

    /**
     * Delivers one comma-separated id list to OnAppListUpdate a single time, for example "3,7"
     * after package changes or audio parameter changes.
     */
    public static final int SEND_APPLISTSTATUS = 51;

    /**
     * Carries the same payload as SEND_APPLISTSTATUS, but the handler posts a copy of the message
     * again every 500 ms until stopSendingApplistChange removes it.
     */
    public static final int SEND_APPLISTSTATUS_LOOP = 52;

    /**
     * Delivers the whole notification-supported id list, rebuilt after each add or remove, to
     * OnNotiAppListUpdate.
     */
    public static final int SEND_NOTI_APPLIST_STATUS = 53;

    /**
     * The handler is bound to the main looper, so every listener callback below runs on the main
     * thread, whatever thread posted the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case SEND_APPSTATUS: {
                    List<Integer> appIds;
                    // The batch is taken and the field reset under the same lock that
                    // changeAppStatus holds. The next status change therefore starts a new list
                    // and schedules a new message. Without the reset, later changes would be added
                    // to a list that was already delivered and would never be scheduled again.
                    synchronized (TMSAppManager.this) {
                        appIds = mAppNameList;
                        mAppNameList = null;
                    }
                    // appIds holds each distinct id collected during the one-second batching
                    // window, in the order of its first change.
                    if (mAppStatusEventsListener != null)
                        mAppStatusEventsListener
                                .OnAppStatusUpdate(appIds);
                    break;
                }
                case SEND_APPLISTSTATUS: {
                    AcsLog.d(LOG_TAG, "handleMessage inside SEND_APPLISTSTATUS");
                    Bundle bndl = msg.getData();
                    // The sender has already trimmed the trailing comma, so the string looks like
                    // "12,40" and is passed on unchanged.
                    String bundledAppList = bndl.getString(APP_ID);
                    mAppStatusEventsListener.OnAppListUpdate(bundledAppList);
                    break;

                }
                case SEND_APPLISTSTATUS_LOOP: {
                    AcsLog.d(LOG_TAG, "handleMessage inside SEND_APPLISTSTATUS_LOOP");
                    Bundle bndl = msg.getData();
                    String bundledAppList = bndl.getString(APP_ID);
                    mAppStatusEventsListener.OnAppListUpdate(bundledAppList);
                    // Records that at least one looping list was delivered; getMsgSentFlag reads
                    // this flag.
                    mFirstMsgSent.set(true);
                    // A copy is posted because the handler recycles the original message once
                    // handleMessage returns. The copy keeps the same what and Bundle, so the same
                    // list repeats every 500 ms until the messages are removed.
                    sendMessageDelayed(Message.obtain(msg), 500);
                    break;
                }
                case SEND_NOTI_APPLIST_STATUS: {
                    AcsLog.d(LOG_TAG, "handleMessage inside SEND_NOTI_APPLISTSTATUS:");
                    Bundle bndl = msg.getData();
                    String bundledAppList = bndl.getString(APP_ID);
                    mAppStatusEventsListener
                            .OnNotiAppListUpdate(bundledAppList);
                    break;

                }
                default: {
                    AcsLog.w(LOG_TAG, "check message ! " + msg.what);
                    break;
                }

            }
        }
    };

    /**
     * These status values are stored in TMSAppInfo.mAppStatus and returned by getAppStatus.
     * changeAppStatus lets a background report leave NOTRUNNING unchanged.
     */
    public static final int APPSTATUS_FOREGRND = 20;
    public static final int APPSTATUS_BACKGRND = 21;
    public static final int APPSTATUS_NOTRUNNING = 22;

    /**
     * The event code passed to mStatusCallack after a successful startApp.
     */
    public final static int STATUS_CB_EVENT_APPLAUNCHED = 100;

    public static final String APP_ID = "AppID";

    /**
     * getparams maps the app's orientation string to one of these three values.
     */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_BOTH = 2;

    // Holds the latest application's app id
    public int mPreviousTopAppId = 0;

    /**
     * Marks a block raised by local activity monitoring rather than by the client.
     * vncFrameBufferBlocked compares against this value to pick its branch.
     */
    public static final int ACTIVITY_MONITOR_FB_BLOCK = -2;

    public static final String CDB_APP = "Common Data Bus";

    public static final String RTP_SERVER = "RTP Server";

    public static final String RTP_CLIENT = "RTP Client";

    public static final String RTP_ASERVER = "RTP AServer";

    public static final String BLUETOOTH_HFP = "Bluetooth HFP";

    public static final String DAP_APP = "Device Attestation";

    public static final String BLUETOOTH_A2DP = "Bluetooth A2DP";

    public ActivityManager mActivtyMngr = null;

    // Remoted VNC apps that came to foreground, most recent first.
    // Used to re-launch the apps which couldn't be remoted.
    public ArrayDeque<TMSAppInfo> mLaunchedAppStack;

    /**
     * Set to true by the looping app-list handler on each delivery and read through
     * getMsgSentFlag.
     */
    public AtomicBoolean mFirstMsgSent = new AtomicBoolean(false);

    public static final String TW_LAUNCHER = "com.sec.android.app.twlauncher";

    /**
     * Flattened context of the newest app that sendAppValuesToVNC computed while the device was
     * locked. onUnLocked sends it, and skips sending while it is still empty.
     */
    public String lastContextParam = "";
    public boolean isCarmodeStubContextSent = false;
    /**
     * Once true, later contexts computed while locked are still saved, but the app's real
     * parameters are sent instead of the lock screen ones.
     */
    public boolean isLockScreenContextSent = false;
    /**
     * @param ctxt Context variable can be used by the application to
     *            access application and system level information.
     */
    public TMSAppManager(Context ctxt) {
        AcsLog.d(LOG_TAG, "TMSAppmanager Constructor enter");

        cntxt = ctxt;
        // The argument-less Handler binds the observer's callbacks to the constructing thread's
        // looper, so that thread must have one. init replaces the observer only after deinit has
        // set it to null.
        mObserver = new Observer(new Handler());
        registerContentObserver();
        mAppHolders = new HashMap<String, Object>();
        mAppInfoMap = new LinkedHashMap<String, TMSAppInfo>();
        mActivtyMngr = (ActivityManager) cntxt.getSystemService(Context.ACTIVITY_SERVICE);
        // mAppHolders is still empty at this point, so this loop has nothing to register. Holders
        // added later receive this listener in registerAppHolder.
        regForAppStatusEvents();
        mNotificationSupportedApps = new ArrayList<Integer>();
        TMSAppInfo appInfo = getAppInfoFromAppName("com.android.phone");
        if (appInfo != null) {
            addToNotificationSupportedApps(appInfo.mAppId);
        }
        // Lock events arrive through onUnLocked, which sends the context saved while the device
        // was locked.
        AcsDeviceMngr.getJAcsDeviceMngr().registerLockStatusListener(this);
        mLaunchedAppStack = new ArrayDeque<TMSAppInfo>();
    }

    /**
     * Method to add given package to already saved list
     *
     * @param appInfo TMSAppInfo object with package name and icon
     */
    private void addPkgToList(TMSAppInfo appInfo) {
        AcsLog.d(LOG_TAG, "addPkgToList enter");

        // The first entry for a package wins. A repeated add keeps the existing TMSAppInfo, and
        // replacements go through updatePkgFromList instead.
        if (!mAppInfoMap.containsKey(appInfo.mPackageName)) {

        	mAppInfoMap.put(appInfo.mPackageName, appInfo);

        }
        AcsLog.d(LOG_TAG, "Added new package ");
        AcsLog.d(LOG_TAG, "addPkgToList exit");

    }

    /*
     * Changes the Application status to foreground /background
     *
     * @param appName Name of the applicationm @param appStatus Status of the
     * application
     */

    private synchronized void changeAppStatus(String appName,
            int appStatus, boolean sendNotify) {
        // The method is synchronized on this manager, the same monitor the SEND_APPSTATUS handler
        // uses to take the batch, so ids are never added to a list that is being handed off.
        TMSAppInfo appInfo = getAppInfoFromAppName(appName);
        if (appInfo == null) {
            AcsLog.w(LOG_TAG, "changeAppStatus appinfo is null");
            return;
        }
        int appId = appInfo.mAppId;
        if ((mAppInfoMap != null) && mAppInfoMap.containsKey(appName)) {

            // A background report does not override not-running. For example, stopApp sets 22, and
            // a late 21 for the same app leaves it at 22, while a foreground report (20) is still
            // applied.
            if ((mAppInfoMap.get(appName).mAppStatus
                    == APPSTATUS_NOTRUNNING)
                    && (appStatus == APPSTATUS_BACKGRND)) {
                AcsLog.w(LOG_TAG,
                        "changeAppStatus not changing app status because app is in not running state"
                                + " and new state received is backgorund");
            } else {
                mAppInfoMap.get(appName).mAppStatus = appStatus;
            }
        }

        // The first change creates the batch and schedules SEND_APPSTATUS 1000 ms later. Changes
        // within that second are added once per app. If app 5 goes foreground and then background
        // inside the window, it is evented once, and its stored status is already the newer one.
        if (sendNotify) {
            if (mAppNameList == null) {
                AcsLog.d(LOG_TAG, "changeAppStatus new list creating for eventing");
                mAppNameList = new LinkedList<Integer>();
                mAppNameList.add(appId);
                handler.sendEmptyMessageDelayed(SEND_APPSTATUS, 1000);
            }

            else {
                // A linear scan drops a repeated id. The status stored above has already been
                // updated, so only the event is deduplicated.
                Iterator<Integer> appId_Itr = mAppNameList.iterator();
                Integer tmp = null;
                while (appId_Itr.hasNext()) {
                    tmp = appId_Itr.next();
                    if (tmp.intValue() == appId) {
                        AcsLog.w(LOG_TAG,
                                "changeAppStatus exit.package name already added for eventing");
                        return;
                    }
                }
                AcsLog.d(LOG_TAG, "changeAppStatus adding for eventing , ");
                mAppNameList.add(appId);
            }
        }
    }

    /**
     * This utility returns true if appid is indicated in the TMClient profile
     * as supported else returns false checkes for client id=0
     *
     * @param aId
     * @return
     */
    private boolean checkIfAppIsAdvrtsdForClient(int aId) {
        boolean ret = false;
        // Only the profile of client id 0 is consulted. With no profile, every app counts as not
        // advertised, and onAppStatusChange then sends zero app ids.
        ClientprofileNode clientprofinfo = TMClientProfileService
                .getClientProfileFromId(0);
        if (clientprofinfo == null) {

            return false;
        }

        if (clientprofinfo.getAppIDS().contains(aId)) {
            ret = true;
            AcsLog.i(LOG_TAG, "checkIfAppIsAdvrtsdForClient " + aId
                    + " is adverstised for client 0");
        } else {
            AcsLog.w(LOG_TAG, "checkIfAppIsAdvrtsdForClient " + aId
                    + " is NOT adverstised for client 0");
        }
        AcsLog.d(LOG_TAG, "checkIfAppIsAdvrtsdForClient exit ret =  " + ret);

        return ret;

    }

    // Maps a holder to its app category in the app database, -1 if unknown
    private int getAppCategory(IAppsHolderInterface appInfoHolder) {

        AcsLog.d(LOG_TAG, "Enter getAppCategory ");
        // The result is passed to AppDbInterface.deleteCategory when a holder is removed. User
        // apps map to 0, the same category that the certified and home-screen queries read from
        // the database.
        if (appInfoHolder instanceof UserAppHolder)
        	return 0;
        else if (appInfoHolder instanceof CdbAppholder)
        	return 3;
        else if (appInfoHolder instanceof BtAppholder)
        	return 2;
        else if (appInfoHolder instanceof DapAppholder)
        	return 4;
        else if (appInfoHolder instanceof AudioRtpAppholder)
        	return 1;
        else {
            AcsLog.d(LOG_TAG,
                    "Exit getAppCategory. No matching category found. hence returning null");
            return -1;
        }

    }

    /**
     * This Method retrieves the list of applications from Apps holder. @param
     * IAppsHolderInterface : reference to the holders which implements the
     * application holder
     */
    private void getHolderAppList(IAppsHolderInterface appInfoHolder) {
        if (appInfoHolder != null) {
            Map<String, TMSAppInfo> appList = appInfoHolder.getAppList();
            // Each app is stamped with the holder that supplied it, so that startApp, stopApp and
            // removeHolderAppList can reach it. put replaces any entry for the same package,
            // unlike addPkgToList.
            for (TMSAppInfo temp : appList.values()) {
                
            	temp.mAppHolder = appInfoHolder;
                mAppInfoMap.put(temp.mPackageName, temp);

            }
            // getAppList is called a second time here only to log the count.
            AcsLog.d(LOG_TAG, "getHolderAppList exit.Added "
                    + appInfoHolder.getAppList().size() + " apps");

        } else {
            AcsLog.e(LOG_TAG, "getHolderAppList exit.Invalid input params");
        }

    }

    /**
     * This Method is used to get the top tasks package name from the task
     * watcher
     */
    private String getTopPackage() {
        String topAppName = null;
        AcsLog.d(LOG_TAG, "Enter getTopPackage");
        // Returns null when the task watcher has no component. Callers call equals on the non-null
        // package name, so a null top package simply fails to match.
        ComponentName componentName = AcsTaskWatcherUtil.getInstance()
                .getComponentName();
        if (componentName != null) {
            topAppName = componentName.getPackageName();

        }

        return topAppName;

    }

    /**
     * Builds the context parameters for one app. sendZeroAppId replaces only appId with 0 and
     * keeps the app's trust levels, categories and orientation, so a non-advertised app still
     * reports its real categories.
     */
    private TmParams getparams(TMSAppInfo topApp, boolean sendZeroAppId) {
        TmParams params = new TmParams();
        if (sendZeroAppId)
        	params.set("appId", 0);
        else
        	params.set("appId", topApp.mAppId);

        // Unset (-1) values are sent as 0
        int appCategoryTrustLevel = topApp.mTrustLevel;
        if (-1 != appCategoryTrustLevel) {
        	params.set("AppCatgryTrstLvl", appCategoryTrustLevel);
		} else {
			params.set("AppCatgryTrstLvl", 0);
		}
        int contentCategoryTrustLevel = topApp.mDisplayInfoTustLevel;
        if (-1 != contentCategoryTrustLevel) {
        	params.set("CntntCatgryTrstLvl", contentCategoryTrustLevel);
		} else {
			params.set("CntntCatgryTrstLvl", 0);
		}

        int appCategory = topApp.mAppCategory;
        if (-1 != appCategory) {
        	params.set("AppCategory", appCategory);
		} else {
			params.set("AppCategory", 0);
		}
        int contentCategory = topApp.mDisplayInfoContentCategory;
        if (-1 != contentCategory) {
        	params.set("CntCategory", contentCategory);
		} else {
			params.set("CntCategory", 0);
		}

        // rulesInfo is always 0 in both this builder and the locked fallback in
        // sendAppValuesToVNC.
        params.set("rulesInfo", 0);
        String orient = topApp.mOrientation;
        // "landscape" maps to 0 and "portrait" to 1. A null or any other string falls through to
        // 2; for example "sensor" gives ORIENTATION_BOTH. The early returns skip that final set.
        if (orient != null) {
            if ("landscape".equals(orient)) {
            	params.set("Orientation", ORIENTATION_LANDSCAPE);
                return params;
            } else if ("portrait"
                    .equals(topApp.mOrientation)) {
            	params.set("Orientation", ORIENTATION_PORTRAIT);
                return params;
            }

        }
        params.set("Orientation", ORIENTATION_BOTH); // landscape
                    // and portrait

        return params;
    }

    /**
     * Method to check if the client is new VWHU or not.
     *
     * @param clientID
     * @return boolean true-New VWHu, false-Other HUs.
     */
    public static boolean isNewVWHU(String clientID) {
        // The prefix match is case-sensitive: "VWAG-MIB-x" gives true, while "vwag-mib-x" or a
        // null id gives false.
        if (clientID != null) {
            String clientIDPattern = "VWAG-MIB-";
            if (clientID.startsWith(clientIDPattern)) {
                AcsLog.d(LOG_TAG, "isNewVWHU true");
                return true;
            }
        }
        AcsLog.d(LOG_TAG, "isNewVWHU false");
        return false;
    }

    /***
     * Method registers for listener to track the runtime status change for
     * apps.
     */
    private void regForAppStatusEvents() {
        AcsLog.d(LOG_TAG, "regForAppStatusEvents Enter");
        // Registers this manager with every holder now in the map. Each value is cast to
        // IAppsHolderInterface, so any other stored type would throw ClassCastException.
        Iterator<Map.Entry<String, Object>> holdIterator = mAppHolders
                .entrySet().iterator();
        Map.Entry<String, Object> entry = null;
        IAppsHolderInterface holder = null;
        while (holdIterator.hasNext()) {
            entry = holdIterator.next();
            holder = (IAppsHolderInterface) entry.getValue();
            holder.regAppStatusEventListener(this);

        }
        AcsLog.d(LOG_TAG, "regForAppStatusEvents exit");
    }

    /**
     * Registers the observer for changes of the app entries in the
     * certificate database
     */
    private void registerContentObserver() {
        // notifyForDescendants is true, so changes under sub-URIs of the app entry URI also reach
        // Observer. The guard is needed because deinit sets mObserver to null.
        if (mObserver != null)
        	cntxt.getContentResolver().registerContentObserver(
                    CertificateDbUtil.CONTENT_URI_APP_ENTRY, true, mObserver);

    }

    /**
     * This Method removes the application list of the holder from
     * tmsappmanager.@param appholder reference to the holder which implements
     * the applicationholder
     */
    private void removeHolderAppList(IAppsHolderInterface appholder) {
        AcsLog.d(LOG_TAG, "removeHolderAppList enter");
        if (appholder == null) {
            AcsLog.e(LOG_TAG, "removeholderAppList holderIntfc==null");
            return;
        }

        if (mAppInfoMap.size() == 0) {
            AcsLog.e(LOG_TAG, "removeholderAppList mAppInfoList is empty");
            return;
        }

        // The category is computed before removal because it selects which database rows are
        // deleted afterwards; an unrecognized holder passes -1.
        int appCategory = getAppCategory(appholder);
        Iterator<Map.Entry<String, TMSAppInfo>> entries = mAppInfoMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, TMSAppInfo> entry = entries.next();
        	
            // Identity comparison: only apps stamped with this exact holder instance are dropped.
            // Removing through the iterator avoids a ConcurrentModificationException on the
            // LinkedHashMap.
            if (entry.getValue().mAppHolder == appholder) {
                 AcsLog.d(LOG_TAG, "removeHolderAppList removing app");
                entries.remove();
            }

        }

        // The database rows are deleted even when no map entry belonged to this holder.
        AppDbInterface.getAppDbInterface(cntxt).deleteCategory(appCategory);
        AcsLog.d(LOG_TAG, "removeHolderAppList exit");
    }

    /**
     * Method to delete given packagename from available users app list Delete
     * app from datbase
     *
     * @param packageName string
     */
    private void removePkgFromList(String packageName) {
        AcsLog.d(LOG_TAG, "removePkgFormList enter " + packageName);

        // The database row is deleted only for a package the map holds, so an unknown package
        // leaves the database untouched.
        if (mAppInfoMap.containsKey(packageName)) {
        	mAppInfoMap.remove(packageName);
            AppDbInterface.getAppDbInterface(cntxt).delete(packageName);
        }
        AcsLog.d(LOG_TAG, "removePkgFormList exit");

    }

    /**
     * This utility is used to iterate on the provided list of apps and removes
     * those apps which needs to be not advertised to the client with the
     * specific member based application
     *
     * @param alist
     * @param clientNode
     * @return
     */
    private List<TMSAppInfo> removeUnsupportedMemberApps(
            List<TMSAppInfo> alist, ClientprofileNode clientNode) {
        AcsLog.d(LOG_TAG, "removeUnsupportedMemberApps enter");

        // Filters the caller's list in place and returns that same list. getHomeScreenApp ignores
        // the return value and relies on the in-place removal.
        Iterator<TMSAppInfo> it = alist.iterator();
        List<String> AppEntityList = null;
        if (clientNode == null) {
            AcsLog.e(LOG_TAG, "removeUnsupportedMemberApps (clientNode == null)");
            return alist;
        }

        /*
         * A certified app which is not certified by CCC is kept only if one of
         * its certifying entities matches the manufacturer of the client.
         */
        while (it.hasNext()) {
            TMSAppInfo appInfo = it.next();
            if (appInfo.flagCertified) {
            	TMSAppInfo.AppCertInfo certInfo = appInfo.mAppCertInfo;
                // Uncertified apps, and certified apps without certificate entity info, are always
                // kept.
                if ((certInfo != null)
                        && (certInfo.mAppCertificateEntityInfo != null)) {
                    AppEntityList = new ArrayList<String>();
                    for (TMSAppInfo.AppCertEntityInfo t : appInfo.mAppCertInfo.mAppCertificateEntityInfo) {
                    	AppEntityList.add(t.mEntityName);
                    }

                    // to make sure ccc is not there as app certificate , then
                    // only need to filter out
                    if (!AppEntityList.contains("CCC")) {
                        boolean flagFilterItOut = false;
                        // With a null manufacturer the app stays. Otherwise it stays only if some
                        // entity equals the manufacturer, ignoring case: entities ["ABC"] with
                        // manufacturer "abc" stay, and with "XYZ" they are removed. Any list
                        // containing "CCC" skips this check entirely.
                        if (clientNode.mManufacturer != null) {
                            flagFilterItOut = true;
                            for (String temp : AppEntityList) {

                                if (clientNode.mManufacturer
                                        .equalsIgnoreCase(temp)) {
                                    flagFilterItOut = false;
                                }
                            }
                        }
                        if (flagFilterItOut) {
                            it.remove();
                        }

                    }

                }
            }

        }

        return alist;

    }

    /**
     * Unregisters the app database observer
     */
    private void unregisterContentObserver() {

        if (mObserver != null) {
        	cntxt.getContentResolver().unregisterContentObserver(mObserver);
        }

        // Setting the field to null lets init register a new observer on its own looper, since
        // init only builds one when mObserver is null.
        mObserver = null;
    }

    /**
     * Method to unpdate given package to already saved list
     *
     * @param appInfo TMSAppInfo to update
     */
    private void updatePkgFromList(TMSAppInfo appInfo) {
        AcsLog.d(LOG_TAG, "updatePkgFromList enter");

        // Only packages already in the map are replaced; an unknown package is ignored rather than
        // added.
        if (mAppInfoMap.containsKey(appInfo.mPackageName)) {

        	mAppInfoMap.put(appInfo.mPackageName, appInfo);
            // Dropping the cached certificate info for this id makes the server read the app's
            // values again. If any link in the engine chain is null, the NullPointerException is
            // logged and the update still stands.
            try {
                // removing certi info from cache to get the actual app id
                // values
                mTmsEngine.getmTMSServrDevc().getAppServerSrvc()
                        .removeCachedCertInfo(appInfo.mAppId);
            } catch (NullPointerException e) {
            	AcsLog.d(LOG_TAG, "NullPointerException " + e);
            }
        }

        AcsLog.d(LOG_TAG, "updatePkgFromList exit");

    }

    /**
     * Adds the app id to the notification supported apps and events the list
     *
     * @param appId
     */
    public void addToNotificationSupportedApps(int appId) {
        AcsLog.d(LOG_TAG, "addToNotificationSupportedApps() enter appID = "
                + appId);
        if (mNotificationSupportedApps != null) {
            // No duplicate check is made, so adding the same id twice stores it twice, and it
            // appears twice in the evented string.
            mNotificationSupportedApps.add(appId); // adding in the internal list
            ArrayList<Integer> sendnotificationAppIDs = getNotificationSupportedApps();
            if (sendnotificationAppIDs != null) {
                Message msg = handler.obtainMessage(SEND_NOTI_APPLIST_STATUS);
                Iterator<Integer> appId_Itr = sendnotificationAppIDs
                        .iterator();
                // Builds "12,40," from [12, 40] and trims the last character to "12,40". The list
                // cannot be empty here because an id was just added.
                String appIdlist = "";
                while (appId_Itr.hasNext()) {
                    appIdlist += Integer.valueOf(appId_Itr.next()).intValue()
                            + ",";
                }
                appIdlist = appIdlist.substring(0, appIdlist.length() - 1);
                Bundle bndl = new Bundle();
                bndl.putString(APP_ID, appIdlist);
                msg.setData(bndl);
                // Sent at once with no batching, unlike per-app status changes.
                handler.sendMessage(msg);
            }
        }
        AcsLog.d(LOG_TAG, "addToNotificationSupportedApps() exit  ");
    }

    /**
     * This Method is used to de-initialize the internal variables of the
     * TMSAppManager module.
     */
    public void deinit() {
        AcsLog.d(LOG_TAG, "deinit enter ");
        // The holder map is cleared outside the lock. Holders are not deregistered, so their
        // database categories are kept.
        mAppHolders.clear();
        mAppHolders = null;
        synchronized (TMSAppManager.this) {
            // Waiters in getApplicationMap wake up, but isInited is now false, so they loop and
            // wait again until the next init.
            notifyAll();// wake all the waiting threads
            mAppInfoMap.clear();
            mAppInfoMap = null;
            isInited = false;
        }
        unregisterContentObserver();
        // usrAppHldr is created by init, so deinit assumes init has run at least once.
        usrAppHldr.deinit();
        mLaunchedAppStack.clear();

        AppDbInterface.deinit();
        if (mTmsEngine != null) {
            mTmsEngine = null;
        }
        AcsLog.d(LOG_TAG, "deinit exit ");

    }

    /**
     * This interface is used to De-Register the holder. It removes the App
     * holder from the Map
     *
     * @param holderName Name of the holder
     */
    public void deregisterAppHolder(String holderName) {
        if (holderName == null) {
            AcsLog.e(LOG_TAG, "deregisterAppHolder exit.Inavlid params");
            return;
        }

        AcsLog.d(LOG_TAG, "deregisterAppHolder .holderName = " + holderName);
        // An unknown name yields a null holder. removeHolderAppList logs and returns, and the
        // remove below does nothing.
        IAppsHolderInterface holder = (IAppsHolderInterface) mAppHolders.get(holderName);
        // Apps are removed while the holder is still known. Its category is also deleted from the
        // app database.
        removeHolderAppList(holder);
        mAppHolders.remove(holderName);

        AcsLog.d(LOG_TAG, "deregisterAppHolder exit");

    }

    /**
     * Returns the app id of the given package, or -1 if the package is not
     * known
     */

    public int generateNotificationAppID(String appPackageName) {

        int appID = -1;
        if (mAppInfoMap != null && mAppInfoMap.get(appPackageName) != null) {
            appID = mAppInfoMap.get(appPackageName).mAppId;
        }
        return appID;
    }

    /**
     * This method return the application information for the given app id.
     *
     * @param appId
     * @return TMSAppInfo Return the Application Information
     */
    public TMSAppInfo getAppInfoFromAppId(int appId) {
        TMSAppInfo appinfo = null;
        if (mAppInfoMap == null) {
            AcsLog.w(LOG_TAG, "getAppInfoFromAppId: No Apps found. returning null");
            return null;
        }

        // Linear scan under the lock, in insertion order, because the map is keyed by package. If
        // two packages share an id, the earlier one is returned.
        synchronized (TMSAppManager.this) {
            for (TMSAppInfo temp : mAppInfoMap.values()) {
                if (appId == temp.mAppId) {
                    appinfo = temp;
                    break;
                }
            }
        }
        if (null == appinfo) {
            AcsLog.w(LOG_TAG, "getAppInfoFromAppId Exit return null");
        }
        return appinfo;
    }

    /**
     * This method return the application information for the given package
     * name.
     *
     * @param appName package name
     * @return TMSAppInfo Return the Application Information
     */
    public TMSAppInfo getAppInfoFromAppName(String appName) {
        TMSAppInfo ret = null;
        if ((appName != null) && (mAppInfoMap != null)) {
        	
            // Key lookup only; the map's keys are package names, not display names.
            ret = mAppInfoMap.get(appName);
        } else {
            AcsLog.w(LOG_TAG, "getAppInfoFromAppName exit.Inavlid input params ");
        }

        return ret;
    }

    /**
     * This interface is used to return the status of the given application.
     * The value of application status can be APPSTATUS_FOREGRND(20),
     * APPSTATUS_BACKGRND(21) and APPSTATUS_NOTRUNNING(22). @param aId - Id of
     * the application
     *
     * @return int Returns the Application Status, -1 if the app is not found
     */

    public int getAppStatus(int aId) {
        AcsLog.d(LOG_TAG, "getAppStatus exit.appId= " + aId);
        // Reflects writes from changeAppStatus, startApp and stopApp; the status held by the
        // holder itself is not consulted.
        TMSAppInfo appInfo = getAppInfoFromAppId(aId);
        if (appInfo == null) {
            AcsLog.e(LOG_TAG, "getAppStatus AppInfo not found");
            return -1;
        }
        AcsLog.d(LOG_TAG, "getAppStatus exit .Status is "
                + appInfo.mAppStatus);
        return appInfo.mAppStatus;

    }

    /**
     * Blocks the calling thread until init has set isInited. Do not call it from the thread that
     * is supposed to run init.
     */
    public Map<String, TMSAppInfo> getApplicationMap() {

        AcsLog.d(LOG_TAG, "getApplicationList enter");
        synchronized (TMSAppManager.this) {
            // The loop guards against spurious wakeups and against the notifyAll in deinit. An
            // interrupt is only printed and the wait resumes, so interruption does not end it.
            while (!isInited) {
                AcsLog.i(LOG_TAG, "TMSAppManager is not inited, wait");
                try {
                    wait();
                    AcsLog.i(LOG_TAG, "TMSAppManager is inited");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        AcsLog.d(LOG_TAG, "getApplicationList exit.Return list of size "
                + mAppInfoMap.size());

        // Returns the live map, not a copy, so later holder and package updates are visible to the
        // caller.
        return mAppInfoMap;

    }

    /**
     * Method to get the certified user applications identifier list from the
     * app database
     *
     * @return list packagename list
     */
    public List<String> getCertifiedAppIdentifierList() {
        AcsLog.d(LOG_TAG, "getCertifiedAppIdentifierList enter");
        // Reads only the database, so the list can name packages that the map does not hold or
        // that have no remoting info.
        List<String> certifiedAppPackageNames = AppDbInterface.getAppDbInterface(cntxt)
                .getCertifiedAppsFromCategory(0);
        if (certifiedAppPackageNames == null) {
            AcsLog.w(LOG_TAG, "getCertifiedAppIdentifierList certifiedAppPackageNames is null");
            return null;
        }
        AcsLog.w(
                LOG_TAG,
                "getCertifiedAppIdentifierList certified apps identifier list size is "
                        + certifiedAppPackageNames.size());
        return certifiedAppPackageNames;
    }

    /**
     * Combines the database's certified packages of category 0 with the map: a package is kept
     * only if it is in the map and its remoting info is set. The result is in database order.
     */
    public List<TMSAppInfo> getCertifiedAppList() {
        AcsLog.d(LOG_TAG, "getCertifiedAppList enter");
        if (mAppInfoMap.size() == 0) {
            AcsLog.w(LOG_TAG, "getCertifiedAppList mAppInfoList size is 0");
        }

        List<TMSAppInfo> certifiedList = new LinkedList<TMSAppInfo>();
        // Copy certified , application category user apps from the input list.

        AcsLog.i(LOG_TAG, "getCertifiedAppList mAppInfoList size is " + mAppInfoMap.size());

        List<String> certifiedAppPackageNames = AppDbInterface.getAppDbInterface(cntxt)
                .getCertifiedAppsFromCategory(0);
        if (certifiedAppPackageNames == null) {
            AcsLog.w(LOG_TAG, "getCertifiedAppList certifiedAppPackageNames is null");
            return null;
        }
        TMSAppInfo temp = null;
        boolean isDriveLinkInCarmode = false;
        for (String pkg : certifiedAppPackageNames) {
            temp = mAppInfoMap.get(pkg);
            // Add only certified apps that are added to server
            // Remoting info is filled with app info during adding
            if ((temp != null) && (temp.getRemotingInfo() != null)) {
                AcsLog.d(LOG_TAG, "Adding certified app " + pkg);
                certifiedList.add(temp);
                // The carmode package flags the stub for removal below, so the two are never
                // listed together.
                if (pkg.equals("com.sec.android.automotive.drivelink"))
                    isDriveLinkInCarmode = true;
            }
        }
        // The carmode stub is not listed when carmode itself is present
        if (isDriveLinkInCarmode) {
            certifiedList = certifiedList.stream()
                    .filter(app -> !app.mPackageName.equals("com.samsung.android.drivelink.stub"))
                    .collect(Collectors.toList());
        }
        // An empty result becomes null, so callers such as sendAppListChange must check for null,
        // not for emptiness.
        if (certifiedList.isEmpty()) {
            AcsLog.w(LOG_TAG, "getCertifiedAppList certifiedList size is 0");
            certifiedList = null;
        } else {
            AcsLog.w(LOG_TAG, "getCertifiedAppList certified apps size is "
                    + certifiedList.size());
        }
        return certifiedList;

    }

    /**
     * Selects remoted user apps whose category is 65537, in database order. The stub is excluded,
     * and the result is filtered by the client's manufacturer.
     */
    public List<TMSAppInfo> getHomeScreenApp() {
        AcsLog.d(LOG_TAG, "getHomeScreenApp enter");
        if (mAppInfoMap.size() == 0) {
            AcsLog.w(LOG_TAG, "getHomeScreenApp mAppInfoList size is 0");
        }
        List<String> usrAppPackageNames = AppDbInterface.getAppDbInterface(cntxt)
                .getAppsFromCategory(0);
        if (usrAppPackageNames == null) {
            AcsLog.w(LOG_TAG, "getHomeScreenApp userapp is null");
            return null;
        }
        List<TMSAppInfo> homescreenList = new LinkedList<TMSAppInfo>();
        TMSAppInfo temp = null;
        for (String pkg : usrAppPackageNames) {
            temp = mAppInfoMap.get(pkg);
            // Check if it is added to server
            // Remoting info will be filled during adding
            if ((temp != null) && (temp.getRemotingInfo() != null)) {
                int appCat = temp.mAppCategory;
                // 65537: home screen app category
                if (appCat == 65537) {
                    // The carmode stub is never offered as a home screen app, whatever its
                    // category.
                    if (!("com.samsung.android.drivelink.stub".equals(temp.mPackageName))) {
                        homescreenList.add(temp);
                        AcsLog.d(LOG_TAG, "getHomeScreenApp - app's name : " +
                                temp.mAppDisplayName);
                    }
                }
            }
        }
        ClientprofileNode clientnode = TMClientProfileService.getClientProfileFromId(0);
        // Uses client id 0's profile. A null profile leaves the list unfiltered because the filter
        // returns early.
        removeUnsupportedMemberApps(homescreenList, clientnode);
        // An empty list becomes null; onHomeScreen checks for both null and size.
        if (homescreenList.size() == 0) {
            homescreenList = null;
            AcsLog.w(LOG_TAG, "getHomeScreenApp - no homescreen app");
        } else {
            AcsLog.w(LOG_TAG, "getHomeScreenApp - the number of homescreen app is "
                    + homescreenList.size());
        }
        return homescreenList;
    }

    // Return the reference to the icon.
    // This reference may not be valid during deinit.
    // needs to handled when needed
    public Drawable getIconFromCache(String appname) {
        // Delegates to the user app holder that init creates.
        return usrAppHldr.getIcon(appname);
    }

    public boolean getMsgSentFlag() {
        return mFirstMsgSent.get();

    }

    /**
     * Returns the intersection in client order. For client [96, 97, 99] and server [97, 96] the
     * result is [96, 97]. A duplicate server entry adds the value again. The result is empty,
     * never null, when the client list is empty or no holder is registered.
     */
    public ArrayList<Integer> getNegotiatedServerRtpPayloads(
            ArrayList<Integer> clientrtpPayloads) {
        AcsLog.d(LOG_TAG, "getNegotiatedServerRtpPayloads enter ");
        ArrayList<Integer> commonvalues = new ArrayList<Integer>();
        if (!clientrtpPayloads.isEmpty()) {
            if (mRtpParamsHolder != null) {
                ArrayList<Integer> serverGivenPayloads = mRtpParamsHolder
                        .getServerSupportedRtpPayloads();
                Iterator<Integer> clientPayloadIttrEntry = clientrtpPayloads
                        .iterator();
                int clientval = 0;
                Iterator<Integer> serverPayloadIttrEntry = null;
                int serverval = 0;

                while (clientPayloadIttrEntry.hasNext()) {
                    clientval = clientPayloadIttrEntry.next();
                    serverPayloadIttrEntry = serverGivenPayloads.iterator();
                    while (serverPayloadIttrEntry.hasNext()) {
                        serverval = serverPayloadIttrEntry.next();
                        if (serverval == clientval) {
                            commonvalues.add(clientval);
                        }
                    }
                }
            } else {
                AcsLog.d(LOG_TAG, "getNegotiatedServerRtpPayloads registerIRtpParamsHolder is null ");
            }
        } else {
            AcsLog.d(LOG_TAG, "getNegotiatedServerRtpPayloads rtpPayloads size is 0");
        }
        AcsLog.d(LOG_TAG, "getNegotiatedServerRtpPayloads exit ");
        return commonvalues;
    }

    /**
     * This will be called to get a copy of the list of apps which will be
     * returned as nitificationsuported apps for protocol.
     */

    public ArrayList<Integer> getNotificationSupportedApps() {
        AcsLog.d(LOG_TAG, "getNotificationSupportedApps() enter ");
        if (mNotificationSupportedApps == null) {
            return new ArrayList<Integer>();
        }
        // A shallow clone, so callers can iterate while ids are added or removed. The Integer
        // elements are immutable, so sharing them is harmless.
        ArrayList<Integer> rtpList = (ArrayList<Integer>) mNotificationSupportedApps
                .clone();
        AcsLog.d(LOG_TAG, "getNotificationSupportedApps() exit ");
        return rtpList;
    }

    /**
     * This interface is used to get the server supported RTP payloads.It
     * returns instance of type ArrayList
     */
    public ArrayList<Integer> getServerSupportedRtpPayloads() {
        AcsLog.d(LOG_TAG, "getServerSupportedRtpPayloads() enter ");
        ArrayList<Integer> rtpList = null;
        // Returns whatever list the holder provides without copying it here, or null when no RTP
        // holder is registered.
        if (mRtpParamsHolder != null) {
            rtpList = mRtpParamsHolder.getServerSupportedRtpPayloads();
            return rtpList;
        } else {
            AcsLog.d(LOG_TAG,
                    "getServerSupportedRtpPayloads() registerIRtpParamsHolder is null exit ");
        }
        AcsLog.d(LOG_TAG, "getServerSupportedRtpPayloads() exit ");
        return rtpList;
    }

    public TmsEngine getTmsEngine() {
        return mTmsEngine;
    }

    /**
     * Creates and initializes the user app holder and wakes the threads
     * waiting for the init.
     *
     * @param looper Thread in which the callbacks are routed.
     */

    public void init(Looper looper) {

        // Creates both maps again if deinit set them to null; on the first init after construction
        // they already exist.
        synchronized (TMSAppManager.this) {
            if (mAppHolders == null) {
                mAppHolders = new HashMap<String, Object>();
            }
            if (mAppInfoMap == null) {
                mAppInfoMap = new LinkedHashMap<String, TMSAppInfo>();
            }
        }
        // Only after deinit is the observer null. The new one is bound to the looper given here
        // rather than to the constructing thread.
        if (mObserver == null) {
            mObserver = new Observer(new Handler(looper));
            registerContentObserver();
        }
        // A new user app holder is created on every init, so the one from before a deinit is not
        // reused.
        usrAppHldr = new UserAppHolder(looper);
        synchronized (TMSAppManager.this) {
            usrAppHldr.init(this, cntxt);

            // isInited is set and waiters are released only after usrAppHldr.init returns, all
            // within the same monitor.
            isInited = true;
            notifyAll();
        }
        mLaunchedAppStack.clear();
        // Icons load after the waiters are released, so getIconFromCache may be called before
        // loading finishes.
        usrAppHldr.loadAppIcons();

    }

    public boolean isCarModeOnHomeList(List<TMSAppInfo> homeScreenAppLa) {
        // Exact package match on the carmode package; the stub package does not count.
        for (TMSAppInfo app : homeScreenAppLa) {
            if ("com.sec.android.automotive.drivelink"
                    .equals(app.mPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to check if the HU is old VWHU or not.
     *
     * @param clientName,clientid
     * @return boolean true-old VWHu, false-Other HUs.
     */
    public boolean isOldVWHU(String clientName, String clientID) {
        // A new-format id wins: id "VWAG-MIB-1" with name "VWAG_x" gives false. A null id with
        // name "VWAG_x" gives true.
        if (!isNewVWHU(clientID) && clientName != null) {
            String clientNamePattern = "VWAG_";
            if (clientName.startsWith(clientNamePattern)) {
                AcsLog.d(LOG_TAG, "isOldVWHu true");
                return true;
            }
        }
        AcsLog.d(LOG_TAG, "isOldVWHu false");
        return false;
    }

    @Override
    public void notifySupportsCarmode() {
        // Carmode is used for the lock screen context if the client supports
        // its install, else the carmode stub
        TMSAppInfo carmodeAppInfo = getAppInfoFromAppName("com.sec.android.automotive.drivelink");
        // The stub becomes the lock screen app when carmode is not in the map, when client 0 has
        // no profile, or when that profile does not support installing carmode. mLockScreenAppInfo
        // can still end up null if the stub is also absent, and sendAppValuesToVNC then sends
        // fixed values.
        ClientprofileNode clientNode = TMClientProfileService.getClientProfileFromId(0);
        if (carmodeAppInfo == null || clientNode == null
                || !clientNode.mIsCarmodeInstallSupported) {
            mLockScreenAppInfo = getAppInfoFromAppName("com.samsung.android.drivelink.stub");
        } else {
            mLockScreenAppInfo = carmodeAppInfo;
        }
    }

    @Override
    public void onAppStatusChange(String packageName, int appStatus) {
        AcsLog.d(LOG_TAG, "onAppStatusChange enter " + packageName
                + " status:" + appStatus);
        // A null package is treated as a block from local activity monitoring.
        if (packageName == null) {
            vncFrameBufferBlocked(ACTIVITY_MONITOR_FB_BLOCK);
            return;
        }
        // Compare with Map and update
        TMSAppInfo appInfo = getAppInfoFromAppName(packageName);
        // For an unknown app or one without remoting info, only a foreground report matters. Other
        // statuses return without any change or event.
        if ((null == appInfo) || (appInfo.getRemotingInfo() == null)) {
            if (APPSTATUS_FOREGRND == appStatus) {
                // Apps which are not remoted are allowed only if they are in
                // the white list
                Cursor c = cntxt.getContentResolver().query(
                        Uri.parse("content://com.samsung.drabefen.acms.pkgnames/pkgname"),
                        new String[] {
                            "pkgname"
                        },
                        "pkgname=?", new String[] {
                            packageName
                        },
                        null);
                if (c == null) {
                    AcsLog.i(LOG_TAG, "query returns null, request framebuffer block! << "
                            + packageName);
                    vncFrameBufferBlocked(ACTIVITY_MONITOR_FB_BLOCK);
                } else {
                    if (c.getCount() > 0) {
                        AcsLog.i(LOG_TAG, packageName
                                + " is in the white list, framebuffer is allowed .");
                        c.moveToFirst();
                    } else {
                        AcsLog.i(LOG_TAG, "request framebuffer block! << " + packageName);
                        vncFrameBufferBlocked(ACTIVITY_MONITOR_FB_BLOCK);
                    }
                    c.close();
                }
            }
            return;
        }

        // Status is recorded and batched for every known remoted app, whatever its protocol. Only
        // VNC foreground changes go on to touch the launch stack and the context.
        changeAppStatus(packageName, appStatus, true);

        // Advertised apps send their real id. Others send appId 0 but keep their own categories,
        // because the second argument of sendAppValuesToVNC maps to getparams' sendZeroAppId.
        if (checkIfAppIsAdvrtsdForClient(appInfo.mAppId)) {
            if ("VNC".equals(appInfo
                    .getRemotingInfo().mprotocolId)) {
                if (APPSTATUS_FOREGRND == appStatus) {
                    updateLaunchStack(appInfo);
                    sendAppValuesToVNC(appInfo, false);

                }

            }
        } else {
            if ("VNC".equals(appInfo
                    .getRemotingInfo().mprotocolId)) {
                if (APPSTATUS_FOREGRND == appStatus) {
                    updateLaunchStack(appInfo);
                    sendAppValuesToVNC(appInfo, true);
                }

            }
        }

    }

    @Override
    public void onAppSwitch() {
        AcsLog.d(LOG_TAG, "AppSwitch button. Go to switchToNativeUI");
        // An app-switch request from the client always returns it to its native UI rather than to
        // another remoted app.
        switchToNativeUI();
    }

    /*
     * onApplicationStarted and onApplicationStopping are notified when an
     * application started or stopped and update the app status accordingly.
     */
    public void onApplicationStarted(String packageName) {
        AcsLog.d(LOG_TAG, "Enter onApplicationStarted << " + packageName);

        if (packageName == null) {
            AcsLog.d(LOG_TAG, "onApplicationStarted : Package name is null");
            return;
        }

        // A start counts as foreground only when the package is also the task watcher's top
        // component.
        String appName = getTopPackage();
        if (packageName.equals(appName)) {
            onAppStatusChange(packageName, APPSTATUS_FOREGRND);
        }
    }

    public void onApplicationStopping(String packageName) {
        AcsLog.d(LOG_TAG, "Enter onApplicationStopping << " + packageName);

        if (packageName == null) {
            AcsLog.d(LOG_TAG, "onApplicationStarted : Package name is null");
            return;
        }

        // The opposite rule: a stop is reported as background only when the package is no longer
        // on top, so a stop of the top app is ignored.
        String appName = getTopPackage();
        if (!packageName.equals(appName)) {
            onAppStatusChange(packageName, APPSTATUS_BACKGRND);
        }
    }

    @Override
    public void onHomeScreen() {
        // Get home screen app list.
        List<TMSAppInfo> homeScreenAppLa = getHomeScreenApp();
        // With no home screen app the client is sent back to its native UI instead.
        if ((homeScreenAppLa == null) || homeScreenAppLa.size() <= 0) {
            AcsLog.d(LOG_TAG, "No homescreen app. Go to switchToNativeUI");
            switchToNativeUI();
        } else {
            // Launch app. first apps choosen.
            TMSAppInfo appInfo;

            // Carmode takes priority over list order. Its lookup by name succeeds because the home
            // list was built from this same map.
            if (isCarModeOnHomeList(homeScreenAppLa)) {
                appInfo = getAppInfoFromAppName("com.sec.android.automotive.drivelink");

                AcsLog.d(LOG_TAG, "Launch Carmode as homescreen app");
            } else {
                AcsLog.d(LOG_TAG, "Launch homescreen app");

                // Otherwise the first app in database order is started.
                appInfo = homeScreenAppLa.get(0);
            }

            startApp(appInfo.mAppId, 0);

        }
    }

    /**
     * This interface is a callback method for Package changes. Updates the
     * app map and events the ids of the changed apps.
     *
     * @param action package action
     * @param apps map of package names and app info
     */
    @Override
    public void onPackageStatusChange(String action, Map<String, TMSAppInfo> apps) {
        AcsLog.d(LOG_TAG, "onPackageStatusChange enter");

        // The message is obtained up front but sent only if at least one id was collected.
        Message msg = handler.obtainMessage(SEND_APPLISTSTATUS);
        StringBuilder eventapplist = new StringBuilder();
        Iterator<Map.Entry<String, TMSAppInfo>> entries;
        Map.Entry<String, TMSAppInfo> entry = null;
        TMSAppInfo appInfo = null;
        // The top package is read once, before any updates, and compared for each changed package.
        String tappPackageName = getTopPackage();

        if (Intent.ACTION_PACKAGE_CHANGED.equals((action))) {
            AcsLog.d(LOG_TAG, "onPackageStatusChange ACTION_PACKAGE_CHANGED");
            entries = apps.entrySet().iterator();
            while (entries.hasNext()) {
                entry = entries.next();
                // The id is read before the update, so the evented id is the one already known. A
                // package new to the map yields null and is not evented on change.
                appInfo = getAppInfoFromAppName(entry.getKey());
                updatePkgFromList(entry.getValue());
                String appName = entry.getKey();
                if (appName.equals(tappPackageName)) {
                    AcsLog.d(LOG_TAG,
                            "Updated app is in foreground. Context information needs to be changed");
                    // Goes through sendAppValuesToVNC, which skips the send when the app's id
                    // equals mPreviousTopAppId.
                    sendAppValuesToVNC(entry.getValue(), false);
                }

                // Id 0 is never evented on any branch.
                if ((null != appInfo) && (0 != appInfo.mAppId)) {
                    eventapplist.append(Integer.toString(appInfo.mAppId));
                    eventapplist.append(",");
                }

            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            AcsLog.d(LOG_TAG, "onPackageStatusChange ACTION_PACKAGE_REMOVED");

            entries = apps.entrySet().iterator();
            while (entries.hasNext()) {
                entry = entries.next();
                // The entry is read before removal, since afterwards the id could no longer be
                // found.
                appInfo = getAppInfoFromAppName(entry.getKey());
                removePkgFromList(entry.getKey());

                if ((null != appInfo) && (0 != appInfo.mAppId)) {
                    eventapplist.append(Integer.toString(appInfo.mAppId));
                    eventapplist.append(",");
                }
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

            AcsLog.d(LOG_TAG, "onPackageStatusChange ACTION_PACKAGE_ADDED");
            entries = apps.entrySet().iterator();
            while (entries.hasNext()) {
                entry = entries.next();
                if (entry.getValue().mPackageName
                        .equals("com.sec.android.automotive.drivelink")) {
                    // The carmode install event is posted before the package is added to the map.
                    CarmodeInstallEventBus
                            .getInstance()
                            .post(CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.INSTALL_FINISHED);
                }
                // addPkgToList keeps an existing entry, so for an already-known package the old
                // entry's id is evented.
                addPkgToList(entry.getValue());
                appInfo = getAppInfoFromAppName(entry.getKey());
                if ((null != appInfo) && (0 != appInfo.mAppId)) {
                    eventapplist.append(Integer.toString(appInfo.mAppId));
                    eventapplist.append(",");
                }

            }
        } else if ("DRABEFEN_APP_UPDATE".equals((action))) {
            AcsLog.d(LOG_TAG, "onPackageStatusChange ACTION_APPLIST_UPDATE");
            entries = apps.entrySet().iterator();
            while (entries.hasNext()) {
                entry = entries.next();
                addPkgToList(entry.getValue());
                appInfo = getAppInfoFromAppName(entry.getKey());
                if ((null != appInfo) && (0 != appInfo.mAppId)) {
                    eventapplist.append(Integer.toString(appInfo.mAppId));
                    eventapplist.append(",");
                }
            }
        }

        // For example, "4,9," is trimmed to "4,9" and sent immediately. Nothing is sent when no
        // ids were collected.
        if (eventapplist.length() > 0) {
            String finalAppList = eventapplist.substring(0, eventapplist.length() - 1);
            Bundle bndl = new Bundle();
            bndl.putString(APP_ID, finalAppList);
            msg.setData(bndl);
            handler.sendMessage(msg);
        }
        AcsLog.d(LOG_TAG, "onPackageStatusChange exit");
    }
    @Override
    public void onUnLocked() {
        // Sends only a context that was saved while locked; without an engine or a saved context
        // nothing is sent.
        if (mTmsEngine == null || "".equals(lastContextParam)) {
            AcsLog.e(LOG_TAG, "Device is unlocked but couldn't send app context");
            return;
        }
        AcsLog.i(LOG_TAG, "Device is unlocked! send saved context message");
        mTmsEngine.sendAppCntxtInfo(lastContextParam);
    }

    /**
     * This Method is used to copy an asset file to a file of the app
     *
     * @param fileName asset file name
     * @param realfilename name of the created file
     * @param overRide whether an existing file is overwritten
     * @return String Returns the created file path
     */
    public String prepareTempFileFromAssets(String fileName,
            String realfilename, boolean overRide) {
		// The target is <filesDir>/<realfilename>, and the same path is returned on success.
		File bmpfile = new File(cntxt.getFilesDir().getPath() + "/"
				+ realfilename);
        if (true == bmpfile.exists()) {
            AcsLog.d(LOG_TAG, "TMServerDevice.prepareTempFileFromAssets appinfo"
                    + realfilename + " file already exist ");
            // An existing file is returned untouched unless overRide is set.
            if (overRide == false) {
                AcsLog.d(LOG_TAG, "TMServerDevice.prepareTempFileFromAssets exit.File exist and"
                        + " overwrite is false ");
                return cntxt.getFilesDir().toString() + "/" + realfilename;
            } else {
                AcsLog.d(LOG_TAG, "TMServerDevice.prepareTempFileFromAssets deleting file "
                        + "since it exists and overwrite is true ");
                // A failed delete is only skipped in the log. openFileOutput with MODE_PRIVATE
                // then replaces the file's contents anyway.
                if (bmpfile.delete()) {
                    AcsLog.d(LOG_TAG, "file deleted successfully");
                }
            }
        }
        InputStream iconStream = null;
        try {
            // Assets are read from the "Common" asset folder; a missing asset returns null before
            // any file is created.
            iconStream = cntxt.getResources().getAssets()
                    .open("Common" + "/" + fileName);
        } catch (IOException e) {
            AcsLog.e(LOG_TAG, "prepareTempFileFromAssets exception hpnd  " + e);
            return null;
        }

        byte buf[] = new byte[1024];
        int len;
        FileOutputStream out = null;

        try {
            out = cntxt.openFileOutput(realfilename, Context.MODE_PRIVATE);
            // Copies in 1024-byte chunks until read returns no more bytes.
            while ((len = iconStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            iconStream.close();
        } catch (IOException exceptn) {
            // On a copy error both streams are closed separately, so a failure in one close does
            // not skip the other, and null is returned.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                AcsLog.e(LOG_TAG, "prepareTempFileFromAssets out.close() exception hpnd  " + e);
            }
            try {
                iconStream.close();
            } catch (IOException e) {
                AcsLog.e(LOG_TAG, "prepareTempFileFromAssets deviceIcon.close() exception hpnd " + e);

            }
            AcsLog.e(LOG_TAG, "prepareTempFileFromAssets exception hpnd  " + exceptn);
            return null;
        }

        return cntxt.getFilesDir().toString() + "/" + realfilename;
    }

    /**
     * This interface is used to register the IAppStatusEventsListener which
     * gets the app status and app list updates
     *
     * @param mAppStatusListener listener interface object
     */
    public void regAppStatusEventListener(
            IAppStatusEventsListener mAppStatusListener) {
        AcsLog.d(LOG_TAG, "RegAppStatusUpdateListener Enter");
        // Only one listener is kept; a second registration replaces the first.
        mAppStatusEventsListener = mAppStatusListener;
        AcsLog.d(LOG_TAG, "RegAppStatusUpdateListener Exit");

    }

    /**
     * This Interface is used to Register the holder. It adds the Application
     * holder to the map
     *
     * @param holderName - Name of the holder
     * @param holderIntfc - Instance of holder
     */
    public synchronized void registerAppHolder(String holderName,
            IAppsHolderInterface holderIntfc) {
        if ((holderName == null) || (holderIntfc == null)) {
            AcsLog.e(LOG_TAG, "registerAppHolder exit.Inavlid params");
            return;
        }
        AcsLog.d(LOG_TAG, "registerAppHolder .holderName = " + holderName);
        // Registering under an existing name replaces the map entry. The new holder's apps then
        // overwrite any entries with the same package names.
        mAppHolders.put(holderName, holderIntfc);
        // The listener is registered before the app list is read, so status changes during the
        // read are not lost.
        holderIntfc.regAppStatusEventListener(this);
        getHolderAppList(holderIntfc);
        AcsLog.d(LOG_TAG, "registerAppHolder exit");

    }

    /**
     * This interface is used to register a callback which gets the status
     * events, i.e the launch of an app
     */
    public void registerCallback(TMSAppManager.StatusCallack tempstatusCb) {
        AcsLog.d(LOG_TAG, "registerCallback enter ");
        // Only one callback is kept; a later registration replaces it, and null turns the launch
        // callbacks off.
        mStatusCallack = tempstatusCb;
        AcsLog.d(LOG_TAG, "registerCallback exit ");

    }

    /**
     * This interface is used to register the IRtpparams.
     */
    public void registerIRtpParamsHolder(IRtpParams holderIntfc) {
        AcsLog.d(LOG_TAG, "registerIRtpParamsHolder enter");
        // This holder is consulted for payload queries and for setAudioIplAndMpl; with null those
        // calls return empty or null.
        mRtpParamsHolder = holderIntfc;
        AcsLog.d(LOG_TAG, "registerIRtpParamsHolder exit");
    }

    /**
     * Removes the app id from the notification supported apps and events the
     * modified list
     */

    public void removeFromNotificationSupportedApps(int appID) {
        AcsLog.d(LOG_TAG, "removeFromNotificationSupportedApps() enter appID = " + appID);
        if (mNotificationSupportedApps != null) {
            // Walks backwards so that removing by index does not skip the next element, which
            // removes every copy of the id.
            for (int i = mNotificationSupportedApps.size() - 1; i >= 0; i--) {
                Integer packageId = mNotificationSupportedApps.get(i);
                if (packageId.intValue() == appID) {
                    mNotificationSupportedApps.remove(i);
                }
            }
            ArrayList<Integer> sendnotificationAppIDs = getNotificationSupportedApps();
            if (sendnotificationAppIDs != null) {
                Message msg = handler.obtainMessage(SEND_NOTI_APPLIST_STATUS);
                Iterator<Integer> appId_Itr = sendnotificationAppIDs
                        .iterator();
                String appIdlist = "";
                while (appId_Itr.hasNext()) {
                    appIdlist += Integer.valueOf(appId_Itr.next()).intValue()
                            + ",";
                }
                // After the last id is removed the event carries an empty string rather than being
                // skipped.
                if (appIdlist.length() > 0) {
                    appIdlist = appIdlist.substring(0,
                            appIdlist.length() - 1);
                }
                Bundle bndl = new Bundle();
                bndl.putString(APP_ID, appIdlist);
                msg.setData(bndl);
                handler.sendMessage(msg);
            }
        }
        AcsLog.d(LOG_TAG, "removeFromNotificationSupportedApps exit  ");
    }

    /**
     * Removes a VNC app which is not supported by the client.
     */
    public void removeUnsupportedVncApp(String packageName) {
        AcsLog.d(LOG_TAG, "Client is not supporting app " + packageName);
        TMSAppInfo app = mAppInfoMap.get(packageName);
        // Only VNC apps are removed, from both the map and the user app holder; other protocols
        // are left in place.
        if (app != null && app.getRemotingInfo() != null
                && "VNC".equals(app.getRemotingInfo().mprotocolId))
        {
    		mAppInfoMap.remove(packageName);
            usrAppHldr.removeUnsupportedVncApp(packageName);
        }
    }

    public void sendAppListChange() {
        AcsLog.d(LOG_TAG, "sendAppListChange list");
        StringBuilder eventapplist = new StringBuilder();
        TMSAppInfo appInfo = null;
        // The ids come from getCertifiedAppList, so only remoted certified apps are announced;
        // null or empty sends nothing.
        List<TMSAppInfo> certifiedlist = getCertifiedAppList();
        if (certifiedlist != null) {
            for (TMSAppInfo temp : certifiedlist) {
                appInfo = temp;
                eventapplist.append(Integer.toString(appInfo.mAppId));
                eventapplist.append(",");

            }
            if (eventapplist.length() > 0) {

                Message msg = handler.obtainMessage(SEND_APPLISTSTATUS_LOOP);
                String finalAppList = eventapplist.substring(0, eventapplist.length() - 1);
                Bundle bndl = new Bundle();
                bndl.putString(APP_ID, finalAppList);
                msg.setData(bndl);
                // The first delivery happens after 100 ms, and the handler then repeats every 500
                // ms. Each call starts another loop, and stopSendingApplistChange removes every
                // pending copy at once.
                handler.sendMessageDelayed(msg, 100);
                AcsLog.d(LOG_TAG, "sendAppListChange:" + finalAppList);
            } else
                return;
        } else {
            AcsLog.d(LOG_TAG, "There are no certified apps so, no use of sending applistchange");
        }
    }

    public void sendAppValuesToVNC(TMSAppInfo topApp, boolean sendfalseAppID) {

        AcsLog.d(LOG_TAG, "sendAppValuesToVNC topApp enter sendfalseAppID = " + sendfalseAppID);
        if (topApp == null) {
            AcsLog.d(LOG_TAG, "sendAppValuesToVNC appInfo is null");
            return;
        }
        int eventedAppId = topApp.mAppId;

        AcsLog.d(LOG_TAG, "sendAppValuesToVNC proceede to sent params to VNC mPreviousTopAppId = "
                + mPreviousTopAppId);

        AcsLog.d(LOG_TAG, "sendAppValuesToVNC evented app id is " + eventedAppId);

        // The same app is not sent twice in a row: app 7 followed by app 7 sends once. Id -1, used
        // by switchToNativeUI, is always sent.
        if ((eventedAppId == mPreviousTopAppId) && (eventedAppId != -1)) {

            AcsLog.d(LOG_TAG,
                    "sendAppValuesToVNC evented appid/topapp is same as previous top app id!!!!!!!."
                            + "Eventing might have been already done");
        } else {
            AcsLog.d(LOG_TAG,
                    "sendAppValuesToVNC evented appid/topapp is not same as previous top app id");

            // Parameters are built before the engine check, but mPreviousTopAppId is updated only
            // when an engine is present.
            TmParams params = getparams(topApp, sendfalseAppID);

            if (mTmsEngine == null) {
                AcsLog.e(LOG_TAG, "mTmsEngine is null so can't send app context");
                return;
            }
            mPreviousTopAppId = eventedAppId;
            // Device is locked: keep the context for onUnLocked and send the
            // lock screen context once
            if (AcsDeviceMngr.getJAcsDeviceMngr().getDeviceLockStatus() == 1) {
                // While locked, the app's real context is saved for onUnLocked. Only the first
                // locked send is replaced with the lock screen app's context, or with fixed values
                // when that app is null.
                lastContextParam = params.flatten();
                if (!isLockScreenContextSent) {
                    if (mLockScreenAppInfo != null) {
                        // The lock screen app is sent with its own real id, not with a zero id.
                        params = getparams(mLockScreenAppInfo, false);

                    } else {
                        // send zero app id
                        params.set("appId", 0);
                        params.set("AppCatgryTrstLvl", 128);
                        params.set("CntntCatgryTrstLvl", 128);
                        params.set("AppCategory", 65539);
                        params.set("CntCategory", 1); //Navigation
                        params.set("Orientation", 0);
                        params.set("rulesInfo", 0);
                    }
                    AcsLog.i(LOG_TAG, "sending lock screen context");
                    isLockScreenContextSent = true;
                }
            }

            mTmsEngine.sendAppCntxtInfo(params.flatten());
        }
    }

    public void setAudioIplAndMpl(int systemIpl, int systemMpl) {
        AcsLog.d(LOG_TAG, "setAudioIplandMpl enter ");
        if (mRtpParamsHolder != null) {
            // The holder returns the ids whose parameters changed, and the map is refreshed from
            // it. This cast assumes the RTP holder also implements IAppsHolderInterface.
            List<Integer> applist = mRtpParamsHolder.setIplAndMpl(systemIpl,
                    systemMpl);
            updateHolderApplicationList((IAppsHolderInterface) mRtpParamsHolder);
            StringBuilder eventapplist = new StringBuilder();
            Iterator<Integer> appidentry = applist.iterator();
            while (appidentry.hasNext()) {
                eventapplist.append(Integer.toString(appidentry.next()
                        .intValue()) + ",");
            }
            // For example, ids [5, 6] go out once as "5,6"; an empty result sends nothing.
            if (eventapplist.length() > 0) {
                Message msg = handler.obtainMessage(SEND_APPLISTSTATUS);
                String tmp = eventapplist.substring(0,
                        eventapplist.length() - 1);
                Bundle bndl = new Bundle();
                bndl.putString(APP_ID, tmp);
                msg.setData(bndl);
                handler.sendMessage(msg);
            }

        } else {
            AcsLog.d(LOG_TAG, "setAudioIplandMpl registerIRtpParamsHolder is null exit ");
        }
        AcsLog.d(LOG_TAG, "setAudioIplandMpl exit ");
    }

    public void setClientSupportedPayloads(ArrayList<Integer> clientrtpPayloads, int clientId) {
        AcsLog.d(LOG_TAG, "setClientSupportedPayloads enter ");
        AcsLog.d(LOG_TAG, "setClientSupportedPayloads exit ");
    }

    /**
     * This interface is used to set the native interface created by the TMS
     * Engine.
     */
    public void setNativeInterface(TmsEngine tmsEngine) {
        AcsLog.d(LOG_TAG, "setNativeInterface");
        // Context sends, VNC switching and session termination all go through this engine; before
        // it is set, those calls only log or do nothing.
        mTmsEngine = tmsEngine;
    }

    public void setVNCenable(boolean aflag) {
        AcsLog.d(LOG_TAG, "setVVNCenable enter flag " + aflag);
        if (mTmsEngine != null) {
            mTmsEngine.setVNCenable(aflag);
        }
        AcsLog.d(LOG_TAG, "setVVNCenable exit");
    }

    public boolean startApp(int appId, int k) {
        AcsLog.d(LOG_TAG, "startApp enter");
        boolean result = false;
        TMSAppInfo appinfo = getAppInfoFromAppId(appId);
        if (appinfo == null) {
            AcsLog.e(LOG_TAG, "startApp : no app with id " + appId);
            return result;
        }

        // Delegates to the holder that owns the app, as stamped by getHolderAppList or
        // updateApplicationList.
        result = appinfo.mAppHolder.startApp(appinfo.mPackageName);
        if (result == true) {
            AcsLog.d(LOG_TAG, "startApp exit.App,  ,started succesfully");
            if (mStatusCallack != null) {
                mStatusCallack.cb(STATUS_CB_EVENT_APPLAUNCHED, appId, null);
            }
            // Status is set directly without a batched event, and only VNC apps are moved to the
            // top of the launch stack.
            appinfo.mAppStatus = APPSTATUS_FOREGRND;
            if (appinfo.getRemotingInfo() != null
                    && "VNC".equals(appinfo.getRemotingInfo().mprotocolId)) {
                updateLaunchStack(appinfo);
            }
        } else {
            AcsLog.e(LOG_TAG, "startApp exit.App,  ,staring failed");
        }
        return result;
    }

    public boolean stopApp(int appId) {
        AcsLog.d(LOG_TAG, "stopApp enter");
        TMSAppInfo appinfo = getAppInfoFromAppId(appId);
        if (appinfo == null) {
            AcsLog.e(LOG_TAG, "stopApp : no app id " + appId);
            return false;
        }
        // The background status is captured before stopping, because the status is overwritten
        // with NOTRUNNING below.
        Boolean background = false;
        if (appinfo.mAppStatus == APPSTATUS_BACKGRND) {
            background = true;
        }
        AcsLog.d(LOG_TAG, "stopApp Call forceStopPackage");
        appinfo.mAppHolder.stopApp(appinfo.mPackageName);

        // Set Status to not running as broadcast does not get it
        appinfo.mAppStatus = APPSTATUS_NOTRUNNING;
        // Only a stopped background app is reported through onAppStatusChange with 22. That
        // batches a status event but sends no context, since the status is not foreground.
        if (background) {
            AcsLog.d(LOG_TAG, "stopApp sending fake notify");
            onAppStatusChange(appinfo.mPackageName, appinfo.mAppStatus);
        }

        AcsLog.d(LOG_TAG, "stopApp Exit ");
        return true;
    }

    public void stopSendingApplistChange() {
        AcsLog.d(LOG_TAG, "stopSendingApplistChange");
        // Removes every pending looping message, including those from repeated sendAppListChange
        // calls.
        handler.removeMessages(SEND_APPLISTSTATUS_LOOP);
    }

    public void switchToNativeUI() {

        AcsLog.i(LOG_TAG, "send to HU, switch native UI event!");
        // A synthetic app with id -1 always gets past the repeat check in sendAppValuesToVNC. It
        // goes out with appId 0, and its null orientation maps to ORIENTATION_BOTH.
        // mPreviousTopAppId becomes -1, so the next real app is always sent.
        TMSAppInfo ntApp = new TMSAppInfo();
        ntApp.mAppId = -1;
        ntApp.mAppCategory = 0xF000FFFF;
        sendAppValuesToVNC(ntApp, true);

    }

    public void terminateCurrentSession() {
        if (mTmsEngine != null) {

            mTmsEngine.terminateCurrentSession();
        }
    }

    // Reloads the apps of all holders with their app ids from the app
    // database
    public Map<String, TMSAppInfo> updateApplicationList() {
        AcsLog.d(LOG_TAG, "updateApplicationList enter");
        Map.Entry<String, Object> entry;
        TMSAppInfo appInfo;
        // Each holder app gets its id from the database. A package without an id is neither
        // stamped nor put into the map, so an entry it already had stays unchanged.
        Iterator<Map.Entry<String, Object>> holdIterator = mAppHolders
                .entrySet().iterator();
        while (holdIterator.hasNext()) {
            entry = holdIterator.next();
            IAppsHolderInterface iholder = (IAppsHolderInterface) entry.getValue();
            for (TMSAppInfo tmp : iholder.getAppList().values()) {
                appInfo = tmp;

                /* derive App ID */

                appInfo.mAppId = AppDbInterface.getAppDbInterface(cntxt).getAppId(
                        appInfo.mPackageName);
                if (appInfo.mAppId == -1) {
                    AcsLog.e(LOG_TAG, "AppId not found in db for package + "
                            + appInfo.mPackageName + "!!! ");
                    continue;
                }
                appInfo.mAppHolder = iholder;

                mAppInfoMap.put(appInfo.mPackageName, appInfo);
                AcsLog.d(LOG_TAG, "updateApplicationList added new app id=" + appInfo.mAppId
                        + " from holder " + entry.getKey());
            }
        }
        AcsLog.d(LOG_TAG, "updateApplicationList exit");
        return mAppInfoMap;
    }

    /**
     * This method puts the applications of the given holder into the app map
     */

    public void updateHolderApplicationList(IAppsHolderInterface holderIntfc) {
        AcsLog.d(LOG_TAG, "updateHolderApplicationList enter");
        // Copies the holder's values before iterating and overwrites map entries by package name.
        List<TMSAppInfo> mList = new LinkedList<TMSAppInfo>(holderIntfc.getAppList().values());
        for (TMSAppInfo tmp : mList) {
            mAppInfoMap.put(tmp.mPackageName, tmp);
        }
        AcsLog.d(LOG_TAG, "updateHolderApplicationList exit");
    }

    public void updateLaunchStack(TMSAppInfo appInfo) {
        TMSAppInfo top = mLaunchedAppStack.peekFirst();
        // Moves the app to the front using TMSAppInfo.equals. For stack [A, B, C], launching B
        // gives [B, A, C], and launching A again when it is already first changes nothing.
        if (top != null && top.equals(appInfo)) {
            AcsLog.d(LOG_TAG, "Already in foreground no need to change");
        } else {
            mLaunchedAppStack.remove(appInfo);
            mLaunchedAppStack.addFirst(appInfo);
        }

    }

    /**
     * Handles a framebuffer block either from the client (a real app id) or from local activity
     * monitoring (ACTIVITY_MONITOR_FB_BLOCK). It chooses between relaunching an app, switching to
     * the native UI and terminating the VNC session.
     */
    public void vncFrameBufferBlocked(int appId) {

        AcsLog.d(LOG_TAG, "vncFrameBufferBlocked appId = " + appId);
        ClientprofileNode client = TMClientProfileService.getClientProfileFromId(0);
        String clientName = "";
        String clientID = "";
        if (client != null) {
            clientName = client.mManufacturer;
            // Null profile fields become empty strings, so the prefix checks in isOldVWHU simply
            // fail instead of receiving null.
            clientName = (clientName == null) ? "" : clientName;
            clientID = client.mClientID;
            clientID = (clientID == null) ? "" : clientID;
        }
        AcsLog.e(LOG_TAG, "vncFrameBufferBlocked from Manufacturer = " + clientName);
        PackageManager pm = cntxt.getPackageManager();
        if (appId != ACTIVITY_MONITOR_FB_BLOCK) {
            AcsLog.d(LOG_TAG, "vncFrameBufferBlocked: Framebuffer block from ML Client");
            TMSAppInfo carmodeApp = getAppInfoFromAppName("com.sec.android.automotive.drivelink");
            // When the client supports carmode and carmode is in the map, carmode is relaunched no
            // matter what the stack holds.
            if (((client != null) && client.mIsCarmodeSupported)
                    && (carmodeApp != null)) {
                AcsLog.d(LOG_TAG, " vncFrameBufferBlocked: This HU has CARMODE as home app -> relaunch carmode");
                startApp(carmodeApp.mAppId, 0);
            } else if (!mLaunchedAppStack.isEmpty()) {
                if (isOldVWHU(clientName, clientID)) {
                    // relaunch the most recent certified app below the blocked one
                    mLaunchedAppStack.removeFirst();
                    Iterator<TMSAppInfo> appinfo_itr = mLaunchedAppStack.iterator();
                    TMSAppInfo appinfo = null;
                    while (appinfo_itr.hasNext()) {
                        appinfo = appinfo_itr.next();
                        if (appinfo.flagCertified) {
                            startApp(appinfo.mAppId, 0);
                            return;
                        }
                    }

                } else {
                    switchToNativeUI();
                    return;
                }

            } else

            {
                // With an empty stack, old head units get nothing and all others return to the
                // native UI.
                if (isOldVWHU(clientName, clientID)) {
                    AcsLog.d(LOG_TAG, "No use of relaunch, it will still get blocked. so save BW and keep quiet");
                } else {
                    switchToNativeUI();
                }
            }

        } else {
            if (isOldVWHU(clientName, clientID)) {
            	
                TelephonyManager telManager = (TelephonyManager) cntxt
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // During an active or ringing call, old head units ignore the local block.
                if (telManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                        || telManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                    AcsLog.i(LOG_TAG, "do not proceed to vnc block during call!");
                    return;
                }

                if (!mLaunchedAppStack.isEmpty()) {
                    // The most recent remoted app is relaunched with an explicit launch action
                    // limited to its package; the first matching activity is used.
                    TMSAppInfo appinfo = mLaunchedAppStack.peekFirst();
                    Intent launch = new Intent("com.drabefen.android.app.LAUNCH");
                    AcsLog.d(LOG_TAG, "relaunching :" + appinfo.mPackageName);
                    launch.setPackage(appinfo.mPackageName);
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    List<ResolveInfo> resInfo = pm.queryIntentActivities(launch,
                            PackageManager.MATCH_DEFAULT_ONLY);

                    // A package without an activity for this action is not relaunched.
                    if (resInfo.isEmpty()) {
                        return;
                    }

                    AcsLog.d(LOG_TAG, "relaunched Activity: " + resInfo.get(0).activityInfo.name
                            + " App: " + resInfo.get(0).activityInfo.packageName);

                    launch.setComponent(new ComponentName(resInfo.get(0).activityInfo.packageName,
                            resInfo.get(0).activityInfo.name));

                    try {
                    	DisplayManager dm = (DisplayManager)cntxt.getSystemService(Context.DISPLAY_SERVICE);
                    	int drabeFenDisplayID = 0;
                    	// 0 doubles as "not found". The default display also has id 0, so the
                    	// activity is started only on a display named "DrabeFenDisplay" with
                    	// another id.
                    	drabeFenDisplayID = Arrays.stream(dm.getDisplays()).filter(display ->
                        display.getName().equals("DrabeFenDisplay")).findFirst()
                        .map(Display::getDisplayId).orElse(0);

                    	if (drabeFenDisplayID != 0) {
	                        ActivityOptions option = ActivityOptions.makeBasic();
	                        option.setLaunchDisplayId(drabeFenDisplayID);

                            // Starts the activity only on the display named "DrabeFenDisplay",
                            // through ActivityOptions.setLaunchDisplayId.
                            cntxt.startActivity(launch, option.toBundle());
                    	} else {
                    		AcsLog.e(LOG_TAG, "ERROR No DrabeFen Display found");
                    	}

                    } catch (ActivityNotFoundException e) {
                        AcsLog.e(LOG_TAG, "Exception caught: can not Find the activity " + e);
                        return;
                    }
                } else {
                    // With nothing to relaunch, old head units end the VNC session.
                    AcsLog.e(LOG_TAG, "terminateVNCSession");
                    if (mTmsEngine != null) {
                        mTmsEngine.terminateVNCSession();
                    }
                }
            } else {
                AcsLog.e(LOG_TAG, "ACTIVITY_MONITOR_FB_BLOCK switchToNativeUI");
                switchToNativeUI();
            }
        }

        AcsLog.d(LOG_TAG, "vncFrameBufferBlocked exit");
    }

    /**
     * Written under the manager's monitor in init and deinit, and read without it by the Observer
     * callbacks.
     */
    public boolean isInited = false;

    // App Database observer
    public Observer mObserver = null;

    /**
     * Class extend contentobserver to track changes of the app entries in the
     * database
     */
    private class Observer extends ContentObserver {

        public Observer(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean SelfChange) {

            // Changes that arrive after deinit, or before the first init, are dropped.
            if (!isInited) {
                AcsLog.d(LOG_TAG, "Observer.onChange .In process of deinit. Ignore the callback");
                return;
            }
            AcsLog.d(LOG_TAG, "Observer.onChange : State is inited.");
            // Forwards to the two-argument overload, so both callback forms end in the same
            // refresh.
            this.onChange(SelfChange, null);

        }

        /**
         * Gets called when a changed is carried out
         */
        @Override
        public void onChange(boolean SelfChange, Uri uri) {

            AcsLog.i(LOG_TAG, "On change in Acms Db");
            if (!isInited) {

                AcsLog.d(LOG_TAG, "Observer.onChange uri.In process of deinit. Ignore the callback");
                return;
            }
            AcsLog.d(LOG_TAG, "Observer.onChange uri : State is inited.");

            // Asks the user app holder to re-read its certified apps from the app database.
            usrAppHldr.updateCertifiedApps();
        }
    }

}
