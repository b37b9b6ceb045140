package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 display configuration and pixel format (DisplayManager).
interface IDisplayManager {
    Bundle getDisplayConfiguration();
    Bundle getClientPixelFormat();
    oneway void unregister();
}
