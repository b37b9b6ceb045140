package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 display callbacks.
oneway interface IDisplayListener {
    void onDisplayConfigurationChanged(in Bundle displayConfiguration);
    void onPixelFormatChanged(in Bundle pixelFormat);
}
