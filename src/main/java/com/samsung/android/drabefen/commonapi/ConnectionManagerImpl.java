/*
 * Keeps the Binder listeners of client apps in a RemoteCallbackList, with each listener's package
 * name as its cookie, and answers connection queries for the Binder-facing managers. Type T lets
 * one implementation serve more than one listener interface; each broadcast checks every listener
 * with instanceof and calls only the interfaces that event supports. Queries return fixed defaults
 * while the engine is not started. The last audio connection is cached so that repeated reports
 * with the same values are not rebroadcast. The broadcast methods and unregister are synchronized
 * because RemoteCallbackList allows only one beginBroadcast/finishBroadcast pair at a time.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.drabefen.android.commonapi.IConnectionListener;
import com.drabefen.android.commonapi.IConnectionListener_2;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.Arrays;

public class ConnectionManagerImpl<T extends IInterface> {
    public static final String LOG_TAG = "ConnectionManagerImpl";

    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    /**
     * Null until setAudioConnManager is called; while null, getAudioConnections returns defaults.
     */
    public AudioConnMngr mAudioConnectionManager = null;

    /**
     * Last audio connection seen, written by both getAudioConnections and
     * notifyAudioConnectionsChanged; isAudioConnectionsChanged compares against it.
     */
    public AudioConnection mAudioConnection = null;

    public ConnectionManagerImpl<T>.ConnectionChangeListener mConnectionChangeListener;

    /**
     * RemoteCallbackList drops a listener whose client process dies; this override only adds a log
     * line before the base handling.
     */
    public final RemoteCallbackList<T> mClientListenerList = new RemoteCallbackList<T>() {

        @Override
        public void onCallbackDied(T callback, Object cookie) {
            AcsLog.d(LOG_TAG, "ConnectionManager.onCallbackDied()");
            super.onCallbackDied(callback);
        }
    };

    public ConnectionManagerImpl(CommonAPIService.CommonApiSvcManagerUtil client) {
        super();
        AcsLog.d(LOG_TAG, "Enter Constructor ConnectionManager");

        mCommonAPIService = client;

        mConnectionChangeListener = new ConnectionChangeListener();

        AcsLog.d(LOG_TAG, "Exit Constructor ConnectionManager");

    }

    /**
     * Returns true at the first difference found, and true when nothing is cached yet. For
     * example, cached in=1,out=1 and new in=1,out=2 returns true at the second check. The payload
     * is compared case-insensitively against the audio manager's old payload rather than the
     * cached object's, and only when the cached payload is non-null.
     */
    private boolean isAudioConnectionsChanged(AudioConnection audioconn) {
        AcsLog.d(LOG_TAG, "ConnectionManager.isAudioConnectionsChanged()");
        if (mAudioConnection == null) {
            return true;
        }
        if (mAudioConnection.getMediaAudioIn() != audioconn.getMediaAudioIn()) {
            return true;
        }
        if (mAudioConnection.getMediaAudioOut() != audioconn.getMediaAudioOut()) {
            return true;
        }
        if (mAudioConnection.getPayloadTypes() != null) {
            String str = mAudioConnectionManager.getOldPayload();

            if (!str.equalsIgnoreCase(audioconn.getPayloadTypes())) {
                AcsLog.d(LOG_TAG, "ConnectionManager.isAudioConnectionsChanged() : mAudioConnection.getPayloadTypes is not null ");
                return true;
            }
        }
        if (mAudioConnection.getPhoneAudio() != audioconn.getPhoneAudio()) {
            return true;
        }
        if (mAudioConnection.getVoiceControl() != audioconn.getVoiceControl()) {
            return true;
        }
        AcsLog.d(LOG_TAG, "ConnectionManager.isAudioConnectionsChanged() : returning false");
        return false;
    }

    /**
     * Same keys as the live bundles, so clients read one layout: every int is 0 and the payload is
     * the text "Not Available".
     */
    private Bundle setDefaultAudioConnections()
    {
        AcsLog.d(LOG_TAG, "ConnectionManager.setDefaultAudioConnections()");

        Bundle mAudioConnectionBundle = new Bundle();
        mAudioConnectionBundle.putInt("MEDIA_AUDIO_IN", 0);
        mAudioConnectionBundle.putInt("MEDIA_AUDIO_OUT", 0);
        mAudioConnectionBundle.putString("PAYLOAD_TYPES", "Not Available");
        mAudioConnectionBundle.putInt("PHONE_AUDIO", 0);
        mAudioConnectionBundle.putInt("VOICE_CONTROL", 0);

        return mAudioConnectionBundle;
    }

    public Bundle getAudioConnections() {
        AcsLog.d(LOG_TAG, "ConnectionManager.getAudioConnections()");
        // Both the engine and the audio manager are needed; if either is missing, the defaults are
        // returned.
        if (mCommonAPIService.isTmsEngineStarted()&& (mAudioConnectionManager != null)) {
            // Fetching overwrites the cache, so a later notify with the same fields (payload
            // aside) sends nothing.
            mAudioConnection = mAudioConnectionManager.getAudioConnections();
            Bundle mAudioConnectionBundle = null;
            if (mAudioConnection != null) {
                mAudioConnectionBundle = new Bundle();
                mAudioConnectionBundle.putInt("MEDIA_AUDIO_IN", mAudioConnection.getMediaAudioIn());
                mAudioConnectionBundle.putInt("MEDIA_AUDIO_OUT", mAudioConnection.getMediaAudioOut());
                mAudioConnectionBundle.putString("PAYLOAD_TYPES", mAudioConnection.getPayloadTypes());
                mAudioConnectionBundle.putInt("PHONE_AUDIO", mAudioConnection.getPhoneAudio());
                mAudioConnectionBundle.putInt("VOICE_CONTROL", mAudioConnection.getVoiceControl());
            } else {
                mAudioConnectionBundle = setDefaultAudioConnections();
            }
            return mAudioConnectionBundle;
        } else {
            AcsLog.d(LOG_TAG, "getAudioConnections():Tmsengine null, returning default values");
            return setDefaultAudioConnections();
        }
    }

    /**
     * This function returns the remote display configuration to the consumer
     * application
     *
     * @return Remote Display Data
     */
    public int getRemoteDisplayConnections() {
        AcsLog.d(LOG_TAG, "ConnectionManager.getRemoteDisplayConnections()");
        // While the engine is not started this returns 0, and the VNC core is not asked.
        if (!mCommonAPIService.isTmsEngineStarted()) {
            AcsLog.d(LOG_TAG, "getRemoteDisplayConnections():Tmsengine null, returning default values");
            return 0;
        }
        int remoteDisplayConf = mCommonAPIService.getVncCore().getRemoteDisplayConnection();
        AcsLog.d(LOG_TAG, "getRemoteDisplayConnections() Exit");

        return remoteDisplayConf;
    }

    /**
     * After kill, the list drops every listener and refuses new registrations.
     */
    public void killListener() {
        AcsLog.d(LOG_TAG, "ConnectionManager.killListener() : Enter");
        mClientListenerList.kill();
    }

    public synchronized void notifyAudioConnectionsChanged(AudioConnection audioConn) {
        AcsLog.d(LOG_TAG, "ConnectionManager.notifyAudioConnectionsChanged() -- Enter");
        if (mClientListenerList != null) {
            AcsLog.d(LOG_TAG, "ConnectionManager.notifyAudioConnectionsChanged() -- " +
                    "mClientListenerList is not null"
            );
            // Nothing is sent and the cache is left as it was when the connection is null or
            // matches the last one.
            if (audioConn != null && isAudioConnectionsChanged(audioConn)) {
                AcsLog.d(LOG_TAG, "ConnectionManager.notifyAudioConnectionsChanged() -- " +
                        "audioconn is not null"
                );
                Bundle mAudioConnectionBundle = new Bundle();
                mAudioConnectionBundle.putInt("MEDIA_AUDIO_IN", audioConn.getMediaAudioIn());
                mAudioConnectionBundle.putInt("MEDIA_AUDIO_OUT", audioConn.getMediaAudioOut());
                mAudioConnectionBundle.putString("PAYLOAD_TYPES", audioConn.getPayloadTypes());
                mAudioConnectionBundle.putInt("PHONE_AUDIO", audioConn.getPhoneAudio());
                mAudioConnectionBundle.putInt("VOICE_CONTROL", audioConn.getVoiceControl());

                // The cache is updated before the broadcast, so the next report is compared
                // against this one.
                mAudioConnection = audioConn;

                AcsLog.d(LOG_TAG, "ConnectionManager.notifyAudioConnectionsChanged() -- " +
                        "begin broadcast"
                );
                // beginBroadcast takes a snapshot of the listeners; it must be matched by the
                // finishBroadcast below, or the next broadcast throws IllegalStateException.
                int length = mClientListenerList.beginBroadcast();
                AcsLog.d(LOG_TAG, "ConnectionManager.notifyAudioConnectionsChanged():length" +
                        length);
                for (int i = 0; i < length; i++) {
                    try {

                        T listener = mClientListenerList.getBroadcastItem(i);
                        // Listeners of other interface types are skipped for audio events.
                        if (listener instanceof IConnectionListener) {
                            ((IConnectionListener) listener)
                                    .onAudioConnectionsChanged(mAudioConnectionBundle);
                        }

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mClientListenerList.finishBroadcast();
            }
        }

    }

    public synchronized void notifyDrabeFenSessionChanged(
            boolean isDrabeFenSessionEstablished) {
        if (mClientListenerList != null) {
            int length = mClientListenerList.beginBroadcast();
            AcsLog.d(LOG_TAG, "ConnectionManager_2.notifyDrabeFenSessionChanged():length" +
                    length);
            for (int i = 0; i < length; i++) {
                try {
                    T listener = mClientListenerList.getBroadcastItem(i);
                    // IConnectionListener_2 is checked first, so an object that implements both
                    // interfaces gets only the _2 call.
                    if (listener instanceof IConnectionListener_2) {
                        ((IConnectionListener_2) listener)
                                .onDrabeFenSessionChanged(isDrabeFenSessionEstablished);
                    } else if (listener instanceof IConnectionListener) {
                        ((IConnectionListener) listener)
                                .onDrabeFenSessionChanged(isDrabeFenSessionEstablished);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mClientListenerList.finishBroadcast();
        }
    }

    public synchronized void notifyRemoteDisplayConnectionChanged(int remoteDisplayconn) {
        AcsLog.d(LOG_TAG, "ConnectionManager.notifyRemoteDisplayConnectionChanged() -- Enter");
        if (mClientListenerList != null) {
            AcsLog.d(LOG_TAG, "ConnectionManager.notifyRemoteDisplayConnectionChanged() -- " +
                    "mClientListenerList is not Null"
            );
            int length = mClientListenerList.beginBroadcast();
            AcsLog.d(LOG_TAG, "ConnectionManager.notifyRemoteDisplayConnectionChanged():length" +
                    length);
            for (int i = 0; i < length; i++) {
                try {
                    T listener = mClientListenerList.getBroadcastItem(i);
                    // Only IConnectionListener instances get display changes; the value is passed
                    // through unchanged.
                    if (listener instanceof IConnectionListener) {
                        ((IConnectionListener) listener).
                             onRemoteDisplayConnectionChanged(remoteDisplayconn);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mClientListenerList.finishBroadcast();
        }
    }

    /**
     * A null package or callback is ignored without an error. The package name becomes the cookie
     * that unregister matches on.
     */
    public void registerCallBack(String packageName, T callBack) {
        AcsLog.d(LOG_TAG, "ConnectionManager.registerCallBack()");
        if (null != callBack && null != packageName) {
            mClientListenerList.register(callBack, packageName);
        }
        AcsLog.d(LOG_TAG, "ConnectionManager.registerCallBack() exit");
    }

    public void setAudioConnManager(AudioConnMngr audioConnMngr) {
        mAudioConnectionManager = audioConnMngr;
    }

    /**
     * Package names come from the service; a null array means nothing is removed.
     */
    public synchronized void unregister() {
        String[] pkgName = mCommonAPIService.getConsumerAppPackageName();
        AcsLog.d(LOG_TAG, "ConnectionManagerImpl.unregister():pkgName = " + Arrays.toString(pkgName));
        if (null == pkgName) {
            return;
        }
        if (mClientListenerList != null) {
            int length = mClientListenerList.beginBroadcast();
            // For each name, only the first listener with that cookie is removed. For example,
            // names {"a","b"} and cookies ["b","a","a"] remove items 1 and 0 and keep item 2.
            // Indices stay valid while items are removed because they point into the snapshot
            // taken by beginBroadcast.
            for (String name : pkgName) {
                for (int i = 0; i < length; i++) {
                    if (name.equals(mClientListenerList.getBroadcastCookie(i))) {
                        mClientListenerList
                                .unregister(mClientListenerList.getBroadcastItem(i));
                        break;
                    }
                }
            }
            mClientListenerList.finishBroadcast();

        }

    }

    /**
     * The response must be a non-null Boolean; it is cast and unboxed before the synchronized
     * broadcast.
     */
    private class ConnectionChangeListener implements ICommonApiCallBack {
        @Override
        public void onEvent(ResultCode eventType, Object response) {
            switch (eventType) {
            case UPDATE_MLSESSION_CHANGE:
                notifyDrabeFenSessionChanged((Boolean) response);
                break;
            default:
                break;
            }
        }
    }
}
