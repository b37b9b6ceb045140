package com.drabefen.android.commonapi;

import android.os.Bundle;
import android.net.Uri;

// Level-1 notifications to the client (NotificationManager).
interface INotificationManager {
    void setNotificationSupported(boolean supported);
    boolean getNotificationEnabled();
    Bundle getNotificationConfiguration();
    int sendClientNotification(String title, String body, in Uri iconUrl, in List<Bundle> actionList);
    int sendVncNotification();
    boolean cancelNotification(int notificationId);
    oneway void unregister();
}
