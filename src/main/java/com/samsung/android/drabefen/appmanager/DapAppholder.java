/*
 * Exposes one built-in entry, Device Attestation, to the app manager as an app holder. init builds
 * the entry, stores it in the database for an id, keys it into the map by package name and
 * registers the holder. startApp and stopApp for that name call dapStart and dapStop on the engine
 * given through setNativeInterface, and do nothing when none is set. deinit drops the entry, map,
 * engine and context references.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.Context;

import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.AppDbInterface;
import com.samsung.android.drabefen.util.TmsDbInfo;

import java.util.HashMap;
import java.util.Map;

public class DapAppholder implements IAppsHolderInterface {

    public static final String TM_PROTOCOL_ID = "DAP";
    public static final String TM_AUDIO_DAP_HOLDERNAME = "DapAppholder";
    public static final String TM_RESOURCE_STATUS_FREE = "free";
    /**
     * Maps package name to app info. It is null before init and after deinit.
     */
    public Map<String, TMSAppInfo>       mAppInfoMap;
    /**
     * The one entry this holder manages, built by init and cleared by deinit.
     */
    public TMSAppInfo mAppInfoDapApp;
    public IAppStatusListener mAppStatusChangeCb;
    public Context cntxt;
    public TmsDbInfo mDbInfo;
    public TmsEngine mNativeIface;


    public static final String LOG_TAG = "TMSDapAppholder";

    /**
     * Used as package name, display name, database name and the name that startApp and stopApp
     * compare against.
     */
    public String APP_NAME_DAP = "Device Attestation";

    /**
     * Creates the DAP app holder
     */
    public DapAppholder (Context context) {
        AcsLog.i(LOG_TAG, "Enter : DapAppholder");
        cntxt = context;
        // A null context leaves mDbInfo null, which makes init return false.
        if (cntxt == null) {
            AcsLog.e(LOG_TAG,
                    "ERROR !!! No Context");
            return;
        }
        mDbInfo = new TmsDbInfo();
        AcsLog.i(LOG_TAG, "Exit : DapAppholder");
    }

    /**
     * This method logs the app status; it always returns null
     *
     * @param packageName of the app
     * @return null
     */
    @Override
    public String getAppStatus(String packageName) {
        if (null == packageName) {
            AcsLog.i(LOG_TAG, "getAppStatus(packageName == null)");
            return null;
        }
        fillAppStatus();
        if (mAppInfoDapApp != null) {
            if (mAppInfoDapApp.mPackageName != null) {
                // A match only logs the stored status.
                if (mAppInfoDapApp.mPackageName.equals(packageName)) {
                    AcsLog.i(LOG_TAG, "getAppStatus mAppInfoDapApp.mAppStatus "
                            + mAppInfoDapApp.mAppStatus);
                    return null;

                } else {
                    AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoDapApp.mPackageName.equals(packageName)"
                            + ")" + "FAILED");
                    return null;
                }
            } else {
                AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoDapApp.mPackageName == null)");
            }
        } else {
            AcsLog.i(LOG_TAG, "getAppStatus(mAppInfoDapApp == null)");
        }
        return null;
    }

    @Override
    public Map<String, TMSAppInfo> getAppList() {
        AcsLog.d(LOG_TAG, "DapAppholder.getAppList enter");
        fillAppStatus();
        AcsLog.d(LOG_TAG, "DapAppholder.getAppList exit");
        // Returns the live map, not a copy; it is null before init.
        return mAppInfoMap;
    }

    public void setNativeInterface(TmsEngine nativeIface) {

        AcsLog.i(LOG_TAG, " setnativeinterface ");
        mNativeIface = nativeIface;
    }
    private void fillAppStatus() {

    }

    /**
     * No running flag is kept here; the engine call is the only effect.
     */
    private void launchDapApp() {
        if (mNativeIface != null) {
            mNativeIface.dapStart();

        }

    }
    private void stopDapApp() {
        if (mNativeIface != null) {
            mNativeIface.dapStop();
        }
    }
    @Override
    public boolean init(TMSAppManager mAppMgrObj, Context context) {
        AcsLog.d(LOG_TAG, "DapAppholder.init enter");
        // Fails only when the constructor had no context.
        if (mDbInfo == null) {
            AcsLog.e(LOG_TAG, "mDbInfo is null");
            return false;
        }
        mAppInfoDapApp = new TMSAppInfo();

        mAppInfoDapApp.mPackageName = APP_NAME_DAP;
        mAppInfoDapApp.mAppDisplayName = APP_NAME_DAP;
        mAppInfoDapApp.mAppCategory = 0xF0000001;
        mAppInfoDapApp.mResourceStatus = TM_RESOURCE_STATUS_FREE;
        mAppInfoDapApp.setRemotingInfo(TM_PROTOCOL_ID, null, null);

        fillAppStatus();
        // An existing map is reused, so a repeated init keeps earlier entries.
        if (mAppInfoMap == null) {
            mAppInfoMap = new HashMap<String, TMSAppInfo>();
        }

        // Insert dap app in db
        mDbInfo.setPackageName(mAppInfoDapApp.mPackageName);
        mDbInfo.setCategory(4);
        // insert returns a long row id, cast to int. On -1 the code instead looks up an id already
        // stored under the same package name.
        int appId = (int) AppDbInterface.getAppDbInterface(context).insert(mDbInfo);
        if (appId != -1) {
            AcsLog.d(LOG_TAG, " Inserted dapApp into db");
            mAppInfoDapApp.mAppId = appId;
            mAppInfoMap.put(mAppInfoDapApp.mPackageName, mAppInfoDapApp);
        } else {
            int appIdFromDb = AppDbInterface.getAppDbInterface(context).getAppIdFromPackageName(
                    mAppInfoDapApp.mPackageName);
            // A looked-up id of 0 counts as not found: the entry stays out of the map, but the
            // holder is still registered.
            if (appIdFromDb != 0) {
                AcsLog.d(LOG_TAG, "Found appId from db for dap app");
                // Update TMSAppInfo with the same
                // and add it to the Map as well
                mAppInfoDapApp.mAppId = appIdFromDb;
                mAppInfoMap.put(mAppInfoDapApp.mPackageName, mAppInfoDapApp);
            }
        }
        mAppMgrObj.registerAppHolder(TM_AUDIO_DAP_HOLDERNAME, this);
        AcsLog.d(LOG_TAG, "DapAppholder.init exit");
        return false;
    }

    @Override
    public boolean deinit() {

        mNativeIface = null;

        mAppInfoDapApp = null;

        mAppInfoMap = null;

        // Clearing the context does not block a later init, which uses its own context parameter
        // and the mDbInfo that is kept.
        cntxt = null;

        return false;
    }

    public boolean destroy() {
        return false;
    }

    @Override
    public boolean startApp(String packageName) {
        // Comparing from the constant side means a null name is ignored rather than throwing; the
        // result is true either way.
        if (APP_NAME_DAP.equals(packageName)) {
            launchDapApp();
        }
        return true;
    }

    @Override
    public boolean stopApp(String packageName) {
        // Returns false whether or not the DAP app was stopped.
        if (APP_NAME_DAP.equals(packageName)) {
            stopDapApp();
        }
        return false;
    }

    @Override
    public boolean regAppStatusEventListener(IAppStatusListener callback) {
        // Only one listener is kept; a later call replaces it.
        mAppStatusChangeCb = callback;
        return true;
    }

}
