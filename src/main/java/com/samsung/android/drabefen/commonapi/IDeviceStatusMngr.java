package com.samsung.android.drabefen.commonapi;

/**
 * This API defines a functionality to provide device status information to 3rd
 * party applications
 */

public interface IDeviceStatusMngr {

    /**
     * Gets called when the driving mode is changed.
     *
     * @param isDriving
     *            true when driving mode is on else false.
     */
    public void notifyDriveModeChange(boolean isDriving);

    /**
     * Gets called when the night mode is changed.
     *
     * @param isNight
     *            true when night mode is on else false.
     */
    public void notifyNightModeChanged(boolean isNight);

    /**
     * Gets called when Microphone value is changed.
     *
     * @param wasOpened
     *            true when microphone is in opened status else false.
     */
    public void notifyMicrohphoneStatusChanged(boolean wasOpened);

}
