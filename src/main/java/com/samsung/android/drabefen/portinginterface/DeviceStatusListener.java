package com.samsung.android.drabefen.portinginterface;

/**
 * 
 * DeviceStatusListener.
 */
public interface DeviceStatusListener {
    /**
     * notifyServerStatus
     * @param statusType int
     * @param nofifyID int
     */
    public void notifyServerStatus(int statusType, int nofifyID);
    /**
     * setScreenResolution
     * @param width int
     * @param height int
     */
    public void setScreenResolution(int width, int height);
    /**
     * setHUScreenResolution
     * @param width int
     * @param height int
     */
    public void setHUScreenResolution(int width, int height);
}
