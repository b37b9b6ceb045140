package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-2 information about both devices and the session (DeviceInfoManager_2).
interface IDeviceInfoManager_2 {
    Bundle getClientLssValues();
    Bundle getDrabeFenClientInformation();
    Bundle getDrabeFenServerInformation();
    Bundle getDrabeFenUiInformation();
    int getDrabeFenSessionVersionMajor();
    int getDrabeFenSessionVersionMinor();
    oneway void unregister();
}
