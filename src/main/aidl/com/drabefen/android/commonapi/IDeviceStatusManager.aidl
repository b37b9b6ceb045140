package com.drabefen.android.commonapi;

// Level-1 drive, night and microphone status (DeviceStatusManager).
interface IDeviceStatusManager {
    boolean isInDriveMode();
    boolean isInNightMode();
    boolean isMicrophoneOn();
    boolean setMicrophoneOpen(boolean micInput, boolean voiceInput);
    oneway void unregister();
}
