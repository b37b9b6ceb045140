package com.drabefen.android.commonapi;

// Level-1 device status callbacks.
oneway interface IDeviceStatusListener {
    void onDriveModeChange(boolean driveMode);
    void onNightModeChanged(boolean nightMode);
    void onMicrophoneStatusChanged(boolean micOn);
}
