/*
 * Handles pairing-request broadcasts while BtAppholder holds a client MAC. For a request from that
 * MAC with the passkey-confirmation or consent variant, pairing is confirmed directly. Every
 * pairing request seen here is then aborted, matching or not, so later receivers of the ordered
 * broadcast do not get it. Other actions, or a null MAC, leave the broadcast untouched.
 */
package com.samsung.android.drabefen.appmanager;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.drabefen.util.AcsLog;

public class BluetoothAutoReceiver extends BroadcastReceiver {
    public static final String TAG = "BluetoothAutoReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AcsLog.d(TAG, "received3 : " + action);
        String tmMAC = BtAppholder.getTMClientMac();
        if (tmMAC != null) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                int varient = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT,
                        BluetoothDevice.ERROR);
                AcsLog.d(TAG, "ML is running variant:" + varient);
                // A null device maps to an empty address, so the comparison below runs without a
                // null check.
                String devMAC = device != null ? device.getAddress() : "";

                if (tmMAC.equalsIgnoreCase(devMAC)) {
                    AcsLog.d(TAG, "Its same as Client mac");
                    if (varient == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION
                            || varient == BluetoothDevice.PAIRING_VARIANT_CONSENT) {
                        if (device != null)
                            device.setPairingConfirmation(true);
                    }
                } else {
                    AcsLog.d(TAG,
                            "It's different with Client mac, abort broadcast to avoid popup dialog");
                }
                // Takes effect only for an ordered broadcast, and is reached for both matching and
                // non-matching devices.
                abortBroadcast();
            }
        }
    }
}
