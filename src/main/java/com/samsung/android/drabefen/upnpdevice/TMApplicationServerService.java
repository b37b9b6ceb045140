/*
 * Serves the UPnP application server actions: it checks that each request came in on the session's
 * local address, dispatches on the action name, and answers with app listings, app status,
 * certification data, or launch and terminate results. Listings are built by copying the manager's
 * application map and passing the copy through the static filters: client support first, then (for
 * certified lists) member entities, then the shortcut variants from mVariantAppList are appended.
 * The result is turned into XML, signed, and cut to start at the root element. Launch answers use
 * the transport endpoints stored by the set*Params methods. Signed certification XML is cached in
 * mAppCertInfoMap under lock. mPrepareHandler fills that cache on the main looper and also applies
 * allowed-app lists there. mIsInstalling is shared between prepareAppList, the install event bus
 * callback and every filter call.
 */
package com.samsung.android.drabefen.upnpdevice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.SparseArray;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.drabefen.DapServer.TcpDapServer;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;
import com.samsung.android.drabefen.appmanager.BtAppholder;
import com.samsung.android.drabefen.appmanager.TMSAppInfo;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.util.AcsInternalPresentation;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.CarmodeInstallEventBus;
import com.samsung.android.drabefen.util.XmlSigning;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;
import com.samsung.mlupnp.upnp.Action;
import com.samsung.mlupnp.upnp.Argument;
import com.samsung.mlupnp.upnp.control.ActionListener;
import com.samsung.mlupnp.xml.Node;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * An object of this class handles all UPnP operations related to application launch, termination, retrieving launched applications,
 * retrieving installed applications list etc.
 *
 */

public class TMApplicationServerService implements ActionListener, IClientProfileSetListener {
    public static final String LOG_TAG = "TMSAppServerSvc";
    /**
     * Start tag searched for in the signer's output. Everything before its first occurrence is cut
     * off in formCertifiedAppInfo and prepareCertInfo.
     */
    public static final String CERTIFICATION = "<certification";
    /**
     * Start tag searched for in the signed listing, so prepareAppList returns text that begins at
     * the appList element.
     */
    public static final String APP_LIST = "<appList";
    /**
     * Protocol id that removeUnsupportedAppByClient compares with the app's remoting info to apply
     * the RTP payload rules.
     */
    public static final String RTP = "RTP";
    /**
     * Builds the per-app child nodes for a listing from the current client and current app set on
     * it, and applies the listing and certificate filters.
     */
    public TMSAppServerSvcActionHelper mTMSAppServerSvcActionHelper;
    /**
     * Supplies the application map (keyed by string), the certified list, lookup by app id, start
     * and stop, and the engine used for display service and allowed lists.
     */
    public TMSAppManager mDeviceAppManager;
    /**
     * Subscription to the car mode install event bus, made in the constructor. Its callback clears
     * mIsInstalling when SETUPWIZARD_FINISHED arrives.
     */
    public Disposable mDisposable = null;
    public String mVncIp = null;
    /**
     * Port part of the VNC AppURI, written together with mVncIp under the instance monitor.
     */
    public int mVncPort = 0;
    /**
     * Host shared by both RTP URIs. Server and client packages differ only in which port follows
     * it.
     */
    public String mRtpIp = null;
    /**
     * Port used for the packages "RTP Server 0", "RTP Server 98" and "RTP Server 99".
     */
    public int mRtpServerPort = 0;
    /**
     * Port used for the five "RTP Client" package names matched in actionLaunch.
     */
    public int mRtpClientPort = 0;
    /**
     * Bluetooth address placed before the SEID or RFCOMM channel in BTA2DP and BTHFP URIs.
     */
    public String mBtMac = null;
    public String mDapIp = null;
    public int mDapPort = 0;
    public String mCdbIp = null;
    public int mCdbPort = 0;
    public Context mContext = null;
    /**
     * Set to true by prepareAppList when the launcher package is listed with a version that is not
     * skipped. This class only ever sets it to true. It is saved to shared preferences, changes
     * the per-app listing rules, and adds a broadcast on VNC launches.
     */
    public boolean mCarModeLauncherAppPresent = false;
    /**
     * Manufacturer of the client whose list was built last. It feeds the VWAG_ prefix test and the
     * isOldVWHU check.
     */
    public String mClientProfManufactID = null;
    /**
     * Client id of the client whose list was built last. Both isOldVWHU and isNewVWHU read it.
     */
    public String mClientProfClientID = null;
    /**
     * Category value compared with mAppCategory. Apps with this category are dropped from listings
     * sent to session version 1.0 clients.
     */
    public static final int TM_APP_CONVERSATIONAL_AUDIO_CATEGORY = 0xf0000020;
    /**
     * Each error code below is paired with its text in action.setStatus, and that pair is what the
     * client receives.
     */
    public static final int BAD_APPID = 810;
    public static final String BAD_APPID_STR = "Bad AppId";

    public static final int LAUNCH_FAILED = 813;
    public static final String LAUNCH_FAILED_STR = "Launch Failed";

    public static final int RESOURCE_BUSY = 814;
    public static final String RESOURCE_BUSY_STR = "Resource Busy";

    public static final int INVALID_PROFILEID = 830;
    public static final String INVALID_PROFILEID_STR = "Invalid Profile ID";

    public static final int INAVLID_ARGUMENT = 820;
    public static final String INAVLID_ARGUMENT_STR = "Inavlid Argument";

    public static final int OPERATION_REJECTED = 701;
    public static final String OPERATION_REJECTED_STR = "Operation Rejected";

    /**
     * Value of mAppStatus reported as "Foreground". APPSTATUS_BACKGRND is reported as
     * "Background", and any other value as "Notrunning".
     */
    public static final int APPSTATUS_FOREGRND = 20;
    public static final int APPSTATUS_BACKGRND = 21;
    /**
     * Return codes of terminateApp, read by actionTerminate. SOAP_ERROR and REQUEST_ERROR fail the
     * action. TERMINATE_FAILED and TERMINATE_SUCCESS both succeed, writing "false" or "true" to
     * TerminationResult.
     */
    public static final int REQUEST_ERROR = -3;
    public static final int SOAP_ERROR = -1;
    public static final int TERMINATE_FAILED = -2;
    public static final int TERMINATE_SUCCESS = 0;
    /**
     * Shortcut variants built by addVariants whenever a client profile is set. They are appended,
     * unfiltered, after filtering in getAppList and getCertifiedAppList.
     */
    public ArrayList<TMSAppInfo> mVariantAppList = new ArrayList<TMSAppInfo>();
    /**
     * Message code telling mPrepareHandler to sign and cache certificate XML for the certified
     * list. arg1 carries the profile id.
     */
    public static final int PREPARE_APP_CERT_INFO = 2;
    /**
     * Message code telling mPrepareHandler to turn the profile's allowed-app strings into package
     * lists for the engine. obj carries the ClientprofileNode.
     */
    public static final int SET_ALLOWED_APP_LIST = 3;
    /**
     * Results of isAppCertified. Invalid means the request was rejected, and in most cases a
     * status has already been set.
     */
    public static final int Certified = 1;
    public static final int NotCertified = 0;
    public static final int Invalid = -1;

    /**
     * Starts true and is recomputed in clientProfileSet. getAppListAction passes it to
     * startDisplayService on every listing.
     */
    public boolean mHasVNCApp = true;
    /**
     * True while a car mode install is under way. It is set by prepareAppList and cleared there or
     * by SETUPWIZARD_FINISHED. While it is set, removeUnsupportedAppByClient keeps only the stub
     * and the launcher among VNC apps.
     */
    public boolean mIsInstalling = false;

    /**
     * Monitor guarding mAppCertInfoMap. The map is filled on the main looper and read, trimmed or
     * cleared from action threads.
     */
    public final Object lock;
    /**
     * Maps an app id to its signed certification XML. An empty string marks an app that was
     * checked but is not certified. Launch and removeCachedCertInfo delete entries, so the next
     * request rebuilds the XML with the nonce current at that time.
     */
    public SparseArray<String> mAppCertInfoMap;

    /**
     * Runs on the main looper, so both jobs happen after the posting action has returned. A client
     * may therefore be answered before the cache or the allowed lists are updated.
     */
    public Handler mPrepareHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PREPARE_APP_CERT_INFO: {
                    AcsLog.d(LOG_TAG, "Preparing cert info");
                    // arg1 is treated as the profile id for filtering. The only sender shown posts
                    // 0.
                    List<TMSAppInfo> appList = getCertifiedAppList(msg.arg1,
                            mDeviceAppManager, mVariantAppList, mIsInstalling);
                    for (TMSAppInfo appInfo : appList) {
                        // Only apps without a cached entry are signed, so an existing entry,
                        // including "", is kept until deleted. prepareCertInfo runs outside the
                        // lock, and only the put is guarded.
                        if (mAppCertInfoMap.get(appInfo.mAppId) == null) {
                            String xmlString = prepareCertInfo(appInfo.mAppId);
                            synchronized (lock) {
                                mAppCertInfoMap.put(appInfo.mAppId, xmlString);
                            }

                        }
                    }
                    AcsLog.d(LOG_TAG, "Preparing cert info - Exit");
                    break;
                }
                case SET_ALLOWED_APP_LIST:
                    // The node's two allowed-list strings were stored by
                    // SetAllowedApplicationsList just before this message was sent.
                    ClientprofileNode node = (ClientprofileNode) msg.obj;
                    ArrayList<String> allowedAppListRestricted = new ArrayList<String>();
                    ArrayList<String> allowedAppListNonRestricted = new ArrayList<String>();
                    int appId = -1;
                    // Live view of the manager's map values, scanned once per listed id below.
                    Collection<TMSAppInfo> apps = mDeviceAppManager.getApplicationMap().values();

                    // Each list string has three forms. "*" allows every package in the map. ""
                    // allows none. Anything else is read as comma-separated hex ids, each trimmed
                    // and parsed. For example, "0x10, bad" adds only the package of app 0x10.
                    // Tokens that fail to parse give -1 and match no app.
                    if ("*"
                            .equals(node.mAllowedAppListRestricted)) {
                        AcsLog.d(LOG_TAG,
                                "wildcard char, all apps allowed in restricted mode");
                        for (TMSAppInfo tmsAppInfo : apps) {
                            allowedAppListRestricted.add(tmsAppInfo.mPackageName);
                        }
                    } else if ("".equals(node.mAllowedAppListRestricted)) {
                        AcsLog.d(LOG_TAG, "None app allowed in restricted mode");
                    } else {
                        String[] restrictedAppListRestricted = node.mAllowedAppListRestricted
                                .split(",");
                        for (String app : restrictedAppListRestricted) {
                            appId = getAppIdIntFromString(app.trim());
                            for (TMSAppInfo tmsAppInfo : apps) {
                                // The first app whose id matches wins, so duplicate ids across map
                                // entries add a single package.
                                if (appId == tmsAppInfo.mAppId) {
                                    AcsLog.d(LOG_TAG, "Adding restricted mode app:" + tmsAppInfo.mPackageName);
                                    allowedAppListRestricted.add(tmsAppInfo.mPackageName);
                                    break;
                                }
                            }
                        }
                    }

                    // Same three forms as the restricted list, applied to the non-restricted
                    // string.
                    if ("*"
                            .equals(node.mAllowedAppListNonRestricted)) {
                        AcsLog.d(LOG_TAG,
                                "wildcard char, all apps allowed in nonrestricted mode");
                        for (TMSAppInfo tmsAppInfo : apps) {
                            allowedAppListNonRestricted.add(tmsAppInfo.mPackageName);
                        }
                    } else if ("".equals(node.mAllowedAppListNonRestricted)) {
                        AcsLog.d(LOG_TAG, "None app allowed in nonrestricted mode");
                    } else {
                        String[] tAllowedAppListNonRestricted = node.mAllowedAppListNonRestricted
                                .split(",");
                        for (String app : tAllowedAppListNonRestricted) {
                            appId = getAppIdIntFromString(app.trim());
                            for (TMSAppInfo tmsAppInfo : apps) {
                                if (appId == tmsAppInfo.mAppId) {
                                    AcsLog.d(LOG_TAG, "Adding nonrestricted mode app:" + tmsAppInfo.mPackageName);
                                    allowedAppListNonRestricted.add(tmsAppInfo.mPackageName);
                                    break;
                                }
                            }
                        }
                    }
                    // Both package lists are handed to the engine together, replacing whatever it
                    // held before.
                    mDeviceAppManager.getTmsEngine().setAllowedAppList(
                            allowedAppListRestricted, allowedAppListNonRestricted);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The constructor is called with device app manager instance.
     *
     * @param context : Context.
     * @param manager : The instance of TMSAppManager.
     */
    public TMApplicationServerService(Context context, TMSAppManager manager) {
        mDeviceAppManager = manager;
        mContext = context;
        // One helper per service. prepareAppList sets its current client and current app as each
        // listing is built.
        mTMSAppServerSvcActionHelper = new TMSAppServerSvcActionHelper(mContext);
        mAppCertInfoMap = new SparseArray<String>();
        lock = new Object();

        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // Only SETUPWIZARD_FINISHED is acted on. Other install events pass through, and stream
        // errors are only logged.
        mDisposable = CarmodeInstallEventBus.getInstance().getBusObservable()
                .subscribe(evt -> {
                    if (evt == CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.SETUPWIZARD_FINISHED) {
                        AcsLog.d(LOG_TAG, "setupwizard finished, set mInstalling to false");
                        mIsInstalling = false;
                    }
                }, error -> {
                    AcsLog.e(LOG_TAG, "ERROR : " + error.getMessage());
                });
    }

    /**
     * Returns true only when TerminationResult exists and has been written. Example: stopApp
     * returns false, so terminateApp gives TERMINATE_FAILED, the argument is set to "false", and
     * the action still succeeds.
     */
    private boolean actionTerminate(Action action) {
        AcsLog.d(LOG_TAG, "TMApplicationServerService. actionControlReceived recvd"
                + " enter recvd terminate app action");
        int retVal = terminateApp(action);
        switch (retVal) {
            case SOAP_ERROR:
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService. "
                                + "actionControlReceived recvd exit terminate app action failed");
                return false;

            case TERMINATE_FAILED:
                // The app has already been asked to stop here. A missing output argument makes the
                // action fail regardless.
                Argument listArg = action.getArgument("TerminationResult");
                if (listArg == null) {
                    AcsLog.d(LOG_TAG,
                            " actionControlReceived recvd     ACTION_TERMINATE_APPLCATION No"
                                    + " TerminationResult");
                    return false;
                }
                String result = "false";
                listArg.setValue(result);
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService. "
                                + "actionControlReceived recvd exit"
                                + " terminate app action not complete");
                return true;

            case TERMINATE_SUCCESS:
                listArg = action.getArgument("TerminationResult");
                if (listArg == null) {
                    AcsLog.d(LOG_TAG,
                            " actionControlReceived recvd     ACTION_TERMINATE_APPLCATION No"
                                    + " TerminationResult");
                    return false;
                }
                result = "true";
                listArg.setValue(result);
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService. "
                                + "actionControlReceived recvd exit"
                                + " terminate app action success");
                return true;

            // getAppIdFromAction has already set BAD_APPID or INAVLID_ARGUMENT, so this only logs
            // and falls through to false.
            case REQUEST_ERROR:
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService. "
                                + "actionControlReceived recvd exit error in request");
                break;

            default:
                break;

        }
        return false;
    }

    /**
     * Reads every row from the action provider. For each CREATE_SHORTCUT row it clones the app
     * whose package equals APPLICATION_ID. clientProfileSet passes mVariantAppList here, so the
     * parent is looked up in, and the variant appended to, that same list.
     */
    private void addVariants(List<TMSAppInfo> packageList) {
        ContentResolver resolverApps = mContext.getContentResolver();
        Uri shortcut = Uri
                .parse(com.samsung.android.drabefen.acms.provider.apidb.Action.CONTENT_URI + "/*");
        String selection = "_id";
        String selectionArgs[] = {
                ""
        };
        // Rows are read by column name, so the cursor must expose ACTION_TYPE, APPLICATION_ID,
        // ACTION_NAME, ICON_URL and ACTION_ID.
        Cursor c = resolverApps.query(shortcut, null, selection, selectionArgs, null);
        if (c != null) {
            // moveToFirst is needed before the do-while because the body reads the current row
            // before advancing.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    String actionName = c
                            .getString(c
                                    .getColumnIndex("ACTION_TYPE"));
                    AcsLog.d(LOG_TAG, "addVariants:" + actionName);
                    if ("android.intent.action.CREATE_SHORTCUT".equals(actionName)) {
                        String applicationId = c
                                .getString(c
                                        .getColumnIndex("APPLICATION_ID"));
                        AcsLog.d(LOG_TAG, "addVariant for :" + applicationId);
                        TMSAppInfo appInfo = null;
                        // Linear search. The first entry with a matching package name becomes the
                        // parent.
                        for (TMSAppInfo app : packageList) {
                            if (app.mPackageName.equals(applicationId)) {
                                appInfo = app;
                                break;
                            }
                        }
                        if (appInfo != null) {
                            // The clone is changed, so the parent entry keeps its own id, name and
                            // icons.
                            TMSAppInfo variantAppInfo = appInfo.clone();
                            String actionNameId = c
                                    .getString(c
                                            .getColumnIndex("ACTION_NAME"));
                            String iconUrl = c
                                    .getString(c
                                            .getColumnIndex("ICON_URL"));
                            int variantorder = c
                                    .getInt(c
                                            .getColumnIndex("ACTION_ID"));
                            variantAppInfo.mAppDisplayName = actionNameId;
                            // Variant app id: parent app id in the upper bits, action id in the lower 16 bits
                            variantAppInfo.mAppId = variantAppInfo.mAppId << 16;
                            // Example: parent 0x1a with ACTION_ID 3 gives 0x1a0000 | 3 = 0x1a0003.
                            // The OR does not mask, so an ACTION_ID above 0xffff overlaps the
                            // parent bits. A parent id of 0x8000 or more shifts into the sign bit.
                            variantAppInfo.mAppId |= variantorder;
                            // Records the parent id zero-padded to four hex digits, for example
                            // "0x001a". Ids above 0xffff print in full.
                            variantAppInfo.mVariant = String.format("0x%04x", appInfo.mAppId);

                            if (iconUrl != null && !"".equals(iconUrl)) {
                                TMSAppInfo.IconInfo iconInfoApp = new TMSAppInfo.IconInfo();
                                // Icon path is "/" + package + "/" + ICON_URL + ".png". For
                                // example, ICON_URL "nav" in package p gives "/p/nav.png". It is
                                // added only when ICON_URL is non-empty.
                                iconInfoApp.mUrl = "/" + variantAppInfo.mPackageName + "/"
                                        + iconUrl + ".png";
                                iconInfoApp.mMimetype = "image/png";
                                if (variantAppInfo.mIconList == null) {
                                    variantAppInfo.mIconList = new ArrayList<TMSAppInfo.IconInfo>();
                                }
                                variantAppInfo.mIconList.add(iconInfoApp);
                            }
                            // The variant goes into the list and also into the manager's map under
                            // its ACTION_NAME key. A repeated ACTION_NAME replaces the earlier map
                            // entry.
                            packageList.add(variantAppInfo);
                            mDeviceAppManager.getApplicationMap()
                                    .put(actionNameId, variantAppInfo);
                            AcsLog.d(
                                    LOG_TAG,
                                    "variantAppId: "
                                            + String.format("0x%04x", variantAppInfo.mAppId)
                                            + " ," + "variant:" + variantAppInfo.mVariant);
                        } else {
                            AcsLog.e(LOG_TAG,
                                    "ERROR in addVariants couldn't find appid in map:" + applicationId);
                        }

                    }
                } while (c.moveToNext());
            } else {
                AcsLog.d(LOG_TAG, "addVariants: cursor count " + c.getCount());
            }
            // Closed only on the non-null path, which is the only path where a cursor was opened.
            c.close();
        } else {
            AcsLog.d(LOG_TAG, "addVariants: cursor is null");
        }
    }

    /**
     * Synchronized on the instance, so it shares the monitor with actionControlReceived, launchApp
     * and setVncParams. Each validation failure sets a status and returns null, which
     * getAppListAction reports as failure.
     */
    private synchronized String formAppListXml(Action action) {
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. "
                        + "formAppListXml enter");
        // Getting client profile id from action
        ClientprofileNode clientNode = null;
        int clientProfileId = -1;
        boolean found = false;
        Argument arg = action.getArgument("ProfileID");
        if (arg == null) {
            AcsLog.e(LOG_TAG,
                    "TMApplicationServerService."
                            + "formAppListXml failed No ProfileID");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return null;
        }
        clientProfileId = arg.getIntegerValue();
        // Check if that clientProfileId is present in TMClientProf service

        for (int i = 0; i < TMClientProfileService.mClientProfilesList.size(); i++) {
            if (TMClientProfileService.mClientProfilesList.get(i).mProfileID == clientProfileId) {
                clientNode = TMClientProfileService.mClientProfilesList.get(i);
                found = true;
                break;
            }
        }
        if (!found) {
            AcsLog.e(LOG_TAG,
                    "formAppListXml Error in starting app."
                            + "no such client profile ID");
            action.setStatus(INVALID_PROFILEID, INVALID_PROFILEID_STR);
            return null;
        }

        // Extract the app listing filter.
        Argument appListfilter = action.getArgument("AppListingFilter");
        if (appListfilter == null) {
            AcsLog.e(LOG_TAG,
                    "formAppListXml failed No AppListingFilter or Error in request xml");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return null;
        }
        String appListXml = appListfilter.getValue();
        if (appListXml == null) {
            AcsLog.e(LOG_TAG,
                    "formAppListXml failed No AppListingFilter or Error in request xml");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return null;
        }
        AcsLog.d(LOG_TAG, "formAppListXml appListfilter is " + appListXml);
        // Strips exactly one pair of surrounding double quotes. For example, "\"*\"" becomes "*",
        // and an unquoted filter passes through unchanged.
        if ((appListXml.startsWith("\"")) && (appListXml.endsWith("\""))) {
            appListXml = appListXml.substring(1, (appListXml.length() - 1));
        }
        return prepareAppList(clientNode, appListXml);
    }

    /**
     * AppID is either a "0x" hex id or "*". For "*", one appStatus is emitted per app and per
     * profile that lists the app. For a single id, the matching app gets one status entry for
     * every profile, and the scan stops there. Returns null with a status set on bad input.
     */
    private String formAppStatusListXml(Action action) {
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. formAppStatusListXml enter");
        boolean statusFound = false;
        List<String> appStatusListBackground = new LinkedList<String>();
        List<String> appStatusListForeground = new LinkedList<String>();
        // Copy of the map values, so indexing by j below stays stable.
        List<TMSAppInfo> appList = new LinkedList<TMSAppInfo>(mDeviceAppManager
                .getApplicationMap().values());
        Argument appId = action.getArgument("AppID");
        int iAppId = -1;
        if (appId == null) {
            AcsLog.e(LOG_TAG,
                    "formAppStatusListXml failed No AppID");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return null;
        }
        String appIdValue = appId.getValue();
        iAppId = getAppIdIntFromString(appIdValue);
        // A parsed id is turned into decimal for comparison. For example, "0x1f" becomes "31" and
        // is matched against Integer.toString(mAppId). "0x", "1F" and "0X1f" all end in BAD_APPID.
        if (iAppId >= 0) {
            appIdValue = Integer.toString(iAppId);
        } else if ("*".equals(appIdValue)) {
            // Do nothing
        } else {
            AcsLog.d(LOG_TAG,
                    "actionControlReceived invalid app id for get app status");
            action.setStatus(BAD_APPID, BAD_APPID_STR);
            return null;
        }

        int appSize = appList.size();
        if ("*".equals(appIdValue)) {
            AcsLog.i(LOG_TAG, "formAppStatusListXml need to send all applications status");
        }
        // Status is looked up by package name. Variants share their parent's package name, so they
        // report the parent's state.
        for (TMSAppInfo app : appList) {
            if (app.mAppStatus == APPSTATUS_BACKGRND) {
                appStatusListBackground.add(app.mPackageName);
            } else if (app.mAppStatus == APPSTATUS_FOREGRND) {
                appStatusListForeground.add(app.mPackageName);
            }
        }

        Node appStatusListNode = new Node("appStatusList");

        for (int j = 0; j < appSize; j++) {
            int appIDs = appList.get(j).mAppId;
            String packageName = appList.get(j).mPackageName;
            Node appStatusNode = new Node("appStatus");
            Node appIdNode = new Node("appID");
            appIdNode.setValue("0x" + Integer.toHexString(appIDs));
            for (int i = 0; i < TMClientProfileService.mClientProfilesList.size(); i++) {
                ClientprofileNode clientNode = TMClientProfileService.mClientProfilesList.get(i);
                LinkedHashSet<Integer> appIds = clientNode.getAppIDS();
                // With "*", only profiles whose app id set holds the app are reported. With a
                // single id, every profile is reported, but only for the app whose id matches.
                if ("*".equals(appIdValue)) {
                    if (!appIds.contains(appIDs)) {
                        continue;
                    }
                } else if (!appIdValue.equals(Integer.toString(appIDs))) {
                    continue;
                }
                Node statusNode = new Node("status");
                Node profileID = new Node("profileID");
                Node appStatusType = new Node("statusType");
                profileID.setValue(clientNode.mProfileID);
                if (appStatusListForeground.contains(packageName)) {
                    appStatusType.setValue("Foreground");
                    AcsLog.d(LOG_TAG, "formAppStatusListXml "
                            + "currentAppName found in Foreground");
                } else if (appStatusListBackground.contains(packageName)) {
                    appStatusType.setValue("Background");
                    AcsLog.d(LOG_TAG, "formAppStatusListXml "
                            + "currentAppName found in Background");
                } else {
                    appStatusType.setValue("Notrunning");
                    AcsLog.d(LOG_TAG, "formAppStatusListXml "
                            + "currentAppName found in Notrunning");
                }
                statusFound = true;
                statusNode.addNode(profileID);
                statusNode.addNode(appStatusType);
                appIdNode.setValue("0x" + Integer.toHexString(appIDs));
                appStatusNode.addNode(appIdNode);
                appStatusNode.addNode(statusNode);
                appStatusListNode.addNode(appStatusNode);
            }

            // A single-id request stops after the first app that produced output.
            if (!"*".equals(appIdValue)) {
                if (statusFound) {
                    break;
                }
            }
        }

        AcsLog.d(LOG_TAG, "formAppStatusListXml formAppStatusListXml()exit");
        // A single id that matched no app is BAD_APPID. For "*", an empty appStatusList is
        // returned even if nothing matched.
        if (!"*".equals(appIdValue) && statusFound == false) {
            AcsLog.e(LOG_TAG, "TMApplicationServerService. "
                    + "formAppStatusListXml "
                    + "Error in finding app status of app with id = " + appIdValue);
            action.setStatus(BAD_APPID, BAD_APPID_STR);
            return null;
        }
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. formAppStatusListXml ");
        return appStatusListNode.toString();
    }

    /**
     * Builds the XML on demand when the cache has no usable entry. It returns null with a status
     * set on error, and "" for a found but uncertified app. The caller sends "" as a successful
     * empty value.
     */
    private String formCertifiedAppInfo(Action action) {
        String xmlString;
        int iAppId = getAppIdFromAction(action);
        if (iAppId < 0) {
            return null;
        }
        TMSAppInfo app = mDeviceAppManager.getAppInfoFromAppId(iAppId);
        if (app == null) {
            AcsLog.d(LOG_TAG,
                    "AppList doesnt exsist "
                            + iAppId);
            action.setStatus(BAD_APPID, BAD_APPID_STR);
            return null;
        }
        if (app.flagCertified == false || app.mAppCertInfo == null) {
            AcsLog.d(LOG_TAG,
                    " formCertifiedAppInfo APP ID Found And NOT Certified ");
            return "";
        }
        // The id of the looked-up app must equal the requested id. Otherwise the request gets
        // BAD_APPID.
        if (app.mAppId == iAppId) {
            Node certInfoNode = new Node("certification");
            Node appIdNode = new Node("appID");
            Argument appIdArg = action.getArgument("AppID");
            // The appID element echoes the client's string as sent. For example, "0x001A" stays
            // "0x001A", whereas prepareCertInfo writes "0x1a". The cached and on-demand forms can
            // therefore differ in text.
            appIdNode.setValue(appIdArg.getValue());
            certInfoNode.addNode(appIdNode);
            Node nonce = new Node("nonce");

            nonce.setValue("");

            // The nonce stays empty unless both the engine and its device manager exist. In that
            // case the nonce from TcpDapServer is used.
            if ((null != mDeviceAppManager.getTmsEngine())
                    && (null != mDeviceAppManager.getTmsEngine().getAcsDeviceMngr())) {
                nonce.setValue(TcpDapServer.getNonce());
            }
            certInfoNode.addNode(nonce);

            if (app.mAppCertInfo.mAppUUID != null) {
                Node appUUIDNode = new Node("appUUID");
                appUUIDNode.setValue(app.mAppCertInfo.mAppUUID);
                certInfoNode.addNode(appUUIDNode);
            }
            List<TMSAppInfo.AppCertEntityInfo> tAppCertEntityInfoList = app.mAppCertInfo.mAppCertificateEntityInfo;
            if (tAppCertEntityInfoList == null) {
                AcsLog.w(LOG_TAG, " formCertifiedAppInfo No entities present");
            } else {
                for (TMSAppInfo.AppCertEntityInfo appCertEntityInfo : tAppCertEntityInfoList) {
                    Node entityNode = new Node("entity");
                    Node entityNameNode = new Node("name");
                    entityNameNode.setValue(appCertEntityInfo.mEntityName);
                    entityNode.addNode(entityNameNode);
                    if (appCertEntityInfo.mTargetList != null) {
                        Node targetslistNode = new Node("targetList");
                        entityNode.addNode(targetslistNode);
                        String targets = "";
                        Node targetNode = new Node("target");
                        // Targets are joined with commas into a single target element. For
                        // example, ["A","B"] becomes "A,B,", and the trailing comma is then cut
                        // off.
                        for (String target : appCertEntityInfo.mTargetList) {
                            targets = targets.concat(target + ",");
                        }
                        targets = targets.substring(0, targets.length() - 1);
                        targetNode.setValue(targets);
                        targetslistNode.addNode(targetNode);
                    }
                    Node entityRestrictedNode = new Node("restricted");
                    entityRestrictedNode.setValue(appCertEntityInfo.mRestricted);
                    entityNode.addNode(entityRestrictedNode);
                    Node entityNonRestrictedNode = new Node("nonRestricted");
                    entityNonRestrictedNode.setValue(appCertEntityInfo.mNonrestricted);
                    entityNode.addNode(entityNonRestrictedNode);
                    if (appCertEntityInfo.mServiceList != null) {
                        Node serviceList = new Node("serviceList");
                        entityNode.addNode(serviceList);
                        for (String service : appCertEntityInfo.mServiceList) {
                            Node serviceNode = new Node("service");
                            serviceNode.setValue(service);
                            serviceList.addNode(serviceNode);

                        }
                    }
                    certInfoNode.addNode(entityNode);
                }
            }
            // Every space, tab and newline is removed before signing, including those inside
            // values. An entity name "Two Words" is signed as "TwoWords".
            String unsignedXml = certInfoNode.toString();
            unsignedXml = unsignedXml.replace(" ","");
            unsignedXml = unsignedXml.replace("\t","");
            unsignedXml = unsignedXml.replace("\n","");
            AcsLog.d(LOG_TAG, " APP ID Found And Certified ");
            XmlSigning xmlSigning = XmlSigning.getXmlSigning(mContext);
            xmlString = xmlSigning.prepareSignedXml(unsignedXml,
                    "certification");
            // Everything before the first "<certification" in the signer's output is dropped, so
            // the argument starts at the element.
            int startIndex = xmlString.indexOf(CERTIFICATION);
            xmlString = xmlString.substring(startIndex);


        } else {
            AcsLog.d(LOG_TAG,
                    "App ID not found "
                            + iAppId);
            action.setStatus(BAD_APPID, BAD_APPID_STR);
            xmlString = null;
        }
        return xmlString;
    }

    /**
     * Returns the certified apps for the profile that pass AppCertFilter, as comma-separated hex
     * ids, for example "0x1a,0x1a0003". It returns "" when none pass, and null with a status set
     * when the request is malformed.
     */
    private String formCertifiedAppList(Action action) {
        int profileID = -1;
        boolean found = false;
        Argument arg = action.getArgument("ProfileID");
        if (arg == null) {
            AcsLog.e(LOG_TAG,
                    "TMApplicationServerService."
                            + "formAppListXml failed No ProfileID");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return null;
        }
        profileID = arg.getIntegerValue();
        // Check if that clientProfileId is present in TMClientProf service
        for (int i = 0; i < TMClientProfileService.mClientProfilesList.size(); i++) {
            if (TMClientProfileService.mClientProfilesList.get(i).mProfileID == profileID) {
                found = true;
                break;
            }
        }
        if (!found) {
            AcsLog.e(LOG_TAG,
                    "formCertifiedAppList Error: no such client profile ID");
            action.setStatus(INVALID_PROFILEID, INVALID_PROFILEID_STR);
            return null;
        }

        Argument certFilter = action.getArgument("AppCertFilter");
        if (certFilter == null) {
            AcsLog.e(LOG_TAG,
                    "formCertifiedAppList failed No AppCertFilter or  Error in request xml");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return null;
        }
        String certFilterString = certFilter.getValue();
        if (certFilterString == null) {
            AcsLog.e(LOG_TAG,
                    "formCertifiedAppList failed No AppCertFilter or  Error in request xml");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return null;
        }
        AcsLog.d(LOG_TAG, "formCertifiedAppList AppCertFilter is " + certFilterString);
        // Uses the same filter chain as the cache preparation: client support, then member
        // entities, then variants.
        List<TMSAppInfo> certifiedAppList = getCertifiedAppList(profileID, mDeviceAppManager,
                mVariantAppList, mIsInstalling);
        List<TMSAppInfo> filteredAppList = mTMSAppServerSvcActionHelper
                .filterAppsByAppCertFilter(
                        certifiedAppList, certFilterString);
        // The separator starts empty and becomes "," after the first id, so the output has no
        // leading or trailing comma.
        String separator = "";
        String s = "";
        if ((filteredAppList != null) && (filteredAppList.size() > 0)) {
            AcsLog.i(LOG_TAG, "Forming CertifiedAppList");
            StringBuilder sb = new StringBuilder();
            for (TMSAppInfo appInfo : filteredAppList) {
                sb.append(separator);
                sb.append("0x").append(Integer.toHexString(appInfo.mAppId));
                separator = ",";
            }
            s = sb.toString();
            AcsLog.d(LOG_TAG, "formCertifiedAppList applist = " + s);
        } else {
            AcsLog.i(LOG_TAG, "formCertifiedAppList filteredAppList = null");
            s = "";
        }
        return s;
    }

    /**
     * This method provides app id from action argument.
     *
     * @param action : Action object argument.
     * @return iAppId : In case of successful operation , actual value else returns -1.
     */
    public static int getAppIdFromAction(Action action) {
        // Every failure returns -1 with a status already set, so callers just test for a negative
        // value and return. A value like "0xffffffff" overflows parseInt and is treated as
        // BAD_APPID.
        int iAppId = -1;
        Argument appIdArg = action.getArgument("AppID");
        if (appIdArg == null) {
            AcsLog.e(LOG_TAG,
                    "getAppIdFromAction failed No AppID");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return -1;
        }
        String appIdfromClient = appIdArg.getValue();
        if (appIdfromClient == null || appIdfromClient.length() == 0) {
            AcsLog.d(LOG_TAG, "getAppIdFromAction invalid app id from client.Exit");
            action.setStatus(BAD_APPID, BAD_APPID_STR);
            return -1;
        }

        iAppId = getAppIdIntFromString(appIdfromClient);
        if (iAppId < 0) {
            action.setStatus(BAD_APPID, BAD_APPID_STR);
        }
        return iAppId;
    }

    /**
     * This method provides app id from string input provided.
     *
     * @param appIdfromClient : App id in string format.
     * @return iAppId : In case of successful operation , actual value else returns -1.
     */
    public static int getAppIdIntFromString(String appIdfromClient) {
        // // TM-UPnP spec, hex value app id with 0x prefix. So
        // parsing format is : 0xabcd
        int iAppId = -1;
        // Only a lowercase "0x" followed by at least one character is parsed. For example, "0x1A"
        // gives 26, while "0X1A", "26" and "0x" give -1. The input must not be null, since
        // length() is called first.
        if ((appIdfromClient.length() > 2) && ("0x".equals(appIdfromClient.substring(0, 2)))) {
            String appIdInHex = appIdfromClient.substring(2);
            AcsLog.d(LOG_TAG, "getAppIdIntFromString appid in hex = " + appIdInHex);
            try {
                iAppId = Integer.parseInt(appIdInHex, 16);
            } catch (NumberFormatException e) {
                AcsLog.d(LOG_TAG, "getAppIdIntFromString app id exception"
                        + e);
            }
        }
        return iAppId;
    }

    /**
     * This method provides all applications list.
     *
     * @param clientProfileId : client profile id of currently connected mirror link client.
     * @param appManager      : TMSAppManager instance.
     * @return appList : List of TMSAppInfo objects.
     */
    public static List<TMSAppInfo> getAppList(int clientProfileId, TMSAppManager appManager,
                                              ArrayList<TMSAppInfo> variantAppList,
                                              boolean isInstalling) {
        // Unlike getCertifiedAppList, this does not apply the member-entity filter.
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. getAppList enter << profileID" + clientProfileId);

        // clone the deviceAppMngr applist

        List<TMSAppInfo> appList = new LinkedList<TMSAppInfo>(appManager.getApplicationMap()
                .values());

        // A fresh copy is passed because the filter removes entries through its iterator and may
        // return a new list. The manager's map is not touched.
        appList = removeUnsupportedAppByClient(
                new LinkedList<TMSAppInfo>(appList), clientProfileId,
                appManager, isInstalling);
        // Variants are appended after filtering, so client support and install rules never drop
        // them here.
        appList.addAll(variantAppList);

        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. getAppList exit");
        return appList;
    }

    private boolean getAppListAction(Action action) {
        boolean retVal = false;
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. actionControlReceived recvd enter get applist"
                        + " action");
        // Runs before startDisplayService, so the install flag passed there already reflects this
        // listing.
        String tAppList = formAppListXml(action);
        AcsLog.i(LOG_TAG, "getApplist with mHasVNCAPP : " + mHasVNCApp
                + " and Carmode is installing : " + mIsInstalling);
        // Called even when the listing failed, with the current VNC and install flags.
        mDeviceAppManager.getTmsEngine().startDisplayService(mHasVNCApp, mIsInstalling);
        if (tAppList != null) {
            action.setArgumentValue("AppListing", tAppList);
            retVal = true;
            AcsLog.d(LOG_TAG,
                    "TMApplicationServerService. actionControlReceived recvd exit"
                            + " get applist action done");
        } else {
            AcsLog.e(LOG_TAG,
                    "TMApplicationServerService. actionControlReceived recvd exit"
                            + " getapplist action failed");
        }
        return retVal;
    }

    /**
     * Writes an output argument. It returns false when the action lacks that argument, which then
     * fails the whole action.
     */
    private boolean getArgument(Action action, String argText, String setVal) {
        boolean retVal = false;
        AcsLog.d(LOG_TAG, "getArgument:: argName: " + argText + " setVal: " + setVal);
        Argument listArg = action.getArgument(argText);
        if (listArg == null) {
            AcsLog.d(LOG_TAG,
                    " actionControlReceived recvd: ACTION_TERMINATE_APPLICATION No " + argText);
        } else {
            listArg.setValue(setVal);
            retVal = true;
        }
        return retVal;
    }

    /**
     * This method is to get certified list of application.
     *
     * @param clientProfileId : client profile id of currently connected mirror link client.
     * @param appManager      : TMSAppManager object instance.
     * @return certifiedAppList : List of certified TMSAppInfo objects.
     */
    public static List<TMSAppInfo> getCertifiedAppList(int clientProfileId,
                                                       TMSAppManager appManager,
                                                       ArrayList<TMSAppInfo> variantAppList,
                                                       boolean isInstalling) {
        // A null manager list yields an empty list without variants. Otherwise the filters trim
        // the list in place or replace it, and variants are added last.
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. getCertifiedAppList enter");
        List<TMSAppInfo> certifiedAppList = appManager.getCertifiedAppList();
        if (certifiedAppList == null) {
            AcsLog.w(LOG_TAG, "Received null applist, return empty list");
            return new LinkedList<TMSAppInfo>();
        }
        AcsLog.d(LOG_TAG, "getCertifiedAppList found " + certifiedAppList.size()
                + " certified apps");
        certifiedAppList = removeUnsupportedAppByClient(
                certifiedAppList, clientProfileId, appManager, isInstalling);
        certifiedAppList = removeUnsupportedMemberApps(
                certifiedAppList, clientProfileId);
        certifiedAppList.addAll(variantAppList);
        AcsLog.d(LOG_TAG,
                "getCertifiedAppList size of certified apps after removing unsupported apps "
                        + certifiedAppList.size());
        return certifiedAppList;
    }

    /**
     * True when at least one VNC app other than the DrabeFen package is listed for this profile
     * with the "*" filter.
     */
    private boolean hasVNCApp(ClientprofileNode clientNode) {

        // Uses the full listing for the profile with the "*" info filter. A null result counts as
        // having no VNC app.
        List<TMSAppInfo> appList = mTMSAppServerSvcActionHelper
                .filterAppsByAppInfo(
                        getAppList(clientNode.mProfileID, mDeviceAppManager, mVariantAppList,
                                mIsInstalling), "*");
        if (null != appList) {
            for (TMSAppInfo app : appList) {
                // Every listed app must have remoting info, because this dereferences it directly.
                // The DrabeFen package itself does not count as a VNC app.
                if (app.getRemotingInfo().mprotocolId
                        .equals("VNC")
                        && !app.mPackageName.equals("com.samsung.android.app.drabefen")) {
                    AcsLog.d(LOG_TAG, "at least one ml aware app : " + app.mPackageName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This method inserts log if it is in survey mode.
     *
     * @param app     : Object instance of TMSAppInfo.
     * @param context : Context.
     */
    public static void insertLog(TMSAppInfo app, Context context) {
        // Does nothing unless the survey-mode floating feature is on. Without DMA support it
        // broadcasts the app name to the context provider package. Otherwise it sends an analytics
        // event whose "det" dimension is the app name.
        SemFloatingFeature feature = SemFloatingFeature.getInstance();
        if (feature.getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE")) {
            if (!AcsInternalPresentation.isSupportsDMA(context)) {
                ContentValues appsUsageValues = new ContentValues();
                appsUsageValues.put("app_id", context.getPackageName());
                appsUsageValues.put("feature", "APPS");

                appsUsageValues.put("extra", app.mAppDisplayName);
                Intent surveyUsingAppFeatureIntent = new Intent();
                surveyUsingAppFeatureIntent
                        .setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                surveyUsingAppFeatureIntent.putExtra("data", appsUsageValues);
                surveyUsingAppFeatureIntent
                        .setPackage("com.samsung.android.providers.context");
                context.sendBroadcast(surveyUsingAppFeatureIntent);

            } else {
                Map<String, String> dimensionValue = new HashMap<>();
                dimensionValue.put("det", app.mAppDisplayName);
                SamsungAnalytics analytics = SamsungAnalytics.getInstance();
                LogBuilders.EventBuilder eventBuilder = (LogBuilders.EventBuilder) new LogBuilders.EventBuilder()
                        .setEventName("9902")
                        .setDimension(dimensionValue);
                analytics.sendLog(eventBuilder.build());
            }
        }
    }

    /**
     * Checks run in order: app id, AppCertFilter, app lookup, cert filter, ProfileID, then client
     * and member filters. Failures before the last two give Invalid. Removal by the last two gives
     * NotCertified. A missing ProfileID gives Invalid without a status being set.
     */
    private int isAppCertified(Action action) {
        int iAppId = getAppIdFromAction(action);
        if (iAppId < 0) {
            return Invalid;
        }
        Argument certFilter = action.getArgument("AppCertFilter");
        if (certFilter == null) {
            AcsLog.e(LOG_TAG,
                    "TMApplicationServerService.isAppCertified failed No AppCertFilter");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return Invalid;
        }
        String certFilterString = certFilter.getValue();
        TMSAppInfo tempApp = mDeviceAppManager.getAppInfoFromAppId(iAppId);
        if (tempApp == null) {
            AcsLog.d(LOG_TAG,
                    "isAppCertified App ID not found "
                            + iAppId);
            action.setStatus(BAD_APPID, BAD_APPID_STR);
            return Invalid;
        }
        // Wraps the single app in a list so the list-based filters can be reused unchanged.
        List<TMSAppInfo> tempList = new LinkedList<TMSAppInfo>();
        tempList.add(tempApp);
        AcsLog.d(LOG_TAG, "filtering apps for appId " + iAppId + " appCertFilter :" + certFilterString);
        List<TMSAppInfo> filteredList = mTMSAppServerSvcActionHelper
                .filterAppsByAppCertFilter(tempList, certFilterString);

        if (filteredList == null || filteredList.size() == 0) {
            AcsLog.d(LOG_TAG,
                    "isAppCertified AppList doesnt exsist "
                            + iAppId);
            action.setStatus(BAD_APPID, BAD_APPID_STR);
            return Invalid;
        }
        Argument arg = action.getArgument("ProfileID");
        if (arg == null) {
            return Invalid;
        }
        int clientProfileID = arg.getIntegerValue();
        filteredList = removeUnsupportedAppByClient(
                filteredList, clientProfileID, mDeviceAppManager, mIsInstalling);
        filteredList = removeUnsupportedMemberApps(
                filteredList, clientProfileID);
        if (filteredList == null || filteredList.size() == 0) {
            AcsLog.d(LOG_TAG,
                    " isAppCertified APP ID is unsupported or NOT Certified App ");
            return NotCertified;
        }
        // Only the first remaining element is checked, since at most the single wrapped app can
        // remain.
        if (filteredList.get(0).flagCertified == true) {
            AcsLog.d(LOG_TAG,
                    " isAppCertified APP ID Found And Certified ");
            return Certified;
        }
        AcsLog.d(LOG_TAG,
                " isAppCertified APP ID is unsupported or NOT Certified App ");
        return NotCertified;

    }

    /**
     * Matches one exact versionName and versionCode pair. The "Unknown" and 0 values left by a
     * failed package lookup never match, so such a launcher still counts as present.
     */
    private boolean isSkippedCarmodeVersion(String versionName, int versionCode) {
        if ("1.0.0".equals(versionName)
                && versionCode == 35) {
            AcsLog.d(LOG_TAG, "Carmode versionName = " + versionName + ", versionCode = " + versionCode
                    + ", this Carmode must be skipped!");
            return true;
        }
        return false;
    }


    /**
     * Synchronized on the instance. Before starting the app it checks, in order: ProfileID present
     * and not -1, a valid app id, that the profile exists, that the profile's id set holds the
     * app, and that the app is not busy. Each failure sets a status and returns false.
     */
    private synchronized boolean launchApp(Action action) {
        boolean retVal = false;
        AcsLog.d(LOG_TAG, "TMApplicationServerService.launchApp enter");
        int launchStatus = -1;
        // Getting client profile Id
        int clientProfileId = -1;
        boolean found = false;
        Argument arg = action.getArgument("ProfileID");
        if (arg == null) {
            AcsLog.e(LOG_TAG, "launchApp failed No ProfileID or Error in SOAP request xml");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return retVal;
        }
        clientProfileId = arg.getIntegerValue();
        if (clientProfileId == -1) {
            AcsLog.e(LOG_TAG, "launchApp failed No ProfileID or Error in SOAP request xml");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return retVal;
        }
        // Getting app id from action
        int iAppId = getAppIdFromAction(action);
        AcsLog.d(LOG_TAG, "TMApplicationServerService.launchApp appToLaunch = " + iAppId);
        if (iAppId == -1) {
            return retVal;
        }
        // Check if that clientProfileId is present in TMClientProf service
        ClientprofileNode profileNode = null;
        for (int i = 0; i < TMClientProfileService.mClientProfilesList.size(); i++) {
            if (TMClientProfileService.mClientProfilesList.get(i).mProfileID == clientProfileId) {
                profileNode = TMClientProfileService.mClientProfilesList.get(i);
                found = true;
                break;
            }
        }
        if (!found) {
            AcsLog.e(LOG_TAG,
                    "TMApplicationServerService." + "launchAppError in starting app."
                            + "no such client profile ID");
            action.setStatus(INVALID_PROFILEID, INVALID_PROFILEID_STR);
            return retVal;
        }
        // Check if appId is present in List of App IDs present in client
        // profile.
        found = false;
        // prepareAppList adds each app it lists to this set, so an app must have been listed to
        // this profile before it can be launched.
        LinkedHashSet<Integer> appIds = profileNode.getAppIDS();
        if (null != appIds) {
            found = appIds.contains(iAppId);
        }

        if (!found) {
            AcsLog.e(LOG_TAG, "launchApp " + "Error in starting app."
                    + "Client profile" + clientProfileId + " doesnot have app with the sent "
                    + "app id ");
            action.setStatus(BAD_APPID, BAD_APPID_STR);
            return retVal;
        }


        // Check if the application is free for launching or busy.
        // This is related to the case where multiple clients may request
        // for the same launch request.
        TMSAppInfo tempApp = mDeviceAppManager.getAppInfoFromAppId(iAppId);
        if (tempApp != null) {
            synchronized (lock) {
                // The cached certificate XML is dropped even if the launch is then refused as
                // busy.
                mAppCertInfoMap.delete(tempApp.mAppId);
            }
            AcsLog.i(LOG_TAG, "TMApplicationServerService.launchApp << " + tempApp.mPackageName
                    + " st:" + tempApp.mResourceStatus);
            // "NA" is set by prepareAppList on the car mode stub during install and on VNC apps
            // for isNewVWHU clients. Those apps are listed, but launching them returns
            // RESOURCE_BUSY.
            if (tempApp.mResourceStatus != null && "NA".equals(tempApp.mResourceStatus)) {
                action.setStatus(RESOURCE_BUSY,
                        RESOURCE_BUSY_STR);
                AcsLog.d(LOG_TAG, "TMApplicationServerService.launchApp BUSY exit");
                return retVal;
            }
        }
        // startApp's boolean becomes 1 or -1. Any false result is reported as LAUNCH_FAILED.
        launchStatus = mDeviceAppManager.startApp(iAppId, clientProfileId) ? 1 : -1;
        if (launchStatus == 1) {
            retVal = true;
        } else {
            action.setStatus(LAUNCH_FAILED,
                    LAUNCH_FAILED_STR);
        }
        AcsLog.i(LOG_TAG,
                "launchApp launchApp exit. launchStatus =  " + retVal);
        return retVal;
    }

    /**
     * Builds the appList XML for one client. It detects the car mode stub and launcher, updates
     * install state and preferences, applies per-app rules, adds nodes through the helper, then
     * signs the result.
     */
    private String prepareAppList(ClientprofileNode clientNode, String appListFilter) {
        String xmlString = null;
        String unsignedXml;
        int minor = 0;

        // Read once, so the stub rules below use the install state from the start of this call.
        boolean carmodeInstalled = AcmsUtil.isCarmodeInstalled(mContext);
        if ((clientNode.mDrabeFenVersionMajor == 1) && (clientNode.mDrabeFenVersionMinor == 0)) {
            AcsLog.d(LOG_TAG,
                    "Drabefen Client Session version is 1.0");
            // minor acts as a flag. A value of 1 means a session version 1.0 client, which later
            // drops CDB and conversational audio apps.
            minor = 1;
        }

        // Filtered with the mIsInstalling value from before this call. The install state changed
        // further down affects only the per-app rules of this pass and the next listing's
        // filtering.
        List<TMSAppInfo> rawAppList = getAppList(clientNode.mProfileID,
                mDeviceAppManager, mVariantAppList, mIsInstalling);

        List<TMSAppInfo> appList = mTMSAppServerSvcActionHelper
                .filterAppsByAppInfo(rawAppList, appListFilter);

        Node appListNode = new Node("appList");
        AcsLog.i(LOG_TAG, "formAppListXml getting the app info and forming the xml");
        mTMSAppServerSvcActionHelper.setCurrentClient(clientNode);
        Node appNode;
        LinkedHashSet<Integer> appIds = clientNode.getAppIDS();
        // Overwritten on every listing, so the isOldVWHU and isNewVWHU checks always refer to the
        // latest client.
        mClientProfManufactID = clientNode.mManufacturer;
        mClientProfClientID = clientNode.mClientID;

        // A null manufacturer gives false. Only an exact "VWAG_" prefix counts.
        boolean isVwHu = (mClientProfManufactID != null && mClientProfManufactID
                .startsWith("VWAG_")) ? true : false;

        boolean isCarmodeStubFound = false;
        if (appList != null) {

            for (TMSAppInfo tmpApp : appList) {
                // carmode stub is in the list
                if ("com.samsung.android.drivelink.stub".equals(tmpApp.mPackageName)) {
                    isCarmodeStubFound = true;
                }

                // carmode launcher is present unless its version must be skipped
                if ("com.sec.android.automotive.drivelink".equals(tmpApp.mPackageName)) {
                    String versionName = "Unknown";
                    int versionCode = 0;
                    String tmpPkgName = tmpApp.mPackageName;
                    try {
                        // A missing package leaves "Unknown" and 0, which isSkippedCarmodeVersion
                        // does not skip.
                        PackageInfo info = mContext.getPackageManager().getPackageInfo(tmpPkgName,
                                0);
                        versionName = info.versionName;
                        versionCode = info.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // A skipped version leaves mCarModeLauncherAppPresent as it was rather than
                    // setting it.
                    if (isSkippedCarmodeVersion(versionName, versionCode)) {
                        continue;
                    }
                    mCarModeLauncherAppPresent = true;
                    AcsLog.d(LOG_TAG, "Carmode Launcher app Present");
                    // Once the launcher is seen, the manager stops resending app-list changes if
                    // it had been sending them.
                    if (mDeviceAppManager.getMsgSentFlag()) {
                        mDeviceAppManager.stopSendingApplistChange();
                    }
                }
            }
        }
        // Saves 1 or 0 under "add_keys" in the private "CarMode_Added" preferences. apply() writes
        // in the background.
        SharedPreferences pref = mContext.getSharedPreferences("CarMode_Added", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("add_keys", (mCarModeLauncherAppPresent ? 1 : 0));
        editor.apply();

        // Only clients that support car mode install change the install state. Launcher present
        // with setup finished clears it. Launcher present with setup unfinished posts
        // INSTALL_FINISHED and sets it. No launcher, stub listed and car mode not installed posts
        // INSTALL_MODE_STARTED and sets it. Otherwise it is left as is.
        if (clientNode.mIsCarmodeInstallSupported) {
            // The setting reads as 0 when absent, which counts as setup not finished.
            int setup_wizard_finished = Settings.Secure.getInt(mContext.getContentResolver(),
                    "setup_wizard_finished" , 0);

            AcsLog.d(LOG_TAG, "setupwizard is finished? : "
                    + ((setup_wizard_finished == 1) ? "true" : "false"));

            if (mCarModeLauncherAppPresent) {
                if (setup_wizard_finished != 0) {
                    mIsInstalling = false;
                } else {
                    // carmode is listed, but setupwizard is not completed
                    AcsLog.i(LOG_TAG, "carmode is listed, but setupwizard is not completed");
                    CarmodeInstallEventBus.getInstance()
                            .post(CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.INSTALL_FINISHED);
                    mIsInstalling = true;
                }
            } else if (isCarmodeStubFound && !carmodeInstalled) {
                AcsLog.d(LOG_TAG, "INSTALL_MODE_STARTED EVT SENT");
                CarmodeInstallEventBus.getInstance()
                        .post(CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.INSTALL_MODE_STARTED);
                mIsInstalling = true;
            }
        }

        // Each app either is skipped or gets one app node. Rules apply in order: phone packages
        // for VWAG_ clients, the car mode branch, the session 1.0 blocks, then node building.
        for (TMSAppInfo tempApp : appList) {
            AcsLog.d(LOG_TAG, "filterApp:" + tempApp.mAppId);
            // Apps without remoting info and the DrabeFen package itself get no node.
            if (tempApp.getRemotingInfo() != null
                    && !"com.samsung.android.app.drabefen".equals(tempApp.mPackageName)) {
                if (isVwHu && ("com.android.phone".equals(tempApp.mPackageName)
                            || "com.android.incallui".equals(tempApp.mPackageName)
                            || "com.android.server.telecom".equals(tempApp.mPackageName))) {
                    // Phone related application protocol Id is set to NONE
                    AcsLog.d(LOG_TAG, "Phone app is set its protocol ID as NONE for VW HU ");
                    // Changes the app object itself: protocol "NONE" and status "free". Later code
                    // reading this object sees those values.
                    tempApp.setRemotingInfo("NONE", null, null);
                    tempApp.mResourceStatus = "free";
                }
                // Uses the flag as it stands after the first pass, so a launcher seen in any
                // earlier listing also applies here.
                if (mCarModeLauncherAppPresent) {
                    /*
                     * CarMode launcher app present :
                     *  1. Send CarModeStub only while installing 2. Send CarMode Launcher itself
                     *  3. Hold back or mark busy VNC apps for VW head units
                     */
                    if ("com.samsung.android.drivelink.stub".equals(tempApp.mPackageName)) {
                        if (mIsInstalling) {
                            // do nothing. go through below statement.
                            tempApp.mResourceStatus = "NA";
                        } else {
                            AcsLog.d(LOG_TAG, "Skip Carmode Stub in the applist!");
                            continue;
                        }
                    } else if ("com.sec.android.automotive.drivelink".equals(tempApp.mPackageName)) {
                        // do nothing. go through below statement.
                    } else if ("VNC".equals(tempApp.getRemotingInfo().mprotocolId)
                        && clientNode.mIsCarmodeInstallSupported) {
                        // Old isOldVWHU clients get no other VNC apps while installing. isNewVWHU
                        // clients get them marked "NA", so launches are refused as busy.
                        if (mDeviceAppManager.isOldVWHU(mClientProfManufactID, mClientProfClientID)
                            && mIsInstalling) {
                            AcsLog.d(LOG_TAG,
                                "[Old VW HU] not sending other apps during carmode install");
                            continue;
                        } else if (TMSAppManager.isNewVWHU(mClientProfClientID)) {
                            AcsLog.d(LOG_TAG, "New VW HU, set resource status NA");
                            tempApp.mResourceStatus = "NA";
                        }
                    }

                } else if (isCarmodeStubFound && !carmodeInstalled) {
                    // while carmode is being installed, skip VNC apps other than the carmode stub
                    if (!"com.samsung.android.drivelink.stub".equals(tempApp.mPackageName)
                            && "VNC".equals(tempApp.getRemotingInfo().mprotocolId)
                            && clientNode.mIsCarmodeInstallSupported) {
                        continue;
                    }

                } else if (carmodeInstalled && "com.samsung.android.drivelink.stub"
                                .equals(tempApp.mPackageName)) {
                    AcsLog.d(LOG_TAG, "Carmode had been installed "
                            + "then were removed. Do not show CarmodeStub anymore");
                    continue;
                }

                AcsLog.d(LOG_TAG, "prepareAppList app package name " +
                    tempApp.mPackageName + " " + tempApp.mResourceStatus);

                // Block CDB apps and apps with conversational audio
                // from being sent to HU with MLsr version 1.0
                if (minor == 1) {
                    // Checked before node building, so blocked apps are never added to the
                    // profile's id set.
                    if ("CDB".equals(tempApp.getRemotingInfo().mprotocolId)) {
                        AcsLog
                                .d(LOG_TAG,
                                        "CDB has to be blocked from ML session 1.0 ");
                        continue;
                    } else if (TM_APP_CONVERSATIONAL_AUDIO_CATEGORY == tempApp.mAppCategory) {
                        AcsLog
                                .e(LOG_TAG,
                                        "Conversational Audio must be blocked from ML session 1.0 ");
                        continue;
                    }
                }
                appNode = new Node("app");
                // Records the listed id in the profile's set. LaunchApplication and
                // TerminateApplication accept only ids found there.
                if (!appIds.contains(tempApp.mAppId)) {
                    clientNode.setAppID(tempApp.mAppId);
                }

                Node appIdNode = new Node("appID");
                // Ids are written in lowercase hex without padding. For example, 26 is written
                // "0x1a", which getAppIdIntFromString parses back to 26.
                appIdNode.setValue("0x" + Integer.toHexString(tempApp.mAppId));
                appNode.addNode(appIdNode);
                Node appName = new Node("name");
                appName.setValue(tempApp.mAppDisplayName);
                appNode.addNode(appName);
                // Setting the current app
                mTMSAppServerSvcActionHelper.setCurrrntAppInfo(tempApp);
                // Variant is mandatory
                appNode.addNode(mTMSAppServerSvcActionHelper.createVariantNode());
                // The helper builders use the current app just set, so setCurrrntAppInfo must come
                // before them.
                appNode.addNode(mTMSAppServerSvcActionHelper.createProviderNameNode());
                appNode.addNode(mTMSAppServerSvcActionHelper.createProviderUrlNode());
                if (tempApp.mDescription != null) {
                    Node appDesc = new Node("description");
                    appDesc.setValue(tempApp.mDescription);
                    appNode.addNode(appDesc);
                }

                appNode.addNode(mTMSAppServerSvcActionHelper.createIconNode());
                // The allowed profile ids element is sent only to DrabeFen 1.0 to 1.2 clients.
                if (clientNode.mDrabeFenVersionMajor == 1
                        && clientNode.mDrabeFenVersionMinor < 3) {
                    appNode.addNode(mTMSAppServerSvcActionHelper.createAllwdPrfIdNode());
                }
                appNode.addNode(mTMSAppServerSvcActionHelper.createRemotingInfoNode());
                if (tempApp.mAppCertifcateUrl != null) {
                    Node appCertUrlNode = new Node("appCertificateURL");
                    appCertUrlNode.setValue(tempApp.mAppCertifcateUrl);
                    appNode.addNode(appCertUrlNode);
                }
                appNode.addNode(mTMSAppServerSvcActionHelper.createAppInfoNode());
                // Apps using DAP or CDB get no display or audio info nodes. Every other protocol,
                // including "NONE", gets both.
                if (!"DAP".equals(tempApp.getRemotingInfo().mprotocolId)
                        && !"CDB".equals(tempApp.getRemotingInfo().mprotocolId)) {
                    appNode.addNode(mTMSAppServerSvcActionHelper.createDisplayInfoNode());
                    appNode.addNode(mTMSAppServerSvcActionHelper.createAudioInfoNode());
                }
                appNode.addNode(mTMSAppServerSvcActionHelper.createResourceStatusNode());
                appListNode.addNode(appNode);
            } else {
                AcsLog.d(LOG_TAG, "Remoting info is null or DrabeFen App,"
                        + " Hence moving to next app");
            }
        }

        // Serialized once. The text is then checked for the empty case and signed.
        unsignedXml = appListNode.toString();


        // If the applist is empty check the signature.
        int index = unsignedXml.lastIndexOf("appList");
        // For example, "<appList/>" has its last match at offset 1, so index becomes -1. In
        // "<appList><app>…</app></appList>" the last match is in the closing tag, so index stays
        // well above -1.
        index -= 2;
        AcsLog.d(LOG_TAG, "signature check for 1.2 empty applist index " + index);
        // Only DrabeFen 1.2 clients get the placeholder below. Other versions sign the
        // self-closing form unchanged.
        if ((clientNode.mDrabeFenVersionMinor == 2) && (index == -1)) {
            // Just insert a space
            AcsLog.d(LOG_TAG, "signature check for 1.2 empty applist enter"
                    + unsignedXml);
            // Replaces the empty form with an open and a close tag separated by a single space,
            // for minor version 2 clients of any major version.
            unsignedXml = "<appList>" + " " + "</appList>";
            AcsLog.d(LOG_TAG, "signature check for 1.2 empty applist exit"
                    + unsignedXml);
        }

        XmlSigning xmlSigning = XmlSigning.getXmlSigning(mContext);
        // The root name tells the signer which element to sign. The result is then cut so it
        // begins at the first "<appList".
        xmlString = xmlSigning.prepareSignedXml(unsignedXml, "appList");
        int index1 = xmlString.indexOf(APP_LIST);
        xmlString = xmlString.substring(index1);
        AcsLog.d(LOG_TAG, "xmlString " + xmlString);
        return xmlString;
    }

    /**
     * Used by the main-looper handler. It returns "" for an unknown or uncertified app. That value
     * is cached, and GetApplicationCertificateInfo treats it as a miss and builds the XML on
     * demand.
     */
    private String prepareCertInfo(int iAppId) {
        TMSAppInfo app = mDeviceAppManager.getAppInfoFromAppId(iAppId);
        if (app == null || app.flagCertified == false || app.mAppCertInfo == null) {
            AcsLog.d(LOG_TAG,
                    "AppList doesnt exsist "
                            + iAppId + " or App NOT Certified");

            return "";
        }
        String xmlString;
        if (iAppId == app.mAppId) {
            Node certInfoNode = new Node("certification");
            Node appIdNode = new Node("appID");
            // Written as "0x" plus lowercase unpadded hex, independent of how the client formats
            // its ids.
            appIdNode.setValue("0x" + Integer.toHexString(iAppId));
            certInfoNode.addNode(appIdNode);
            Node nonce = new Node("nonce");
            nonce.setValue("");

            // The nonce is taken when the entry is built, and the cached copy keeps it until the
            // entry is deleted.
            if ((null != mDeviceAppManager.getTmsEngine())
                    && (null != mDeviceAppManager.getTmsEngine().getAcsDeviceMngr())) {
                nonce.setValue(TcpDapServer.getNonce());
            }
            certInfoNode.addNode(nonce);

            if (app.mAppCertInfo.mAppUUID != null) {
                Node appUUIDNode = new Node("appUUID");
                appUUIDNode.setValue(app.mAppCertInfo.mAppUUID);
                certInfoNode.addNode(appUUIDNode);
            }
            List<TMSAppInfo.AppCertEntityInfo> tAppCertEntityInfoList = app.mAppCertInfo.mAppCertificateEntityInfo;
            if (tAppCertEntityInfoList == null) {
                AcsLog.w(LOG_TAG, " formCertifiedAppInfo No entities present");
            } else {
                for (TMSAppInfo.AppCertEntityInfo appCertEntityInfo : tAppCertEntityInfoList) {
                    Node entityNode = new Node("entity");
                    Node entityNameNode = new Node("name");
                    entityNameNode.setValue(appCertEntityInfo.mEntityName);
                    entityNode.addNode(entityNameNode);
                    if (appCertEntityInfo.mTargetList != null) {
                        Node targetslistNode = new Node("targetList");
                        entityNode.addNode(targetslistNode);
                        String targets = "";
                        Node targetNode = new Node("target");
                        for (String target : appCertEntityInfo.mTargetList) {
                            targets = targets.concat(target + ",");
                        }
                        // Same join as in formCertifiedAppInfo: targets joined with commas,
                        // trailing comma removed.
                        targets = targets.substring(0, targets.length() - 1);
                        targetNode.setValue(targets);
                        targetslistNode.addNode(targetNode);
                    }
                    Node entityRestrictedNode = new Node("restricted");
                    entityRestrictedNode.setValue(appCertEntityInfo.mRestricted);
                    entityNode.addNode(entityRestrictedNode);
                    Node entityNonRestrictedNode = new Node("nonRestricted");
                    entityNonRestrictedNode.setValue(appCertEntityInfo.mNonrestricted);
                    entityNode.addNode(entityNonRestrictedNode);
                    if (appCertEntityInfo.mServiceList != null) {
                        Node serviceList = new Node("serviceList");
                        entityNode.addNode(serviceList);
                        for (String service : appCertEntityInfo.mServiceList) {
                            Node serviceNode = new Node("service");
                            serviceNode.setValue(service);
                            serviceList.addNode(serviceNode);

                        }
                    }
                    certInfoNode.addNode(entityNode);
                }
            }
            String unsignedXml = certInfoNode.toString();
            // Same whitespace removal as in formCertifiedAppInfo, so both paths sign the same form
            // of the entity values.
            unsignedXml = unsignedXml.replace(" ","");
            unsignedXml = unsignedXml.replace("\t","");
            unsignedXml = unsignedXml.replace("\n","");
            AcsLog.d(LOG_TAG, " APP ID Found And Certified ");
            XmlSigning xmlSigning = XmlSigning.getXmlSigning(mContext);
            xmlString = xmlSigning.prepareSignedXml(unsignedXml,
                    "certification");
            int startIndex = xmlString.indexOf(CERTIFICATION);
            xmlString = xmlString.substring(startIndex);
            AcsLog.d(LOG_TAG, "return signedCert");
        } else {
            xmlString = "";
        }
        return xmlString;
    }

    /**
     * This method removes the unsupported application .
     *
     * @param appList         : Instance of List of TMSAppInfo objects.
     * @param clientProfileId : Client profile id of you want to verify these applications.
     * @param appManager      : Device app manager instance.
     * @return appList : List of remaining applications.
     */
    public static List<TMSAppInfo> removeUnsupportedAppByClient(List<TMSAppInfo> appList,
                                                                int clientProfileId,
                                                                TMSAppManager appManager,
                                                                boolean isInstalling) {
        // An unknown profile returns the list unchanged and also skips the install filter below.
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. removeUnsupportedAppByClient enter");
        Iterator<TMSAppInfo> iterator = appList.iterator();
        ClientprofileNode clientNode = TMClientProfileService
                .getClientProfileFromId(clientProfileId);
        if ((clientNode == null)) {
            AcsLog.e(LOG_TAG,
                    "removeUnsupportedAppByClient (clientNode == null)");
            return appList;
        }
        while (iterator.hasNext()) {
            TMSAppInfo app = iterator.next();
            // RTP apps follow payload rules. An empty payload list keeps the app. A format missing
            // from the list removes it. A listed format removes only "RTP Server" packages when
            // IsMiracastSession() is true. For example, with payloads {99}, format "98" is
            // removed, and "RTP Client 99" is kept.
            if (app.getRemotingInfo() != null && RTP.equals(app.getRemotingInfo().mprotocolId)) {
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService.removeUnsupportedAppByClient enter");
                if (clientNode.mRtpPayloads.size() == 0) {
                    AcsLog.d(LOG_TAG,
                            "removeUnsupportedAppByClient "
                                    + " 0 rtp payload for this client");
                    continue;
                }
                // mformat must be a decimal number, because parseInt converts it before the
                // lookup.
                if (!(clientNode.mRtpPayloads.contains(Integer.parseInt(app.getRemotingInfo().mformat)))) {
                    AcsLog.i(LOG_TAG, "removing: " + app.mPackageName);
                } else if ((clientNode.mRtpPayloads.contains(Integer
                        .parseInt(app.getRemotingInfo().mformat)))
                        && (UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings()
                        .IsMiracastSession())) {
                    if (app.mPackageName != null && app.mPackageName.startsWith("RTP Server")) {
                        AcsLog.d(LOG_TAG, "removing RTP Server : " + app.mPackageName);
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                iterator.remove();
            } else {
                if (app.flagCertified == true && app.mAppCertInfo != null
                        && app.mAppCertInfo.mBlackListedClients != null && app.mAppCertInfo.mBlackListedClients.length()>0) {
                    // Blacklist entries are split on "," and compared to the manufacturer exactly,
                    // with no trimming and case-sensitive. The app is removed once, at the first
                    // matching entry.
                    String [] tblacklistedClients = app.mAppCertInfo.mBlackListedClients.split(",");
                    for (String black_listed_client : tblacklistedClients) {
                        if (black_listed_client
                                .equals(clientNode.mManufacturer)) {
                            AcsLog.d(LOG_TAG, "Client id is blacklisted. Hence removing "
                                    + app.mPackageName);
                            // Besides being dropped from this list, the package is reported to the
                            // manager through removeUnsupportedVncApp.
                            appManager.removeUnsupportedVncApp(app.mPackageName);
                            iterator.remove();
                            break;
                        }
                    }
                    // A certified app with a blacklist never reaches the DrabeFen self check
                    // below, whether or not it was removed.
                    continue;
                }
                // Apps that are not RTP and have no blacklist reach this point. Only the DrabeFen
                // package is removed here.
                if ("com.samsung.android.app.drabefen".equals(app.mPackageName)) {
                    AcsLog.d(LOG_TAG,
                            "DrabeFen itself should not be sent to HU");
                    iterator.remove();
                } else {
                    continue;
                }

            }
        }

        if (isInstalling) {
            AcsLog.d(LOG_TAG, "TMApplicationServerService. carmode is installing, "
                    + "filtering car mode. size : " + appList.size());
            // Keeps every app that is not VNC, plus the stub and the launcher. For example, during
            // install a VNC navigation app is dropped while a DAP app stays. The stream builds a
            // new list, so callers must use the return value.
            appList = appList.stream()
                    .filter((app) -> !app.getRemotingInfo().mprotocolId.equals("VNC")
                        || app.mPackageName.equals("com.samsung.android.drivelink.stub")
                        || app.mPackageName.equals("com.sec.android.automotive.drivelink"))
                    .collect(Collectors.toList());
            AcsLog.d(LOG_TAG, "filtered size : " + appList.size());
        }

        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. "
                        + "removeUnsupportedAppByClient exit.No of apps"
                        + appList.size());
        return appList;
    }

    /**
     * This method removes the unsupported applications provided list contained.
     *
     * @param appList         : List of TMSAppInfo objects.
     * @param clientProfileId : client profile id.
     * @return appList : List of filtered applications.
     */
    public static List<TMSAppInfo> removeUnsupportedMemberApps(List<TMSAppInfo> appList,
                                                               int clientProfileId) {
        // Affects only certified apps that list entities. If no entity is "CCC" and the
        // manufacturer is known, the app stays only when the manufacturer equals an entity name,
        // ignoring case. For example, entities ["MEMBER_A"] keep the app for manufacturer
        // "member_a" and remove it for "OTHER".
        AcsLog.d(LOG_TAG, "removeUnsupportedMemberApps enter");
        Iterator<TMSAppInfo> iterator = appList.iterator();
        ClientprofileNode clientNode = TMClientProfileService
                .getClientProfileFromId(clientProfileId);

        // An unknown profile leaves the list unchanged.
        if ((clientNode == null)) {
            AcsLog.e(LOG_TAG,
                    "removeUnsupportedMemberApps (clientNode == null)");
            return appList;
        }

        while (iterator.hasNext()) {
            boolean isPresent = false;
            TMSAppInfo app = iterator.next();
            if (app.flagCertified == true && app.mAppCertInfo != null
                    && app.mAppCertInfo.mAppCertificateEntityInfo != null) {
                List<String> entityNames = new ArrayList<String>();
                for (TMSAppInfo.AppCertEntityInfo entity : app.mAppCertInfo.mAppCertificateEntityInfo) {
                    entityNames.add(entity.mEntityName);
                }
                AcsLog.d(LOG_TAG, "Found " + entityNames.size() + " entities in app");
                if (!entityNames.contains("CCC") && clientNode.mManufacturer != null) {
                    AcsLog.d(LOG_TAG,
                            "Filter apps based on member name");
                    for (String entity : entityNames) {
                        AcsLog.d(LOG_TAG, "Manufacturer "
                                + clientNode.mManufacturer + " Entity " + entity);
                        if (clientNode.mManufacturer.equalsIgnoreCase(entity)) {
                            isPresent = true;
                        }
                    }
                    if (!isPresent) {
                        AcsLog.d(LOG_TAG,
                                "Current client is not a signing entity of present application");
                        iterator.remove();
                    }
                }
            }
        }
        return appList;
    }

    /**
     * Missing ProfileID, unknown profile, or an app not in the profile's id set give SOAP_ERROR
     * with a status set. A bad app id gives REQUEST_ERROR. Otherwise stopApp's result selects
     * TERMINATE_SUCCESS or TERMINATE_FAILED.
     */
    private int terminateApp(Action action) {
        AcsLog.d(LOG_TAG, "TMApplicationServerService. terminateApp enter");
        boolean bretVal = false;
        int retVal = SOAP_ERROR;
        int returnStatus = TERMINATE_FAILED;
        Argument arg = action.getArgument("ProfileID");
        if (arg == null) {
            AcsLog.e(LOG_TAG,
                    "TMApplicationServerService.terminateApp failed No ProfileID");
            action.setStatus(INAVLID_ARGUMENT, INAVLID_ARGUMENT_STR);
            return retVal;
        }
        int clientProfileId = arg.getIntegerValue();
        // Getting app id from action
        int iAppId = getAppIdFromAction(action);
        if (iAppId < 0) {
            return REQUEST_ERROR;
        }
        // Check if that clientProfileId is present in TMClientProf service
        bretVal = false;
        ClientprofileNode profileNode = null;
        for (int i = 0; i < TMClientProfileService.mClientProfilesList.size(); i++) {
            if (TMClientProfileService.mClientProfilesList.get(i).mProfileID == clientProfileId) {
                profileNode = TMClientProfileService.mClientProfilesList.get(i);
                bretVal = true;
                break;
            }
        }
        if (!bretVal) {
            AcsLog.e(LOG_TAG,
                    "terminateApp Error in terminating app."
                            + "no such client profile ID");
            action.setStatus(INVALID_PROFILEID, INVALID_PROFILEID_STR);
            return retVal;
        }
        LinkedHashSet<Integer> appIds = profileNode.getAppIDS();
        // Check if appId is present in List of App IDs present in client
        // profile.
        bretVal = false;
        if (null != appIds) {
            if (appIds.contains(iAppId))
                bretVal = true;
        }

        if (!bretVal) {
            AcsLog.e(LOG_TAG,
                    "terminateApp Error in starting app."
                            + "Client profile " + clientProfileId
                            + " doesnot have app with the sent " + "app id ");
            action.setStatus(BAD_APPID, BAD_APPID_STR);
            return retVal;
        }

        // stopApp's boolean becomes 1 or -1, and only 1 counts as success.
        int launchStatus = mDeviceAppManager.stopApp(iAppId) ? 1
                : -1;
        if (launchStatus == 1) {
            returnStatus = TERMINATE_SUCCESS;

        } else {
            // return Failure.
            returnStatus = TERMINATE_FAILED;// failed response
        }
        return returnStatus;
    }

    /**
     * This method is to provide actual control actions such as launch application , terminate
     * application etc.
     *
     * @param action : Action object.
     * @return retVal : True on successful operation, else false.
     */
    @Override
    public synchronized boolean actionControlReceived(Action action) {

        // Synchronized, so only one action runs at a time, and the endpoint setters that share the
        // monitor cannot change a URI in the middle of a launch.
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. actionControlReceived enter ");
        boolean retVal = false;

        // A null action returns false without any status, since there is nothing to set it on.
        if (action == null)
            return retVal;
        // Check if IP ADDRESSES are same or not.
        AcsLog.e(
                LOG_TAG,
                "TMApplicationServerService."
                        + "actionControlReceived ip address"
                        + action.getActionRequest().getLocalAddress());
        UpnpCurrentSessionSettings tUpnpCurrentSessionSettings = UpnpCurrentSessionSettings
                .getUpnpCurrentSessionSettings();
        // The first action binds the session to its local address and interface. Later actions
        // arriving on any other local address get OPERATION_REJECTED. An address whose interface
        // resolves to "UNKNOWN" is rejected before anything is bound.
        String ip = action.getActionRequest().getLocalAddress();

        if (tUpnpCurrentSessionSettings.getIPAddress() == null) {
            String interfaceValue = UpnpCurrentSessionSettings.getCurrentActiveInterface(ip);
            if ("UNKNOWN".equals(interfaceValue)) {
                AcsLog.e(LOG_TAG,
                        "TMApplicationServerService."
                                + "actionControlReceived interface type is unknown");
                action.setStatus(OPERATION_REJECTED, OPERATION_REJECTED_STR);
                return retVal;
            }
            AcsLog.d(LOG_TAG, "Setting interface name as " + interfaceValue);
            tUpnpCurrentSessionSettings.setInterface(interfaceValue);
            AcsLog.d(LOG_TAG, "Setting interface ip as " + ip);
            tUpnpCurrentSessionSettings.setIPAddress(ip);
        } else if (!ip.equals(tUpnpCurrentSessionSettings.getIPAddress())) {
            AcsLog.e(LOG_TAG,
                    "TMApplicationServerService."
                            + "actionControlReceived request received over other interface");
            action.setStatus(OPERATION_REJECTED, OPERATION_REJECTED_STR);
            return retVal;
        }

        String actionName = action.getName();
        // Unrecognized names fall through to false with no status set.
        switch (actionName) {
            case "GetApplicationList": {
                retVal = getAppListAction(action);// getting applist
                break;
            }
            case "GetCertifiedApplicationsList": {
                AcsLog.d(LOG_TAG,
                        " actionControlReceived recvd ACTION_GET_CERTIFIED_APPLICATION_LIST Enter");
                // The handler reads arg1 as the profile id, so the cache is filled using profile
                // 0's filters. The message is queued on the main looper, so filling may finish
                // after this request has already been answered.
                mPrepareHandler.obtainMessage(PREPARE_APP_CERT_INFO, 0, 0).sendToTarget();
                // Built independently of the cache job just queued, so the reply does not wait for
                // signing.
                String xmlCertifiedAppList = formCertifiedAppList(action);
                if (xmlCertifiedAppList != null) {
                    retVal = true;
                    // Success depends on the action having a CertifiedAppList output argument. An
                    // empty list still succeeds with "".
                    retVal = getArgument(action, "CertifiedAppList", xmlCertifiedAppList);
                } else {
                    AcsLog.d(LOG_TAG,
                            " actionControlReceived recvd ACTION_GET_CERTIFIED_APPLICATION_LISTFAILED");
                    retVal = false;
                }
                break;
            }
            case "GetApplicationCertificateInfo": {
                AcsLog.d(LOG_TAG,
                        " actionControlReceived recvd ACTION_GET_APPLICATION_CERTIFICATION_INFO"
                                + " Enter");
                // A negative id means a status has already been set, so the method returns at
                // once.
                int iAppId = getAppIdFromAction(action);
                if (iAppId < 0) {
                    return false;
                }
                String xmlCertifiedAppInfo = null;
                synchronized (lock) {
                    // A cached non-empty entry is sent as is, with the nonce current when it was
                    // built.
                    xmlCertifiedAppInfo = mAppCertInfoMap.get(iAppId);
                }

                if (xmlCertifiedAppInfo != null && !"".equals(xmlCertifiedAppInfo)) {
                    retVal = getArgument(action, "AppCertification", xmlCertifiedAppInfo);
                } else {
                    // Built on demand and not stored, so later misses build it again.
                    xmlCertifiedAppInfo = formCertifiedAppInfo(action);
                    if (xmlCertifiedAppInfo != null) {
                        retVal = true;
                        retVal = getArgument(action, "AppCertification", xmlCertifiedAppInfo);
                    } else {
                        AcsLog.d(
                                LOG_TAG,
                                " actionControlReceived recvd ACTION_GET_APPLICATION_CERTIFICATION_INFO"
                                        + " FAILED");
                        retVal = false;
                    }
                }
                break;
            }

            case "GetAppCertificationStatus": {
                AcsLog.d(LOG_TAG,
                        " actionControlReceived recvd ACTION_GET_APP_CERTIFICATION_STATUS Enter");
                // Certified and NotCertified both succeed, writing "true" or "false". Invalid
                // fails the action.
                int status = isAppCertified(action);
                if (status == Certified) {
                    AcsLog.d(LOG_TAG,
                            " actionControlReceived recvd ACTION_GET_APP_CERTIFICATION_STATUS Certified");
                    retVal = getArgument(action, "AppCertified", "true");
                } else if (status == NotCertified) {
                    AcsLog.d(LOG_TAG,
                            " actionControlReceived recvd ACTION_GET_APP_CERTIFICATION_STATUS Not Cerified");
                    retVal = getArgument(action, "AppCertified", "false");
                } else {
                    AcsLog.d(LOG_TAG,
                            " actionControlReceived recvd ACTION_GET_APP_CERTIFICATION_STATUS Done");
                    retVal = false;
                }
                break;
            }
            case "SetAllowedApplicationsList": {
                AcsLog.d(LOG_TAG,
                        " actionControlReceived recvd ACTION_SET_ALLOWED_APPLICATION_LIST Enter");
                // An unknown profile id still ends with true, and nothing is applied.
                ClientprofileNode clientNode = null;
                Argument arg = action.getArgument("ProfileID");
                if (arg == null) {
                    AcsLog.e(LOG_TAG,
                            "TMApplicationServerService.setAllowedApplicationsList failed No ProfileID");
                    return false;
                }

                clientNode = TMClientProfileService.getClientProfileFromId(arg.getIntegerValue());
                if (null != clientNode) {
                    // A missing argument is stored as "". The handler reads that as no app allowed
                    // in that mode.
                    arg = action.getArgument("AllowedAppListNonRestricted");
                    if (arg != null) {
                        clientNode.mAllowedAppListNonRestricted = arg.getValue();
                    } else {
                        clientNode.mAllowedAppListNonRestricted = "";
                    }
                    arg = action.getArgument("AllowedAppListRestricted");
                    if (arg != null) {
                        clientNode.mAllowedAppListRestricted = arg.getValue();
                    } else {
                        clientNode.mAllowedAppListRestricted = "";
                    }
                    AcsLog.e(LOG_TAG, "setAllowedApplicationsList Created bundle for"
                            + " setAllowedApplicationList, allowed NonRestricted = "
                            + clientNode.mAllowedAppListNonRestricted
                            + " allowed restricted= "
                            + clientNode.mAllowedAppListRestricted);

                    // The node is handed to the main-looper handler. The engine's lists change
                    // after this action has returned.
                    Message msg = Message.obtain(mPrepareHandler, SET_ALLOWED_APP_LIST);
                    msg.obj = clientNode;
                    msg.sendToTarget();
                }
                retVal = true;
                break;
            }
            case "GetApplicationStatus":
                AcsLog.d(LOG_TAG,
                        "actionControlReceived recvd enter get appstatus action");
                // null means a status was already set. Otherwise success depends on the AppStatus
                // output argument existing.
                String xmlAppStatus = formAppStatusListXml(action);
                if (xmlAppStatus != null) {
                    retVal = true;
                    retVal = getArgument(action, "AppStatus", xmlAppStatus);
                } else {
                    AcsLog.d(LOG_TAG,
                            "actionControlReceived recvd Exit finding appstatus"
                                    + " failed done");
                    retVal = false;
                }
                break;

            case "LaunchApplication":
                // launchApp runs first. The AppURI is added only after the app has started.
                retVal = actionLaunch(action);
                break;

            case "TerminateApplication":
                retVal = actionTerminate(action);
                break;
            default:
                AcsLog.d(LOG_TAG,
                        "actionControlReceived recvd Exit"
                                + "recvd action not recognised or error occured");
                break;
        }

        return retVal;

    }

    public boolean actionLaunch(Action action) {
        boolean retVal = false;
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. actionControlReceived recvd VncIp " + mVncIp
                        + " VncPort " + mVncPort);
        retVal = launchApp(action);
        if (retVal) {
            // Reads the same AppID argument launchApp validated, so the id is already known to be
            // valid.
            int iLaunchedAppId = getAppIdFromAction(action);
            TMSAppInfo launchedApp = mDeviceAppManager.getAppInfoFromAppId(iLaunchedAppId);

            if ((launchedApp == null) || (launchedApp.getRemotingInfo() == null)
                    || (launchedApp.getRemotingInfo().mprotocolId == null)) {
                AcsLog.e(LOG_TAG, "appInfo.getRemotingInfo.mprotocolId is null");
                // The app is already started here. A missing protocol id only makes the action
                // report failure.
                return false;
            }

            if ("VNC".equals(launchedApp.getRemotingInfo().mprotocolId)) {
                // Sent for every VNC launch, before the URI is set.
                mContext.sendBroadcast(new Intent("com.samsung.android.drabefen.action.SHOW_BLACK_SCREEN_NOIMAGE"));

                String vncUri = "VNC://" + mVncIp + ":" + mVncPort;
                action.setArgumentValue("AppURI", vncUri);
                // Only when the launcher was listed, this broadcast carries the package name and
                // requires the TMS service permission.
                if (mCarModeLauncherAppPresent) {
                    // for landing page to load vnc app
                    AcsLog.d(LOG_TAG, "Sending a intent to nofity VNC app launched to drivelink");
                    Intent intentToDriveLink = new Intent("com.samsung.android.drabefen.toGNB");
                    intentToDriveLink.putExtra("com.samsung.android.app.drabefen.pkgname", launchedApp.mPackageName);
                    mContext.sendBroadcast(intentToDriveLink, "com.samsung.android.permission.TMS_SERVICE_PERMISSION");
                }
                AcsLog
                        .d(LOG_TAG,
                                "TMApplicationServerService. actionControlReceived recvd"
                                        + " set VNC remoting info for appid " + iLaunchedAppId
                                        + " " + vncUri);
                // insert log if it is in survey mode
                insertLog(launchedApp, mContext);
            } else if (("RTP Server 0".equals(launchedApp.mPackageName))
                    || ("RTP Server 98".equals(launchedApp.mPackageName))
                    || ("RTP Server 99".equals(launchedApp.mPackageName))) {

                // Only these three exact server package names get the server port. An RTP app with
                // any other name reaches the final else.
                String rtpUri = "RTP://" + mRtpIp + ":" + mRtpServerPort;
                action.setArgumentValue("AppURI", rtpUri);
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService. actionControlReceived recvd"
                                + " set RTP Server remoting info for appid " + iLaunchedAppId
                                + " " + rtpUri);
            } else if (("RTP Client 0".equals(launchedApp.mPackageName))
                    || ("RTP Client 98".equals(launchedApp.mPackageName))
                    || ("RTP Client 99".equals(launchedApp.mPackageName))
                    || ("RTP Client z9".equals(launchedApp.mPackageName))
                    || ("RTP Client k9".equals(launchedApp.mPackageName))) {

                // The five exact client package names share the client port and the same host as
                // the server URIs.
                String rtpUri = "RTP://" + mRtpIp + ":" + mRtpClientPort;
                action.setArgumentValue("AppURI", rtpUri);
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService. actionControlReceived recvd"
                                + " set RTP Client remoting info for appid " + iLaunchedAppId
                                + " " + rtpUri);
            } else if ("DAP".equals(launchedApp.getRemotingInfo().mprotocolId)) {
                String dapUri = "DAP://" + mDapIp + ":" + mDapPort;
                action.setArgumentValue("AppURI", dapUri);
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService. actionControlReceived recvd"
                                + " set DAP remoting info for appid " + iLaunchedAppId);

            } else if ("CDB".equals(launchedApp.getRemotingInfo().mprotocolId)) {
                String cdbUri = "CDB://" + mCdbIp + ":" + mCdbPort;
                action.setArgumentValue("AppURI", cdbUri);
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService. actionControlReceived recvd"
                                + " set CDB remoting info for appid " + iLaunchedAppId);
            } else if ("BTA2DP".equals(launchedApp.getRemotingInfo().mprotocolId)) {
                // The BTA2DP URI joins mBtMac with the SEID from BtAppholder, and BTHFP below uses
                // the RFCOMM channel instead.
                String btUri = "BTA2DP://" + mBtMac + ":" + BtAppholder.getA2dpSeid();
                action.setArgumentValue("AppURI", btUri);
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService. actionControlReceived recvd"
                                + " set BTA2DP remoting info for appid " + iLaunchedAppId);

            } else if ("BTHFP".equals(launchedApp.getRemotingInfo().mprotocolId)) {
                String btUri = "BTHFP://" + mBtMac + ":" + BtAppholder.getHfpRfCommChannel();
                action.setArgumentValue("AppURI", btUri);
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService. actionControlReceived recvd"
                                + " set BTHFP remoting info for appid " + iLaunchedAppId);
            } else {
                // AppURI is left unset, and the launch is still reported as successful.
                AcsLog
                        .e(LOG_TAG,
                                "TMApplicationServerService. actionControlReceived recvd"
                                        + " error in setting remoting info in xml for "
                                        + "appid " + iLaunchedAppId);

            }

        }
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. actionControlReceived recvd exit launch app action done");
        return retVal;
    }

    @Override
    public void clientProfileSet(ClientprofileNode clientNode) {
        AcsLog.i(LOG_TAG, "clientProfileSet enter");
        addVariants(mVariantAppList);
        mHasVNCApp = hasVNCApp(clientNode);
    }

    /**
     * This method provides application icon .
     * @param pkgName : package name of an application.
     * @return icon : Drawable instance of an icon, may available for every application.
     */
    public Drawable getIcon(String pkgName) {
        // Delegates to the manager's icon cache by package name.
        return mDeviceAppManager.getIconFromCache(pkgName);
    }

    /**
     * This method removes application certificate information from the local cache.
     */
    public void removeCachedCertInfo(int iAppId) {
        // Dropping the entry makes the next certificate request build fresh XML.
        synchronized (lock) {
            AcsLog.d(LOG_TAG, "removeCachedCertInfo");
            mAppCertInfoMap.delete(iAppId);
        }
    }

    public List<TMSAppInfo> removeUnsupportedAppsByClient(List<TMSAppInfo> appList,
                                                          int clientProfileId) {
        // Uses this instance's manager and current install flag, so callers need only the list and
        // profile id.
        return TMApplicationServerService
                .removeUnsupportedAppByClient(appList, clientProfileId,
                        mDeviceAppManager, mIsInstalling);
    }

    /**
     * set bt parameters.
     */
    public void setBtParams(String btMAC, boolean mBrsf) {
        // mBrsf is only logged. Only the address is stored.
        AcsLog.d(LOG_TAG, "TMApplicationServerService. setBtParams " + btMAC + " "
                + mBrsf);
        mBtMac = btMAC;
    }

    public void setCdbParams(String ipaddress, int port) {
        // Written without the monitor, unlike setVncParams and setRtpParams.
        AcsLog.d(LOG_TAG, "TMApplicationServerService. setCdbParams " + ipaddress + " "
                + port);
        mCdbIp = ipaddress;
        mCdbPort = port;
    }

    public void setDapParams(String ipaddress, int port) {
        // Also written without the monitor. actionLaunch reads the host and port together for the
        // DAP URI.
        AcsLog.d(LOG_TAG, "TMApplicationServerService. setDapParams " + ipaddress + " "
                + port);
        mDapIp = ipaddress;
        mDapPort = port;
    }

    public void setRtpParams(String strIp, int rtpServerPort, int rtpClientPort) {
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. setRtpParams " + strIp
                        + " server port " + rtpServerPort + " client port " + rtpClientPort);
        // mRtpIp and the two ports are written together under the monitor.
        synchronized (this) {
            this.mRtpIp = strIp;
            this.mRtpServerPort = rtpServerPort;
            this.mRtpClientPort = rtpClientPort;
        }
    }

    public synchronized void setVncParams(String strIp, int VncPort) {
        // Holding the instance monitor means a launch sees either the old or the new host and port
        // pair, never one of each.
        this.mVncIp = strIp;
        this.mVncPort = VncPort;
    }
}
