package com.drabefen.android.commonapi;

// Level-2 device status callbacks.
oneway interface IDeviceStatusListener_2 {
    void onDriveModeChanged(boolean driveMode);
    void onNightModeChanged(boolean nightMode);
    void onAudioInForegroundStatusChanged(boolean audioInForeground);
}
