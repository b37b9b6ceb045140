/*
 * Receives SERVICE_STARTED or SERVICE_STOPPED lifecycle events through handleEvent.
 */
package com.samsung.android.drabefen.commonapi;

public interface ITMServerListener {

    public enum Event {
        SERVICE_STARTED, SERVICE_STOPPED
    }

    public void handleEvent(Event event);
}
