package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

/**
 * This interface provides the device Information like maximum major and minor
 * version supported.
 */

public interface IDeviceInfoMngr {

    /**
     * Get the device Information like maximum major version value.
     * 
     * @return Maximum supported major version.
     */
    int getMajorVersionValue();

    /**
     * Get the device Information like maximum minor version value.
     * 
     * @return Maximum supported minor version
     */
    int getMinorVersionValue();

    /**
     * Notify when device info has changed.
     * 
     * @param info
     *            bundle which contains device info fields.
     */
    void notifyDeviceInfoChanged(Bundle info);

}
