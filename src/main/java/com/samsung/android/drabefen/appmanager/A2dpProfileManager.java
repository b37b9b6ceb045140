/*
 * Manages an A2DP profile proxy used to connect and disconnect Bluetooth audio sinks. init() asks
 * the adapter for the proxy, and the inner listener stores it in mService when the A2DP service
 * connects and clears it when the service disconnects. Until that callback arrives, connect
 * returns early and device lists are empty. Connecting a device first disconnects every connected
 * sink, sets the device's priority to BluetoothProfile.PRIORITY_ON read by reflection, then
 * connects it. The priority, connect and disconnect calls are looked up by name through
 * reflection, and failures are only logged.
 */
package com.samsung.android.drabefen.appmanager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.Context;

import com.samsung.android.drabefen.util.AcsLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class A2dpProfileManager {

    public static final String LOG_TAG = "A2dpProfileManager";
    public BluetoothA2dp mService;
    public BluetoothAdapter mBluetoothAdapter;
    public ServiceListener mListener;
    public Context mCntxt;

    /**
     * Inner class, so it writes the enclosing mService directly; the back reference is used only
     * to call onStateChnaged and is cleared by deinit.
     */
    public class A2dpListener implements ServiceListener {
        public A2dpProfileManager mA2dpProfileManager;

        public A2dpListener(A2dpProfileManager a2dpProfileManager) {
            mA2dpProfileManager = a2dpProfileManager;
        }

        public void deinit() {
            mA2dpProfileManager = null;
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            AcsLog.d(LOG_TAG, " A2dpProfileManager : A2dpListener :" + "onServiceConnected" + " "
                    + profile);

            // Only the first A2DP proxy is kept; callbacks for other profiles, or a repeat connect
            // while one is stored, leave mService unchanged.
            if (mService == null && profile == BluetoothProfile.A2DP) {
                AcsLog.d(LOG_TAG, " A2dpProfileManager : A2dpListener :" + "Service " + "Connected");
                mService = (BluetoothA2dp) proxy;
            }
            // The back reference may already be null after deinit, so the callback is still
            // accepted but notifies nobody.
            if (mA2dpProfileManager != null) {
                mA2dpProfileManager.onStateChnaged();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            AcsLog.d(LOG_TAG, " A2dpProfileManager : A2dpListener :" + "onServiceDisconnected"
                    + " " + profile);
            if (mA2dpProfileManager != null) {
                mA2dpProfileManager.onStateChnaged();
            }
            // Once cleared, getConnectedDevices returns an empty list and connect returns early
            // until the service connects again.
            mService = null;
        }

    }

    /**
     * Does not bind the proxy; init() must be called and the service callback received before
     * connect or the device queries do anything.
     */
    public A2dpProfileManager(Context context, BluetoothAdapter adapter) {
        mCntxt = context;
        mListener = new A2dpListener(this);
        mBluetoothAdapter = adapter;
    }

    public void onStateChnaged() {

        AcsLog.d(LOG_TAG, " A2dpProfileManager : onStateChnaged");
    }

    /**
     * Compares each connected device's address with BtAppholder.mTmClientMac, ignoring case. It
     * returns false when that MAC is null, when no proxy is held (empty list), or when nothing
     * matches.
     */
    public boolean isTmConnected() {
        List<BluetoothDevice> connctList = getConnectedDevices();
        Iterator<BluetoothDevice> iter = connctList.iterator();
        while (iter.hasNext()) {
            BluetoothDevice pairedDevice = iter.next();
            if (pairedDevice != null) {
                AcsLog.i(LOG_TAG, " A2dpProfileManager.isTmConnected : TM Addr " + pairedDevice.getAddress()
                        + " Name " + pairedDevice.getName());
                String tmMAC = BtAppholder.mTmClientMac;
                if (tmMAC != null) {
                    if (tmMAC.equalsIgnoreCase(pairedDevice.getAddress())) {
                        AcsLog.i(LOG_TAG, " A2dpProfileManager isTmConnected true");
                        return true;
                    }
                }
            }
        }
        AcsLog.i(LOG_TAG, " A2dpProfileManager isTmConnected false");
        return false;
    }

    /**
     * Every connected sink is disconnected first, including the target device itself if it is
     * already connected, so at most the target remains after the connect.
     */
    public void connect(BluetoothDevice device) {
        if (mService == null) {
            AcsLog.e(LOG_TAG, "A2dpProfileManager : connect :(" + "mService == null) ");
            return;
        }

        List<BluetoothDevice> connectedDevices = getConnectedDevices();
        Iterator<BluetoothDevice> iter = connectedDevices.iterator();
        for (; iter.hasNext();) {
            BluetoothDevice curDev = iter.next();
            callBluetoothA2dpDisconnect(mService, curDev);
        }

        AcsLog.i(LOG_TAG, " A2dpProfileManager connectSink");
        String priorityOn = "PRIORITY_ON";

        try {
            // PRIORITY_ON is a public static field, so it is read with getInt(null). If the lookup
            // or read fails, the priority step is skipped but the connect below still runs.
            Field f1 = BluetoothProfile.class.getField(priorityOn);
            f1.setAccessible(true);
            try {
                callBluetoothA2dpSetPriority(mService, device, f1.getInt(null));
            } catch (IllegalAccessException e) {
                AcsLog.d(
                        LOG_TAG,
                        "A2dpProfileManager : connect Illegal Access Exception" + e);
            } catch (IllegalArgumentException e) {
                AcsLog.d(
                        LOG_TAG,
                        "A2dpProfileManager : connect Illegal Argument Exception" + e);
            }
        } catch (NoSuchFieldException e) {
            AcsLog.d(LOG_TAG,
                    "A2dpProfileManager : connect No Such Field Exception" + e);
        }

        // Runs whether or not the priority was set.
        callBluetoothA2dpConnect(mService, device);
    }

    /**
     * A null device is rejected here; a missing proxy is handled inside
     * callBluetoothA2dpDisconnect, which only logs.
     */
    public void disconnect(BluetoothDevice device) {

        if (device == null) {
            AcsLog.e(LOG_TAG, " A2dpProfileManager " + "disconnect device is null");
            return;
        }
        AcsLog.i(LOG_TAG, " A2dpProfileManager disconnect");
        callBluetoothA2dpDisconnect(mService, device);
    }

    /**
     * Asynchronous: the proxy arrives later through mListener, and the call does nothing once
     * deinit has nulled the adapter.
     */
    public void init() {
        if(mBluetoothAdapter != null){
            mBluetoothAdapter.getProfileProxy(mCntxt, mListener, BluetoothProfile.A2DP);
        }
    }

    /**
     * Closes the proxy with whatever mService holds, possibly null. It clears the listener's back
     * reference while holding the listener's lock, then nulls the adapter so a later init does
     * nothing.
     */
    public void deinit() {
        AcsLog.d(LOG_TAG, "A2DP deinit");
        if(mBluetoothAdapter != null){
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mService);
        }

        if (mListener != null) {
            synchronized (mListener) {
                ((A2dpListener) mListener).deinit();
                mListener = null;
            }
        }

        mBluetoothAdapter = null;
    }

    public BluetoothA2dp getService() {
        return mService;
    }

    /**
     * Never returns null: without a proxy it returns a new empty list.
     */
    public List<BluetoothDevice> getConnectedDevices() {

        if (mService == null) {
            AcsLog.d(LOG_TAG, "getConnectedDevices : (" + "mService == null)");
            return new ArrayList<BluetoothDevice>();
        }

        return mService.getConnectedDevices();
    }

    public void disConnectDevices() {

        List<BluetoothDevice> devs = getConnectedDevices();
        if (devs == null) {
            AcsLog.d(LOG_TAG, "disConnectDevices : getConnectedDevices() Failed");
            return;
        }
        Iterator<BluetoothDevice> iter = devs.iterator();

        while (iter.hasNext()) {
            BluetoothDevice pairedDevice = iter.next();
            disconnect(pairedDevice);
        }
    }

    /**
     * The method is looked up on every call. A missing method or a failed invocation is logged and
     * swallowed, and the trailing log runs in both cases.
     */
    private void callBluetoothA2dpSetPriority(BluetoothA2dp serv, BluetoothDevice device,
            int priorityOn) {
        try {
            Method method = BluetoothA2dp.class.getMethod("semSetPriority",
                    BluetoothDevice.class, int.class);
            method.invoke(serv, device, priorityOn);
        } catch (Exception e) {
            AcsLog.d(LOG_TAG, "semSetPriority: " + e);
        }
        AcsLog.d(LOG_TAG, "call a2dp set priority : " + priorityOn);
    }

    private void callBluetoothA2dpConnect(BluetoothA2dp serv, BluetoothDevice device) {
        try {
            Method method = BluetoothA2dp.class.getMethod("semConnect", BluetoothDevice.class);
            method.invoke(serv, device);
        } catch (Exception e) {
            AcsLog.d(LOG_TAG, "semConnect: " + e);
        }
        AcsLog.d(LOG_TAG, "call a2dp connect");
    }

    /**
     * Unlike the connect and priority helpers, this one checks for a null proxy or device before
     * reflecting.
     */
    private void callBluetoothA2dpDisconnect(BluetoothA2dp serv, BluetoothDevice device) {
        if (serv != null && device != null) {
            try {
                Method method = BluetoothA2dp.class.getMethod("semDisconnect",
                        BluetoothDevice.class);
                method.invoke(serv, device);
            } catch (Exception e) {
                AcsLog.d(LOG_TAG, "semDisconnect: " + e);
            }
            AcsLog.d(LOG_TAG, "call a2dp disconnect");
        } else {
            AcsLog.d(LOG_TAG, "Service is not connected");
        }
    }
}
