/*
 * Creates up to six RTP apps, a server and a client for each payload in RTP_PAYLOADS, and gives
 * each one the id stored for its name in the app database. mRunningServer and mRunningClient
 * record at most one running server app and one running client app. startApp and stopApp use these
 * names to drive the engine's RTP endpoints and report each change to the audio connection
 * manager. setNativeInterface must be called before startApp, which otherwise returns false.
 * setCommonApi is optional, and without it the audio connection reports are skipped.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.samsung.android.drabefen.commonapi.AudioConnMngr;
import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.AppDbHelper;
import com.samsung.android.drabefen.util.AppDbInterface;
import com.samsung.android.drabefen.util.TmsDbInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the RTP audio apps: an "RTP Server <payload>" (phone to head unit) and an
 * "RTP Client <payload>" (head unit to phone) for each payload type the server supports. init
 * registers it with the app manager as app holder and as RTP params holder; starting an app starts
 * the engine's RTP server or client on the port set in the preferences, and the Common API's
 * audio connections learn of each one started or stopped.
 */
public class AudioRtpAppholder implements IAppsHolderInterface, IRtpParams {

    public static final String LOG_TAG = "TMSAudioRtpAppholder";
    public static final String TM_PROTOCOL_ID = "RTP";
    public static final String TM_AUDIO_RTP_HOLDERNAME = "AudioRtpAppholder";
    public static final String RTP_SERVER = "RTP Server ";
    public static final String RTP_CLIENT = "RTP Client ";
    /**
     * Shared by init and getServerSupportedRtpPayloads, so each payload added here adds two apps
     * and one more supported payload.
     */
    public static final int[] RTP_PAYLOADS = { 0, 98, 99 };

    /**
     * Keyed by app name, such as "RTP Server 98". It is null before init and after deinit, and
     * every method that reads it checks for that.
     */
    public Map<String, TMSAppInfo> mAppInfoMap;
    public IAppStatusListener mAppStatusChangeCb;
    public Context cntxt;
    public TmsEngine mNativeIface;
    /**
     * The name of the server app last started. startApp overwrites it without stopping the earlier
     * one, and stopApp acts only on a name equal to this one or to mRunningClient.
     */
    public String mRunningServer;
    public String mRunningClient;
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    public AudioRtpAppholder(Context context) {
        cntxt = context;
    }

    public void setNativeInterface(TmsEngine nativeIface) {
        mNativeIface = nativeIface;
    }

    public void setCommonApi(CommonAPIService.CommonApiSvcManagerUtil commonAPIService) {
        mCommonAPIService = commonAPIService;
    }

    /**
     * Returns null when no Common API was set; callers then skip the audio connection updates.
     */
    private AudioConnMngr getAudioConnMngr() {
        return (mCommonAPIService == null) ? null : mCommonAPIService.getAudioConnMngr();
    }

    @Override
    public boolean init(TMSAppManager appManager, Context context) {
        AcsLog.d(LOG_TAG, "AudioRtpAppholder.init enter");
        // Returns false without building or registering anything.
        if (appManager == null || context == null) {
            return false;
        }
        // Each init starts from a new map, so apps from an earlier init are dropped.
        mAppInfoMap = new HashMap<String, TMSAppInfo>();
        for (int payload : RTP_PAYLOADS) {
            // For payload 98 this adds "RTP Server 98" with direction "out" and "RTP Client 98"
            // with direction "in". The payload is stored as the format string "98", which startApp
            // parses back to a number.
            addApp(context, RTP_SERVER + payload, payload, "out");
            addApp(context, RTP_CLIENT + payload, payload, "in");
        }
        appManager.registerAppHolder(TM_AUDIO_RTP_HOLDERNAME, this);
        appManager.registerIRtpParamsHolder(this);
        return true;
    }

    private void addApp(Context context, String name, int payload, String direction) {
        TMSAppInfo app = new TMSAppInfo();
        app.mPackageName = name;
        app.mAppDisplayName = name;
        app.setRemotingInfo(TM_PROTOCOL_ID, String.valueOf(payload), direction);
        TmsDbInfo dbInfo = new TmsDbInfo();
        dbInfo.setPackageName(name);
        dbInfo.setCategory(AppDbHelper.Category.AUDIORTP);
        AppDbInterface db = AppDbInterface.getAppDbInterface(context);
        // The long row id from insert is cast to int.
        int appId = (int) db.insert(dbInfo);
        // When insert gives a non-positive result, the id already stored under the name is looked
        // up instead.
        if (appId <= 0) {
            appId = db.getAppIdFromPackageName(name);
        }
        // Only an id of 0 leaves the app out of the map, so it can't be listed or started. Any
        // other value, negative ones included, is kept.
        if (appId != 0) {
            app.mAppId = appId;
            mAppInfoMap.put(name, app);
        }
    }

    @Override
    public boolean deinit() {
        // stopApp returns false for a null name, so this is harmless when nothing runs. The stops
        // come before mNativeIface is cleared because stopApp needs it to stop the engine side.
        stopApp(mRunningServer);
        stopApp(mRunningClient);
        mNativeIface = null;
        mAppInfoMap = null;
        return true;
    }

    @Override
    public Map<String, TMSAppInfo> getAppList() {
        return mAppInfoMap;
    }

    @Override
    public String getAppStatus(String packageName) {
        TMSAppInfo app = (mAppInfoMap == null || packageName == null) ? null
                : mAppInfoMap.get(packageName);
        return (app == null) ? null : String.valueOf(app.mAppStatus);
    }

    @Override
    public boolean startApp(String packageName) {
        if (mNativeIface == null || packageName == null || mAppInfoMap == null
                || !mAppInfoMap.containsKey(packageName)) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cntxt);
        // Reverses the String.valueOf in addApp, so the format "99" gives payload 99.
        int payload = Integer.parseInt(mAppInfoMap.get(packageName).getRemotingInfo().mformat);
        AudioConnMngr audioConnMngr = getAudioConnMngr();
        // The map check above already limits the name to this holder's apps, so any name without
        // the server prefix is a client.
        if (packageName.startsWith(RTP_SERVER)) {
            // The port comes from preferences as a string, with "10500" for the server and "10600"
            // for the client when none is set.
            mNativeIface.rtpServerStart(sp.getString("rtp_server_self_port_key", "10500"));
            mRunningServer = packageName;
            if (audioConnMngr != null) {
                audioConnMngr.setRtpServerInfo(true, payload);
            }
        } else {
            mNativeIface.rtpClientStart(sp.getString("rtp_client_self_port_key", "10600"));
            mRunningClient = packageName;
            if (audioConnMngr != null) {
                audioConnMngr.setRtpClientInfo(true, payload);
            }
        }
        return true;
    }

    @Override
    public boolean stopApp(String packageName) {
        if (packageName == null) {
            return false;
        }
        AudioConnMngr audioConnMngr = getAudioConnMngr();
        if (packageName.equals(mRunningServer)) {
            if (mNativeIface != null) {
                mNativeIface.rtpServerStop();
            }
            // Cleared even when no engine is set, so the record and the audio connection state
            // still go to stopped.
            mRunningServer = null;
            if (audioConnMngr != null) {
                audioConnMngr.setRtpServerInfo(false);
            }
        } else if (packageName.equals(mRunningClient)) {
            if (mNativeIface != null) {
                mNativeIface.rtpClientStop();
            }
            mRunningClient = null;
            if (audioConnMngr != null) {
                audioConnMngr.setRtpClientInfo(false);
            }
        } else {
            // A name that is neither running app changes nothing.
            return false;
        }
        return true;
    }

    @Override
    public boolean regAppStatusEventListener(IAppStatusListener listener) {
        // Replaces any listener registered earlier.
        mAppStatusChangeCb = listener;
        return true;
    }

    @Override
    public ArrayList<Integer> getServerSupportedRtpPayloads() {
        // A new list is built on each call, so callers may change it.
        ArrayList<Integer> payloads = new ArrayList<Integer>();
        for (int payload : RTP_PAYLOADS) {
            payloads.add(payload);
        }
        return payloads;
    }

    /** The latencies apply to the server apps, whose audio the client plays. */
    @Override
    public List<Integer> setIplAndMpl(int audioIpl, int audioMpl) {
        List<Integer> changed = new ArrayList<Integer>();
        if (mAppInfoMap == null) {
            return changed;
        }
        for (TMSAppInfo app : mAppInfoMap.values()) {
            RemotingInfo info = app.getRemotingInfo();
            // Only server apps whose latencies differ are rewritten. After setIplAndMpl(40, 60), a
            // second call with 40 and 60 returns an empty list.
            if (app.mPackageName.startsWith(RTP_SERVER)
                    && (info.mAudioIpl != audioIpl || info.mAudioMpl != audioMpl)) {
                app.setRemotingInfo(info.mprotocolId, info.mformat, info.mdirection, audioIpl,
                        audioMpl);
                changed.add(app.mAppId);
            }
        }
        return changed;
    }
}
