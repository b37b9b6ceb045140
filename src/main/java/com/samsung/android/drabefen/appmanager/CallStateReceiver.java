/*
 * Turns phone call state broadcasts into work for the PhoneAppEventsListner passed in at
 * construction. A ringing state posts an incoming-call message carrying the caller number. An idle
 * or off-hook state looks up a notification id by that same number in the listener's
 * mNotifications and clears that notification.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.samsung.android.drabefen.upnpdevice.UpnpNotification;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;

public class CallStateReceiver extends BroadcastReceiver {

        public static final String TAG = "TMSAppMngr";
        public PhoneAppEventsListner mPhoneAppEventsListner = null;
        /**
         * The listener must be non-null, because onReceive dereferences it on both state paths
         * without a check.
         */
        public CallStateReceiver(PhoneAppEventsListner phoneTmMngr) {

            AcsLog.d(TAG, "CallStateReceiver.CallStateReceiver enter");
            mPhoneAppEventsListner = phoneTmMngr;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AcsLog.d(TAG, "CallStateReceiver.onReceive intent.getAction() = "
                    + intent.getAction());

            // A missing state extra gives null. Each comparison calls equals on the constant, so
            // null matches no branch and nothing happens.
            String stateStr = intent
                    .getStringExtra(TelephonyManager.EXTRA_STATE);

            AcsLog.d(TAG, "CallStateReceiver,onReceive intent.getStringExtra() = "
                    + stateStr);

            // This number is the message payload when ringing and the lookup key when the call
            // ends, so both paths rely on the broadcast carrying it.
            String incomingNumber = intent
                    .getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // On ringing, the notification list is created if absent and message 1 is posted with
            // the caller number under "callid".
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {

                // The shared notification list is created lazily here, only on the first ringing
                // event.
                if (UpnpNotification.mCurrentNotifications == null)
                    UpnpNotification.mCurrentNotifications =
                            new ArrayList<UpnpNotification>();

                // 1: incoming call message
                Message inComingCallMsg = mPhoneAppEventsListner
                        .obtainMessage(1);
                Bundle callerInfo = new Bundle();
                callerInfo.putString(
                        "callid",
                        incomingNumber);
                inComingCallMsg.setData(callerInfo);
                mPhoneAppEventsListner.sendMessage(inComingCallMsg);

            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)
                    || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
                // Answering or ending the call both clear the pending notification for that
                // number.
                String notiId =
                        mPhoneAppEventsListner.mNotifications.get(incomingNumber);
                if (notiId != null) {
                    AcsLog.d(TAG,
                            "UpnpCallAppNotifier.UpnpCallAppNotifier clear notification "
                                    + notiId);
                    UpnpNotification.clearNotification(notiId);
                    // Removed from the map so the same notification is cleared only once.
                    mPhoneAppEventsListner.mNotifications.remove(incomingNumber);
                }
            }
        }
    }
