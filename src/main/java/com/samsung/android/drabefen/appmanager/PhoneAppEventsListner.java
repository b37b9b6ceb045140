/*
 * Turns incoming-call events into notifications for a registered listener and runs notification
 * actions through PhoneAppActions. The constructor prepares a phone-state intent filter and a
 * CallStateReceiver given this handler, but nothing is received until motinor registers that
 * receiver with the context. CALL_EVENT messages, handled on this handler's looper, build a
 * notification with accept, reject and silence actions. Each notification is added to the static
 * UpnpNotification list, its ID is recorded against the caller number, and it is passed to the
 * listener set by registerNotiHandler. setClient keeps the list of client IDs whose supported-app
 * list includes this listener's app ID.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.samsung.android.drabefen.upnpdevice.IAppNotifiListener;
import com.samsung.android.drabefen.upnpdevice.UpnpNotiAction;
import com.samsung.android.drabefen.upnpdevice.UpnpNotification;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhoneAppEventsListner extends Handler implements IUpnpAppEventNotifier {

    public static final String TAG = "TMSAppMngr";

    public static final int CALL_EVENT = 1;

    public static final String INCOMINGCALL_NOTI_TITLE = "Incoming call";

    public static final String INCOMINGCALL_NOTI_BODY = "From: ";

    public Context mCntxt;

    public IAppNotifiListener mNotificationListener;

    public int mRelatedAppId = 0;

    public String mRelatedAppName = null;

    public IntentFilter mCallFilter;

    public CallStateReceiver mCallStateReceiver;

    public boolean mIsMonitoring;

    /**
     * Maps caller number to notification ID; a repeat call from the same number overwrites the
     * earlier ID.
     */
    public Map<String, String> mNotifications;

    /**
     * Stays null until the first setClient call, so getSupportedClients can return null.
     */
    public ArrayList<Integer> mSupportedClients;

    public PhoneAppActions mPhoneAppActions;

    public PhoneAppEventsListner(Context context, String relatedApp, int relatedAppId) {
        AcsLog.d(TAG, "PhoneAppEventsListner.PhoneAppEventsListner enter ");
        mCntxt = context;
        mRelatedAppId = relatedAppId;
        mRelatedAppName = relatedApp;
        mCallFilter = new IntentFilter();
        mCallFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The receiver only gets this handler here; it is registered and unregistered in motinor.
        mCallStateReceiver = new CallStateReceiver(this);
        mNotifications = new HashMap<String, String>();
        mPhoneAppActions = new PhoneAppActions(context);
    }

    @Override
    public int getRelatedAppId() {
        AcsLog.d(TAG, "PhoneAppEventsListner.getRelatedAppId enter mRelatedAppId=" + mRelatedAppId);
        return mRelatedAppId;
    }

    @Override
    public String getRelatedAppName() {
        AcsLog.d(TAG, "PhoneAppEventsListner.getRelatedAppName enter mRelatedAppName = " + mRelatedAppName);
        return mRelatedAppName;
    }

    @Override
    public ArrayList<Integer> getSupportedClients() {
        AcsLog.d(TAG, "PhoneAppEventsListner.getSupportedClients.setClient enter");
        return mSupportedClients;
    }

    @Override
    public void handleMessage(Message msg) {

        AcsLog.d(TAG, "PhoneAppEventsListner.handleMessage enter");

        switch (msg.what) {

            case CALL_EVENT: {
                // The number comes from the message's data bundle under "callid"; if absent it is
                // null and the body reads "From: null".
                String number = msg.getData().getString("callid");
                UpnpNotification mNoti = new UpnpNotification("com.android.phone", getRelatedAppId());
                mNoti.setActionFather(this);
                mNoti.mNotiID = mNoti.notificationId();
                mNoti.addAction("AcceptCall", true);
                mNoti.addAction("RejectCall", false);
                mNoti.addAction("SilenceCall", false);
                mNoti.mNotiTitle = INCOMINGCALL_NOTI_TITLE;
                mNoti.mNotiBody = INCOMINGCALL_NOTI_BODY + number;
                // This list is static and shared with other listeners, and it is not null-checked
                // here.
                UpnpNotification.mCurrentNotifications.add(mNoti);
                mNotifications.put(number, mNoti.mNotiID);

                if (mNotificationListener != null) {
                    // With no listener registered, the notification is still stored but nobody is
                    // told.
                    mNotificationListener.OnAppNotiReceived(mNoti);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean invokeNoti(UpnpNotiAction action) {
        AcsLog.d(TAG, "PhoneAppEventsListner.invokeNoti enter action.mActionName= " + action.mActionName);
        return mPhoneAppActions.doAction(action.mActionName);
    }

    @Override
    public boolean motinor(boolean startMonitoring) {
        AcsLog.d(TAG, "PhoneAppEventsListner.motinor enter startMonitoring =  " + startMonitoring
                + "mIsMonitoring = " + mIsMonitoring);
        if (startMonitoring && !mIsMonitoring) {
            mCntxt.registerReceiver(mCallStateReceiver, mCallFilter);
            mIsMonitoring = true;
        } else {
            if (!startMonitoring && mIsMonitoring) {
                mCntxt.unregisterReceiver(mCallStateReceiver);
                mIsMonitoring = false;
            }
        }
        AcsLog.d(TAG, "PhoneAppEventsListner.motinor exit mIsMonitoring = " + mIsMonitoring);
        return mIsMonitoring;
    }

    @Override
    public void registerNotiHandler(IAppNotifiListener notiHandler) {
        AcsLog.d(TAG, "PhoneAppEventsListner.registerNotiHandler enter");
        mNotificationListener = notiHandler;
    }

    @Override
    public boolean setClient(int clientID, ArrayList<Integer> supportedAppList) {
        AcsLog.d(TAG, "PhoneAppEventsListner.setClient.setClient enter clientID=  " + clientID);
        boolean ret = false;

        if (mSupportedClients == null) {
            mSupportedClients = new ArrayList<Integer>();
        }

        if (supportedAppList.contains(mRelatedAppId)) {
            if (!mSupportedClients.contains(clientID)) {
                mSupportedClients.add(clientID);
            }
            ret = true;
        } else {
            if (mSupportedClients.contains(clientID)) {
                // Integer.valueOf makes remove drop the matching value rather than the element at
                // index clientID.
                mSupportedClients.remove(Integer.valueOf(clientID));
            }
            int num = mSupportedClients.size();
        }
        AcsLog.d(TAG, "PhoneAppEventsListner.setClient.setClient exit ret=  " + ret);
        return ret;
    }
}
