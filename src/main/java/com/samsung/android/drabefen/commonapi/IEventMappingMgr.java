package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

/**
 * This API defines a functionality to provide event mapping and configuration
 * funtionality to the to the remote device where required
 */

public interface IEventMappingMgr {

    /**
     * Notifies when event configuration has changed.
     * 
     * @param eventconfig
     *            bundle which contains the event configuration fields.
     */
    public void notifyEventConfigurationChanged(Bundle eventconfig);

    /**
     * Notifies when the event mapping has changed.
     * 
     * @param eventMapping
     *            bundle which has the local and remote event bitmasks.
     */
    public void notifyEventMappingChanged(Bundle eventMapping);

}
