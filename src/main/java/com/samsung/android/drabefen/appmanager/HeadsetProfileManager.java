/*
 * init asks the adapter for the headset proxy, and the listener stores it in mService when the
 * service connects and clears it when the service disconnects. Until then, every operation finds
 * mService null: it returns false or an empty list, or does nothing. deinit closes the proxy and
 * clears the adapter, so a later init on the same instance requests nothing.
 */
package com.samsung.android.drabefen.appmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.Context;

import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The HFP counterpart of A2dpProfileManager: holds the headset profile proxy and connects the
 * head unit's hands-free link.
 */
public class HeadsetProfileManager {

    public static final String LOG_TAG = "HeadsetProfileManager";
    public BluetoothHeadset mService;
    public BluetoothAdapter mBluetoothAdapter;
    public ServiceListener mListener;
    public Context mCntxt;

    public HeadsetProfileManager(Context context, BluetoothAdapter adapter) {
        mCntxt = context;
        mBluetoothAdapter = adapter;
        mListener = new ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                AcsLog.d(LOG_TAG, "onServiceConnected " + profile);
                // Keeps the first headset proxy; later callbacks don't replace it.
                if (mService == null && profile == BluetoothProfile.HEADSET) {
                    mService = (BluetoothHeadset) proxy;
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                AcsLog.d(LOG_TAG, "onServiceDisconnected " + profile);
                // Cleared for any profile number, not only HEADSET.
                mService = null;
            }
        };
    }

    public void init() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(mCntxt, mListener, BluetoothProfile.HEADSET);
        }
    }

    public void deinit() {
        AcsLog.d(LOG_TAG, "HFP deinit");
        if (mBluetoothAdapter != null) {
            // Passes the current mService, which is still null if the service never connected.
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mService);
        }
        mService = null;
        mListener = null;
        mBluetoothAdapter = null;
    }

    public BluetoothHeadset getService() {
        return mService;
    }

    /** An empty list while the proxy is not connected. */
    public List<BluetoothDevice> getConnectedDevices() {
        if (mService == null) {
            return new ArrayList<BluetoothDevice>();
        }
        return mService.getConnectedDevices();
    }

    /** True when a connected headset gateway is the TM client. */
    public boolean isTmConnected() {
        // The static MAC is read on each call. When it is null, nothing matches and the result is
        // false.
        String tmMAC = BtAppholder.mTmClientMac;
        for (BluetoothDevice device : getConnectedDevices()) {
            // Compared without regard to case, so "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF".
            if (device != null && tmMAC != null && tmMAC.equalsIgnoreCase(device.getAddress())) {
                AcsLog.i(LOG_TAG, "isTmConnected true");
                return true;
            }
        }
        AcsLog.i(LOG_TAG, "isTmConnected false");
        return false;
    }

    /** Drops every other headset link, then connects the device; false without a proxy. */
    public boolean connect(BluetoothDevice device) {
        if (mService == null) {
            AcsLog.e(LOG_TAG, "connect : mService == null");
            return false;
        }
        for (BluetoothDevice connected : getConnectedDevices()) {
            // The target device itself, if already connected, is not disconnected.
            if (!connected.equals(device)) {
                mService.disconnect(connected);
            }
        }
        // The connection policy is set to allowed before connect is asked. The result is whatever
        // connect returns.
        mService.setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
        return mService.connect(device);
    }

    public void disconnect(BluetoothDevice device) {
        if (mService == null || device == null) {
            AcsLog.e(LOG_TAG, "disconnect : no service or device");
            return;
        }
        mService.disconnect(device);
    }

    public void disConnectDevices() {
        // Walks a list fetched once; disconnect skips null devices and does nothing once the proxy
        // is gone.
        for (BluetoothDevice device : getConnectedDevices()) {
            disconnect(device);
        }
    }
}
