package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

/**
 * This interface notifies when DisplayConfiguration is changed and when the
 * vnc Client PixelFormat is changed.
 */
public interface IDisplayMgr {

    /**
     * Notify when the display configuration has changed.
     * 
     * @param config
     *            the changed display configuration.
     */
    public void notifyDisplayConfigurationChanged(DisplayConfig config);

    /**
     * Notify when vnc client pixel format has changed.
     * 
     * @param pixelConfig
     *            bundle which contains pixel format fields.
     */
    public void notifyPixelFormatChanged(Bundle pixelConfig);
}
