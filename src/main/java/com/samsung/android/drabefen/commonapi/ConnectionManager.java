/*
 * Exposes connection state, meaning audio routes, remote-display configuration and whether a
 * session is up, through the IConnectionManager Binder stub, delegating queries and broadcasts to
 * a ConnectionManagerImpl typed for IConnectionListener. The constructor registers this object
 * with the VNC core, and setAudioConnManager links the audio manager both ways, so those
 * components can push changes back in. Session state comes from the client profile service:
 * handleEvent attaches an inner listener on start, and each session report updates a cached flag
 * before clients are told.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IConnectionListener;
import com.drabefen.android.commonapi.IConnectionManager;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.util.AcsLog;

public class ConnectionManager extends IConnectionManager.Stub implements ITMServerListener, IConnectionMgr {
    public static final String LOG_TAG = "TMSConnectionManager";

    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    /**
     * Stays null until setAudioConnManager is called.
     */
    public AudioConnMngr mAudioConnectionManager = null;

    public ConnectionChangeListener mConnectionChangeListener;

    /**
     * Cached session state. It stays false until a session change is reported, and
     * isDrabeFenSessionEstablished reads only this value.
     */
    public volatile boolean mlSessionStatus = false;

    public final ConnectionManagerImpl<IConnectionListener> mConnectionManagerImpl;

    public ConnectionManager(CommonAPIService.CommonApiSvcManagerUtil client) {
        super();
        AcsLog.d(LOG_TAG, "Enter Constructor ConnectionManager");
        mCommonAPIService = client;
        mConnectionManagerImpl = new ConnectionManagerImpl<IConnectionListener>(mCommonAPIService);
        mConnectionChangeListener = new ConnectionChangeListener();

        // This manager registers with the VNC core only if the core exists when the object is
        // built; the constructor does not try again later.
        if (mCommonAPIService.getVncCore() != null) {
            mCommonAPIService.getVncCore().setConnectionManager(this);
        }

        AcsLog.d(LOG_TAG, "Exit Constructor ConnectionManager");
    }

    @Override
    public Bundle getAudioConnections() {
        AcsLog.d(LOG_TAG, "ConnectionManager.getAudioConnections()");
        return mConnectionManagerImpl.getAudioConnections();
    }

    public boolean getMlSessionStatus() {
        return mlSessionStatus;
    }

    @Override
    public int getRemoteDisplayConnections() {
        AcsLog.d(LOG_TAG, "ConnectionManager.getRemoteDisplayConnections()");
        return mConnectionManagerImpl.getRemoteDisplayConnections();
    }

    @Override
    public void handleEvent(Event event) {
        if (event != null) {
            // The profile service is looked up once per event; when it is null, neither register
            // nor unregister happens.
            TMClientProfileService client = mCommonAPIService.getClientProfileService();
            if (event == Event.SERVICE_STARTED) {

                // Registration here is what lets session changes flow in; without it the cached
                // flag keeps its last value.
                if (client != null) {
                    client.registerCommonApiCallback(mConnectionChangeListener);
                }
            } else if (event == Event.SERVICE_STOPPED) {
                AcsLog.d(LOG_TAG, "ConnectionManager.handleEvent() engine is null");
                if (client != null) {
                    client.unRegisterCommonApiCallback(mConnectionChangeListener);
                }
            }
        }
    }

    /**
     * Answers from the cached flag rather than a live query, so it returns false until the first
     * session report arrives.
     */
    @Override
    public boolean isDrabeFenSessionEstablished() {
        AcsLog.d(LOG_TAG, "ConnectionManager.isDrabeFenSessionEstablished()" + mlSessionStatus);
        return getMlSessionStatus();
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "ConnectionManager.killListener() : Enter");
        mConnectionManagerImpl.killListener();

    }

    @Override
    public void notifyAudioConnectionsChanged(AudioConnection connection) {
        AcsLog.d(LOG_TAG, "ConnectionManager.notifyAudioConnectionsChanged() -- Enter");
        mConnectionManagerImpl.notifyAudioConnectionsChanged(connection);
    }

    @Override
    public void notifyDrabeFenSessionChanged(boolean isDrabeFenSessionEstablished) {
        // The cache is written before the broadcast, so a listener that calls
        // isDrabeFenSessionEstablished from its callback already sees the new value.
        setMlSessionStatus(isDrabeFenSessionEstablished);
        mConnectionManagerImpl.notifyDrabeFenSessionChanged(isDrabeFenSessionEstablished);
    }

    @Override
    public void notifyRemoteDisplayConnectionChanged(int remoteDisplayconn) {
        AcsLog.d(LOG_TAG, "ConnectionManager.notifyRemoteDisplayConnectionChanged() -- Enter");
        mConnectionManagerImpl.notifyRemoteDisplayConnectionChanged(remoteDisplayconn);

    }

    public void registerCallBack(String packageName, IConnectionListener callBack) {
        AcsLog.d(LOG_TAG, "ConnectionManager.registerCallBack()");
        mConnectionManagerImpl.registerCallBack(packageName, callBack);
        AcsLog.d(LOG_TAG, "ConnectionManager.registerCallBack() exit");
    }

    /**
     * Null is accepted: it clears both this reference and the impl's, and skips the back-link.
     */
    public void setAudioConnManager(AudioConnMngr audioConnMngr) {
        AcsLog.d(LOG_TAG, "setAudioConnManager " + audioConnMngr);
        mAudioConnectionManager = audioConnMngr;
        if (mAudioConnectionManager != null) {
            mAudioConnectionManager.setConnectionManager(this);
        }
        mConnectionManagerImpl.setAudioConnManager(audioConnMngr);
    }

    /**
     * Writes the volatile flag, so Binder threads that read it see the update without locking.
     */
    public void setMlSessionStatus(boolean mlSessionStatus) {
        this.mlSessionStatus = mlSessionStatus;
    }

    @Override
    public void unregister() {
        mConnectionManagerImpl.unregister();
    }

    /**
     * The response must be a non-null Boolean, because the cast followed by unboxing throws on
     * null or on any other type.
     */
    private class ConnectionChangeListener implements ICommonApiCallBack {
        @Override
        public void onEvent(ResultCode eventType, Object response) {

            switch (eventType) {
            case UPDATE_MLSESSION_CHANGE:
                notifyDrabeFenSessionChanged((Boolean) response);
                break;

            // Only session changes are forwarded; audio and display changes arrive through the
            // notify methods instead.
            default:
                break;
            }

        }
    }

}
