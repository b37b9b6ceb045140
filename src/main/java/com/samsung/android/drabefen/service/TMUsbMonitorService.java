/*
 * Watches USB state while started and stops itself once USB is reported disconnected.
 * onStartCommand registers a receiver for the USB state broadcast, and on disconnect that receiver
 * unregisters itself, clears the shared field and calls stopSelf. onDestroy unregisters any
 * receiver still held and then broadcasts an UNBLOCK event.
 */
package com.samsung.android.drabefen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.drabefen.util.AcsLog;

public class TMUsbMonitorService extends Service {
    private final String TAG = "TMUsbMonitorService";
    private BroadcastReceiver mUsbReceiver;

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(this.TAG, "onStartCommand");
        // Repeated start commands reuse the existing receiver, so at most one is registered at a
        // time.
        if (this.mUsbReceiver == null) {
        this.mUsbReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as connected and is ignored.
                if (intent.getBooleanExtra("connected", true)) {
                    AcsLog.d(TMUsbMonitorService.this.TAG, "usb is connected, do nothing");
                    return;
                }
                AcsLog.d(TMUsbMonitorService.this.TAG, "usb has been disconnected, clear variable in NcmStartReceiver when service is destroyed");
                context.unregisterReceiver(this);
                // Clearing the field stops onDestroy from unregistering the same receiver a second
                // time, which would throw.
                TMUsbMonitorService.this.mUsbReceiver = null;
                AcsLog.d(TMUsbMonitorService.this.TAG, "stopping TMUsbService process");
                TMUsbMonitorService.this.stopSelf();
            }
        };
        registerReceiver(this.mUsbReceiver, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        }
        // START_NOT_STICKY
        return 2;
    }

    /**
     * Returns null, so clients cannot bind and the service runs only through start commands.
     */
    public IBinder onBind(Intent intent) {
        Log.d(this.TAG, "onBind");
        return null;
    }

    public void onDestroy() {
        Log.d(this.TAG, "onDestroy");
        if (this.mUsbReceiver != null) {
            unregisterReceiver(this.mUsbReceiver);
            this.mUsbReceiver = null;
        }
        AcsLog.d(this.TAG, "TMUsbMonitorService is destoried, clear variable in NcmStartReceiver");
        // Sent on every destroy, whether the stop came from a USB disconnect or from elsewhere.
        sendBroadcast(new Intent("com.samsung.android.drabefen.action.ML_UEVENT").putExtra("drabefen", "UNBLOCK"));
    }
}
