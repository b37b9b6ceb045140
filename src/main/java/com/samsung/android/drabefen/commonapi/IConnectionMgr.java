package com.samsung.android.drabefen.commonapi;

/**
 * This interface Handles the remoteDisplay connection status changes and
 * mirrolink session status .
 */
public interface IConnectionMgr {

    /**
     * Notify the status of remote display connection change state.
     *
     * @param connState
     *            connection state value
     */
    public void notifyRemoteDisplayConnectionChanged(int connState);

    /**
     * Notify the status of drabefen session has started or stoped.
     *
     * @param bStarted
     *            true if it is in started state, false if not started.
     */
    public void notifyDrabeFenSessionChanged(boolean bStarted);

    /**
     * Notify when the audio connections have changed.
     *
     * @param audioConnection
     *            current audio connection information.
     */
    public void notifyAudioConnectionsChanged(AudioConnection audioConnection);

}
