/*
 * Pairs a local and a remote event value as two public long fields, both 0 until set, with plain
 * getters and setters.
 */
package com.samsung.android.drabefen.commonapi;

public class EventMappingFields {

    public long localEvent;

    public long remoteEvent;

    public long getLocalEvent() {
        return localEvent;
    }

    public long getRemoteEvent() {
        return remoteEvent;
    }

    public void setLocalEvent(long localEvent) {
        this.localEvent = localEvent;
    }

    public void setRemoteEvent(long remoteEvent) {
        this.remoteEvent = remoteEvent;
    }

}
