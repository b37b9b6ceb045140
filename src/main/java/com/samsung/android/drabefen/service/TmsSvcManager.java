package com.samsung.android.drabefen.service;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.util.AcsLog;

/**
 * Links the service to the engine, one per process. It creates the TmsEngine on init, hands it
 * the service's state handler and the network events, and lets it go on clean: an engine that has
 * been deinited has quit its thread and can't be started again.
 */
public class TmsSvcManager {
    private static final String TAG = "TMSSvcManager";
    private static TmsSvcManager sTmsSvcManager;
    private Context mCxt;
    private Handler mAppStateHandler;
    private TmsEngine mTmsEngine;

    private TmsSvcManager(Context context) {
        mCxt = context;
    }

    public static synchronized TmsSvcManager getTmsSvcManager(Context context) {
        if (sTmsSvcManager == null) {
            sTmsSvcManager = new TmsSvcManager(context);
        }
        return sTmsSvcManager;
    }

    public void setAppStateHAndler(Handler handler) {
        mAppStateHandler = handler;
        if (mTmsEngine != null) {
            mTmsEngine.setAppStateHandler(handler);
        }
    }

    public void init() {
        AcsLog.d(TAG, "init()");
        if (mTmsEngine == null) {
            mTmsEngine = new TmsEngine(mCxt);
        }
        mTmsEngine.setAppStateHandler(mAppStateHandler);
        mTmsEngine.init();
    }

    public void deinit() {
        AcsLog.d(TAG, "deinit()");
        if (mTmsEngine != null) {
            mTmsEngine.deinit();
        }
    }

    /**
     * The network is up (status 1) or down, obj is the phone's address on it.
     */
    public void notifyConnected(int status, Object obj) {
        AcsLog.d(TAG, "notifyConnected(): " + status + " " + obj);
        if (mTmsEngine != null) {
            mTmsEngine.nwkConnected(status, obj);
        }
    }

    /**
     * Called once the engine has gone down: the Common API service drops what the engine handed
     * it at init, and the next session gets a new manager and engine.
     */
    public void clean() {
        AcsLog.d(TAG, "clean()");
        CommonAPIService commonAPIService = CommonAPIService.getCommonAPIService();
        if (commonAPIService != null) {
            synchronized (commonAPIService) {
                commonAPIService.setTmsEngine(null);
            }
        }
        mTmsEngine = null;
        synchronized (TmsSvcManager.class) {
            if (sTmsSvcManager == this) {
                sTmsSvcManager = null;
            }
        }
    }
}
