package com.samsung.android.drabefen.appmanager;

import android.os.Handler;

/**
 * The handler SmsEventListener posts received messages to (what 1). Nothing creates an
 * SmsEventListener, so no message reaches it.
 */
public class MessageAppEventListener extends Handler {
}
