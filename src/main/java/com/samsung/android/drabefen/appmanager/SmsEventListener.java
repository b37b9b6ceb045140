/*
 * Receives broadcasts and, for SMS-received intents that carry extras, posts a message with what =
 * 1 to MessageAppEventListener. Its bundle holds "callid" set to "unknown" and "smsbody" set to
 * null. Other actions are ignored. Before posting, it creates the static UpnpNotification list if
 * that list is null.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Telephony;

import com.samsung.android.drabefen.upnpdevice.UpnpNotification;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;

public class SmsEventListener extends BroadcastReceiver {

    public static final String TAG = "TMSAppMngr";

    public MessageAppEventListener mMessageAppEventListener;

    /**
     * SmsEventListener constructor for initialization.
     */
    public SmsEventListener(MessageAppEventListener messageAppEventListener) {
        AcsLog.d(TAG, "SmsEventListener.SmsEventListener enter");
        mMessageAppEventListener = messageAppEventListener;
    }

    /**
     * It will be called when SMS arrived.
     *
     * @param context
     *            Context Instance
     * @param intent
     *            intent message
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AcsLog.d(TAG, "SmsEventListener.onReceive intent.getAction() = " + intent.getAction());
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (UpnpNotification.mCurrentNotifications == null) {
                // PhoneAppEventsListner.handleMessage adds to this shared list without checking
                // for null.
                UpnpNotification.mCurrentNotifications = new ArrayList<UpnpNotification>();
            }
            if (bundle != null) {
                String sms_from = null;
                AcsLog.d(TAG, "SmsEventListener.onReceive callid=" + sms_from);
                // The message code 1 and the "callid" key use the same layout that
                // PhoneAppEventsListner reads for CALL_EVENT.
                Message msg = mMessageAppEventListener.obtainMessage(1);
                Bundle data = new Bundle();
                data.putString("callid", "unknown");
                data.putString("smsbody", null);
                msg.setData(data);
                mMessageAppEventListener.sendMessage(msg);
            }
        }
    }
}
