package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-2 device information callbacks.
oneway interface IDeviceInfoListener_2 {
    void onDeviceInfoChanged(in Bundle clientInformation);
    void onUiInfoChanged(in Bundle uiInformation);
}
