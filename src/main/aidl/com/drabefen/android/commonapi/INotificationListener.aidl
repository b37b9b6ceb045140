package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 notification callbacks.
oneway interface INotificationListener {
    void onNotificationEnabledChanged(boolean enabled);
    void onNotificationConfigurationChanged(in Bundle configuration);
    void onNotificationActionReceived(int notificationId, int actionId);
}
