/*
 * Tracks whether a DrabeFen session is up and relays changes of that state to remote
 * IConnectionListener_2 clients. handleEvent hooks the inner ConnectionChangeListener into the
 * client profile service on SERVICE_STARTED and unhooks it on SERVICE_STOPPED. While it is hooked,
 * each UPDATE_MLSESSION_CHANGE event updates mlSessionStatus and is passed to
 * ConnectionManagerImpl for delivery. Queries answer from that cached flag, so the result is false
 * until the first update arrives.
 */
package com.samsung.android.drabefen.commonapi;

import com.drabefen.android.commonapi.IConnectionListener_2;
import com.drabefen.android.commonapi.IConnectionManager_2;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.util.AcsLog;

/**
 * Binder stub for IConnectionListener_2 clients. Listener bookkeeping goes to
 * ConnectionManagerImpl, and the DrabeFen session state is cached here from client profile
 * service updates.
 */
public class ConnectionManager_2 extends IConnectionManager_2.Stub
        implements ITMServerListener, IConnectionMgr {

    public static final String LOG_TAG = "TMSConnectionManager_2";

    /**
     * Owns the registered listeners. Registration, removal, kill and session notifications are all
     * delegated to it, so this class keeps no listener state of its own.
     */
    public final ConnectionManagerImpl<IConnectionListener_2> mConnectionManagerImpl;

    /**
     * Volatile because it is written from the profile service callback and may be read by
     * isDrabeFenSessionEstablished on another thread without a lock.
     */
    public volatile boolean mlSessionStatus = false;

    /**
     * One instance per manager, so the same object reaches both registerCommonApiCallback and
     * unRegisterCommonApiCallback and the removal matches the registration.
     */
    public ConnectionChangeListener mConnectionChangeListener;

    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    public ConnectionManager_2(CommonAPIService.CommonApiSvcManagerUtil aService) {
        AcsLog.d(LOG_TAG, "Enter Constructor ConnectionManager_2");

        mCommonAPIService = aService;
        mConnectionManagerImpl = new ConnectionManagerImpl<IConnectionListener_2>(mCommonAPIService);
        mConnectionChangeListener = new ConnectionChangeListener();

        // The core gets a reference back to this manager only if it exists at construction time.
        // The step is not retried later.
        if (mCommonAPIService.getVncCore() != null) {
            mCommonAPIService.getVncCore().setConnectionManager(this);
        }
        AcsLog.d(LOG_TAG, "Exit Constructor ConnectionManager_2");
    }

    @Override
    public void handleEvent(Event appEvent) {
        // Null events, and any event other than the two service lifecycle ones, are ignored.
        if (appEvent != null) {
            TMClientProfileService service = mCommonAPIService.getClientProfileService();
            if (appEvent == Event.SERVICE_STARTED) {
                // Both branches tolerate a missing profile service, in which case the event has no
                // effect.
                if (service != null) {
                    service.registerCommonApiCallback(mConnectionChangeListener);
                }
            } else if (appEvent == Event.SERVICE_STOPPED) {
                AcsLog.d(LOG_TAG, "ConnectionManager.handleEvent() engine is null");

                if (service != null) {
                    service.unRegisterCommonApiCallback(mConnectionChangeListener);
                }
            }
        }
    }

    @Override
    public boolean isDrabeFenSessionEstablished() {
        AcsLog.d(LOG_TAG, "ConnectionManager_2.isDrabeFenSessionEstablished()" + mlSessionStatus);
        return getMlSessionStatus();
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "ConnectionManager_2.killListener() : Enter");
        mConnectionManagerImpl.killListener();
    }

    @Override
    public void notifyAudioConnectionsChanged(AudioConnection aAudioConn) {
        AcsLog.d(LOG_TAG, "ConnectionManager.notifyAudioConnectionsChanged() -- Enter");
    }

    @Override
    public void notifyRemoteDisplayConnectionChanged(int aConnectionStatus) {
        AcsLog.d(LOG_TAG, "ConnectionManager.notifyRemoteDisplayConnectionChanged() -- Enter");
    }

    @Override
    public void notifyDrabeFenSessionChanged(boolean mlSessionStatus) {
        // The flag is stored before listeners are told, so a client that queries
        // isDrabeFenSessionEstablished in response already sees the new state.
        setMlSessionStatus(mlSessionStatus);
        mConnectionManagerImpl.notifyDrabeFenSessionChanged(mlSessionStatus);
    }

    public void registerCallBack(String pkgName, IConnectionListener_2 aCallback) {
        AcsLog.d(LOG_TAG, "ConnectionManager_2.registerCallBack()");
        mConnectionManagerImpl.registerCallBack(pkgName, aCallback);
        AcsLog.d(LOG_TAG, "ConnectionManager_2.registerCallBack() exit");

    }

    @Override
    public void unregister() {
        mConnectionManagerImpl.unregister();
    }

    private class ConnectionChangeListener implements ICommonApiCallBack {
        @Override
        public void onEvent(ResultCode code, Object data) {
            // Only session changes are handled. Every other result code falls through the switch.
            switch (code) {
                case UPDATE_MLSESSION_CHANGE:
                    // data must be a non-null Boolean here. Null would fail on unboxing, and any
                    // other type would fail on the cast.
                    notifyDrabeFenSessionChanged((Boolean) data);
                    break;
            }
        }
    }

    public void setMlSessionStatus(boolean mlSessionStatus) {
        this.mlSessionStatus = mlSessionStatus;
    }

    public boolean getMlSessionStatus() {
        return mlSessionStatus;
    }

}
