package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 device information callback.
oneway interface IDeviceInfoListener {
    void onDeviceInfoChanged(in Bundle clientInformation);
}
