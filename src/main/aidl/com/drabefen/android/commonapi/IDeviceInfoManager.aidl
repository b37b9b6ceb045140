package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 information about the client device and the session (DeviceInfoManager).
interface IDeviceInfoManager {
    Bundle getDrabeFenClientInformation();
    int getDrabeFenSessionVersionMajor();
    int getDrabeFenSessionVersionMinor();
    Bundle getServerVirtualKeyboardSupport();
    Bundle getClientLssValues();
    oneway void unregister();
}
