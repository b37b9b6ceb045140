/*
 * Exposes a single built-in entry, the Common Data Bus server endpoint, to the app manager as an
 * app holder. The constructor prepares a database record object. init then builds the entry's
 * TMSAppInfo, stores it in the database to obtain an id, keys it into the map by package name and
 * registers the holder with the manager. Starting and stopping that name set the running flag and
 * forward to the engine given through setNativeInterface, using the port read from default shared
 * preferences. deinit stops the engine if a start is in effect and drops the entry, map and engine
 * reference, so init must run again before the map is usable.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.AppDbInterface;
import com.samsung.android.drabefen.util.TmParams;
import com.samsung.android.drabefen.util.TmsDbInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CdbAppholder implements IAppsHolderInterface {

    public static final String TM_PROTOCOL_ID = "CDB";
    public static final String TM_AUDIO_CDB_HOLDERNAME = "CdbAppholder";
    /**
     * Maps package name to app info. It is null before init and after deinit, and getAppList and
     * getAllAppList return it as is.
     */
    public Map<String, TMSAppInfo>       mAppInfoMap;
    public static final String           TM_RESOURCE_STATUS_FREE = "free";
    public static final int TM_TRUST_LEVEL = 128;
    /**
     * True after startApp and false after stopApp for the CDB name. deinit reads it to decide
     * whether the engine must be stopped.
     */
    public boolean mAppIsRunningCdbApp;
    /**
     * The one entry this holder manages, built by init and cleared by deinit.
     */
    public TMSAppInfo mAppInfoCdbApp;
    public IAppStatusListener mAppStatusChangeCb;
    /**
     * Stays null if the constructor got no context. In that case mDbInfo is also never created and
     * init fails.
     */
    public Context cntxt;
    public TmsDbInfo mDbInfo;
    /**
     * Engine that carries out start and stop. It is optional, and each use checks it for null.
     */
    public TmsEngine mNativeIface;


    public static final String LOG_TAG = "FRAMEWORKS/CdbAppholder";

    /**
     * Used as the map key, the database package name and the name that startApp and stopApp
     * compare against.
     */
    public String APP_NAME_CDB = "Common Data Bus";
    public String APP_DESC_CDB = "CDB Server Endpoint";
    public String APP_DISPLAY_NAME_CDB = "Common Data Bus";

    /**
     * Creates the CDB app holder
     */
    public CdbAppholder (Context context) {
        AcsLog.i(LOG_TAG, "Enter : CdbAppholder");
        cntxt = context;
        // A null context leaves mDbInfo null, which makes init return false.
        if (cntxt == null) {
            AcsLog.e(LOG_TAG,
                    "ERROR !!! No Context");
            return;
        }
        mDbInfo = new TmsDbInfo();
        AcsLog.i(LOG_TAG, "Exit : CdbAppholder");
    }

    public Map<String, TMSAppInfo> getAllAppList() {
        return mAppInfoMap;
    }

    /**
     * This method gets a list of running apps
     *
     * @return empty list of package names
     */
    public List<String> getRunningApps() {

        List<String> mRunningApps = new ArrayList<String>();

        return mRunningApps;
    }

    /**
     * This method gets a list of apps that are not running
     *
     * @return empty list of package names
     */
    public List<String> getNotRunningApps() {
        List<String> mNotRunningApps = new ArrayList<String>();
        return mNotRunningApps;
    }

    /**
     * This method provides the information to call the start application for
     * CDB
     *
     * @param packageName
     *            of the app
     * @return boolean true or false
     */
    @Override
    public boolean startApp(String packageName) {
        // setConfig runs for any name; only the CDB name reaches the engine. The method returns
        // true in both cases.
        setConfig();
        // equals is called on packageName, so a null name throws NullPointerException.
        if (packageName.equals(APP_NAME_CDB)) {
            launchCdbApp();
        }
        return true;
    }

    /**
     * This method provides the information to stop an already running
     * application
     *
     * @param packageName
     *            of the app
     * @return boolean true or false
     */
    @Override
    public boolean stopApp(String packageName) {

        // Returns false whether or not the CDB app was stopped.
        if (packageName.equals(APP_NAME_CDB)) {

            stopCdbApp();
        }

        return false;
    }

    /**
     * Reads the CDB port and Bluetooth connection preference into TmParams
     */
    private void setConfig() {

        AcsLog.i(LOG_TAG, " setConfig ");

        int btStartConnectionPref;
        boolean btConnectionInitiate;
        int iSelfPort;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntxt);
        // The port is stored as a string, and 9980 applies when it is unset. A non-numeric value
        // makes parseInt throw NumberFormatException, which propagates out of startApp.
        String portRemote = prefs.getString("cdb_self_port_key","9980");
        iSelfPort = Integer.parseInt(portRemote);
        AcsLog.i(LOG_TAG, "selfPort " + portRemote + "iSelfPort " + iSelfPort);

        btConnectionInitiate = prefs.getBoolean(
                "bt_ConnectionInitateEnable", true);
        AcsLog.i(LOG_TAG, "bt_ConnectionInitateEnable " + btConnectionInitiate);
        // The boolean is mapped to an int; for example, the default true gives 1.
        btStartConnectionPref = btConnectionInitiate ? 1 : 0;
        AcsLog.i(LOG_TAG, "iBtStartConnectionPref " + btStartConnectionPref);
        TmParams tmParams = new TmParams();
        tmParams.set("CdbSelfPort", iSelfPort);
        tmParams.set("iBtStartConnectionPref",
                btStartConnectionPref);
        AcsLog.i(LOG_TAG, " setConfig ");
    }
    /**
     * Forwards a change to the registered listener with the given name but the CDB entry's stored
     * mAppStatus. Nothing is sent when no listener is registered or before init has created the
     * entry.
     */
    public void informAppStatusChange(String applicationName, int nAppStatus) {
        if (mAppStatusChangeCb != null) {
            fillAppStatus();

            if (null != mAppInfoCdbApp) {

                mAppStatusChangeCb.onAppStatusChange(applicationName,
                        mAppInfoCdbApp.mAppStatus);
            }
        }

    }
    /**
     * This method provides the information to get an app status
     *
     * @param packageName of the app
     * @return String describes the app status
     */
    @Override
    public String getAppStatus(String packageName) {

        if (packageName == null) {
            AcsLog.i(LOG_TAG, "getAppStatus(packageName == null)");
            return null;
        }
        fillAppStatus();

        // mAppInfoMap is null before init and after deinit, so a non-null name then throws
        // NullPointerException here.
        if (mAppInfoMap.containsKey(packageName)) {

            AcsLog.i(LOG_TAG, "getAppStatus : packageName found. Hence returning status : "
                    + mAppInfoMap.get(packageName).mAppStatus);

            // The stored status is converted with String.valueOf before it is returned.
            return String.valueOf(mAppInfoMap.get(packageName).mAppStatus);
        }

        AcsLog.i(LOG_TAG, "getAppStatus : packageName not found. Hence returning null ");
        return null;
    }

    public void getAppStatusCdbApp() {
    }
    private void fillAppStatus() {
    }

    public void setNativeInterface(TmsEngine nativeIface) {

        AcsLog.i(LOG_TAG, " setnativeinterface ");
        mNativeIface = nativeIface;
    }
    /**
     * The running flag is set before the engine check, so it is true even when no engine is
     * attached.
     */
    private void launchCdbApp() {
        mAppIsRunningCdbApp = true;

        if (mNativeIface != null) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(cntxt);
            // The port is read from preferences again here rather than taken from setConfig; a
            // non-numeric value throws NumberFormatException.
            int portRemote = Integer.parseInt(prefs.getString(
                    "cdb_self_port_key", "9980"));

            mNativeIface.cdbStart(portRemote);
        }

    }

    private void stopCdbApp() {
        // The flag is cleared even when no engine is attached.
        mAppIsRunningCdbApp = false;

        if (mNativeIface != null) {
            mNativeIface.cdbStop();

        }
    }

    @Override
    public boolean init(TMSAppManager mAppMgrObj, Context context) {
        AcsLog.d(LOG_TAG, "CdbAppholder.init enter");
        // Fails before any entry or map is created when the constructor had no context or no
        // manager is given.
        if ((mDbInfo == null) || (mAppMgrObj == null)) {
            AcsLog.e(LOG_TAG, "mDbInfo is null");
            return false;
        }

        mAppInfoCdbApp = new TMSAppInfo();
        mAppInfoCdbApp.mAppDisplayName = APP_DISPLAY_NAME_CDB;
        mAppInfoCdbApp.mPackageName = APP_NAME_CDB;
        mAppInfoCdbApp.mDescription = APP_DESC_CDB;
        mAppInfoCdbApp.mAppCategory = 0xF0000000;
        mAppInfoCdbApp.mTrustLevel = TM_TRUST_LEVEL;
        mAppInfoCdbApp.mDisplayInfoContentCategory = -1;
        mAppInfoCdbApp.mDisplayInfoContentRules = -1;
        mAppInfoCdbApp.mDisplayInfoTustLevel = -1;
        mAppInfoCdbApp.mResourceStatus = TM_RESOURCE_STATUS_FREE;
        mAppInfoCdbApp.setRemotingInfo(TM_PROTOCOL_ID, "1.1",
                null, 0, 0);

        fillAppStatus();
        // An existing map is reused, so a repeated init keeps earlier entries; after deinit the
        // map is null and is rebuilt.
        if (mAppInfoMap == null) {
            mAppInfoMap = new HashMap<String, TMSAppInfo>();
        }

        // Insert cdb app in db

        mDbInfo.setPackageName(mAppInfoCdbApp.mPackageName);
        mDbInfo.setCategory(3);
        // insert returns a long row id, cast to int. On -1 the code instead looks up an id already
        // stored under the same package name.
        int appId = (int) AppDbInterface.getAppDbInterface(context).insert(mDbInfo);

        if (appId != -1) {
            mAppInfoCdbApp.mAppId = appId;
            mAppInfoMap.put(mAppInfoCdbApp.mPackageName, mAppInfoCdbApp);
        } else {

            int appIdFromDb = AppDbInterface.getAppDbInterface(context).getAppIdFromPackageName(
                    mAppInfoCdbApp.mPackageName);

            // A looked-up id of 0 counts as not found: the entry stays out of the map, yet the
            // holder is still registered and init returns true.
            if (appIdFromDb != 0) {
                // Update TMSAppInfo mAppInfoCdbApp with the same
                // and add it to the
                // Map as well

                mAppInfoCdbApp.mAppId = appIdFromDb;
                mAppInfoMap.put(mAppInfoCdbApp.mPackageName, mAppInfoCdbApp);
            }
        }

        // Registration happens whatever the database outcome.
        mAppMgrObj.registerAppHolder(TM_AUDIO_CDB_HOLDERNAME, this);

        AcsLog.d(LOG_TAG, "CdbAppholder.init exit");
        return true;

    }

    @Override
    public boolean deinit() {

        // cdbStop is called directly here, and only when a start is still in effect.
        if (mAppIsRunningCdbApp) {
            if (mNativeIface != null) {
                mNativeIface.cdbStop();
            }
        }
        mNativeIface = null;

        mAppIsRunningCdbApp = false;

        mAppInfoCdbApp = null;

        // Until init runs again, getAppList returns null and getAppStatus throws for a non-null
        // name.
        mAppInfoMap = null;

        return false;
    }

    public boolean destroy() {
        return false;
    }

    /**
     * This method returns the apps held by this holder
     *
     *
     * @return Map<String, TMSAppInfo>
     */
    @Override
    public Map<String, TMSAppInfo> getAppList() {

        AcsLog.d(LOG_TAG, "CdbAppholder.getAppList enter");
        fillAppStatus();
        AcsLog.d(LOG_TAG, "CdbAppholder.getAppList exit");

        // Returns the live map, not a copy, so changes made by the caller affect this holder.
        return mAppInfoMap;
    }

    @Override
    public boolean regAppStatusEventListener(IAppStatusListener callback) {

        // Only one listener is kept; a later call replaces it.
        mAppStatusChangeCb = callback;

        return true;
    }

}
