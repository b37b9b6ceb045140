package com.samsung.android.drabefen.appmanager;

import android.content.Context;
import android.telecom.TelecomManager;

import com.samsung.android.drabefen.util.AcsLog;

/**
 * Runs the actions of the incoming-call notification on the phone's ringing call.
 */
public class PhoneAppActions {

    public static final String TAG = "TMSAppMngr";

    public Context mCntxt;

    public PhoneAppActions(Context context) {
        mCntxt = context;
    }

    /** AcceptCall, RejectCall or SilenceCall; false for any other name or when refused. */
    public boolean doAction(String actionName) {
        AcsLog.d(TAG, "PhoneAppActions.doAction " + actionName);
        TelecomManager telecom = (TelecomManager) mCntxt.getSystemService(Context.TELECOM_SERVICE);
        try {
            if ("AcceptCall".equals(actionName)) {
                telecom.acceptRingingCall();
            } else if ("RejectCall".equals(actionName)) {
                return telecom.endCall();
            } else if ("SilenceCall".equals(actionName)) {
                telecom.silenceRinger();
            } else {
                return false;
            }
        } catch (SecurityException e) {
            AcsLog.e(TAG, "PhoneAppActions.doAction refused " + e.getMessage());
            return false;
        }
        return true;
    }
}
