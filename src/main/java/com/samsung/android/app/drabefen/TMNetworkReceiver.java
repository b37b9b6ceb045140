/*
 * Reacts to USB state broadcasts by starting a background poller that reads a sysfs version file
 * every 500 ms and starts TmsService once the file reports an accepted major/minor pair, unless a
 * call is active or the screen is pinned. The static lock, poller thread and updated flag are
 * shared by every receiver instance. onReceive interrupts the old poller and installs a new one
 * under the lock, and a poller may only set the flag while it is still the installed,
 * uninterrupted thread. A disconnect clears the flag and broadcasts a dismiss intent, and an
 * undock broadcast is resent as a dock event. All of this handling is skipped when the framework
 * feature level is 3 or more.
 */
package com.samsung.android.app.drabefen;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.service.TmsService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class TMNetworkReceiver extends BroadcastReceiver {

    /** UsbManager - Action for USB Broadcast event */
    private static final String   ACTION_USB_STATE   = "android.hardware.usb.action.USB_STATE";
    /** UsbManager - KEY for USB Broadcast event 'connected' */
    private static final String   USB_CONNECTED      = "connected";
    /** UsbManager - KEY for USB Broadcast event 'configured' */
    private static final String   USB_CONFIGURED     = "configured";
    /** Whether the USB terminal version file reported a DrabeFen version */
    private static volatile boolean mIsFileUpdated   = false;
    /** Thread polling the USB terminal version file */
    private static Thread         mThread            = null;
    /** Context */
    private Context               mCntxt             = null;
    /** USB configuration file */
    private File                  mUsbfile           = null;

    private static final String   TAG                = "TMNetworkReceiver";
    /**
     * Set by the handler once the in-call toast is shown and reset on each USB_STATE broadcast;
     * the poller checks it before posting another in-call toast.
     */
    private boolean               mIsCallToastShown  = false;
    /**
     * Same role as mIsCallToastShown, for the pinned-screen toast.
     */
    private boolean               mIsPinnedToastShown = false;
    /**
     * Guards replacing mThread, markUpdated and the final flag check before the service starts; it
     * is static so all receiver instances share it.
     */
    private static Object         lock               = new Object();

    /**
     * Runs on the poller thread: each pass reads the whole file, scans its tokens, and then either
     * starts the service or sleeps 500 ms and retries, until the flag is set or the thread is
     * interrupted.
     */
    class UsbCheck implements Runnable
    {
        public void run() {
            AcsLog.d(TAG, "TMNetworkReceiver.onReceive() UsbCheck Thread Enter");
            mUsbfile = new File("/sys/class/android_usb/android0/terminal_version");
            int ch = 0;
            // The loop ends once the flag is true or when onReceive interrupts this poller in
            // favour of a new one.
            while (mIsFileUpdated == false && !Thread.currentThread().isInterrupted()) {
                FileInputStream fin = null;
                StringBuffer strContent = new StringBuffer("");
                try {
                    // A missing or unreadable file leaves strContent empty, so the token loop
                    // finds nothing and the poller sleeps and retries.
                    fin = new FileInputStream(mUsbfile);
                    while ((ch = fin.read()) != -1) {
                        strContent.append((char) ch);
                    }

                } catch (FileNotFoundException e1) {
                    AcsLog.d(TAG, "TMNetworkReceiver.onReceive() FileNotFoundException for not opening usb file");

                } catch (IOException e) {
                    AcsLog.d(TAG, "TMNetworkReceiver.onReceive() IOException for not opening usb file");
                }
                // Tokens are split on spaces and line breaks. For "major 0 minor 1" the service
                // starts; "major 0 minor 0" keeps polling.
                StringTokenizer st = new StringTokenizer(strContent.toString(), " \r\n");
                String val = "";
                String val1 = "";
                while (st.hasMoreElements()) {
                    val = st.nextToken();
                    // Only a first token of "major" is accepted; any other first token ends the
                    // scan for this read at the else branch below.
                    if ("major".equals(val)) {
                        val = st.nextToken();
                        // Major 0 needs a non-zero minor value, while any other major only needs
                        // the next token to be "minor", whatever value follows it.
                        if ("0".equals(val)) {
                            val = st.nextToken();
                            if ("minor".equals(val)) {
                                val = st.nextToken();
                                if (!"0".equals(val)) {
                                    // markUpdated fails when this thread is no longer the
                                    // installed poller or has been interrupted, so a superseded
                                    // poller stops without starting anything.
                                    if (!markUpdated()) {
                                        break;
                                    }
                                    AcsLog.d(TAG, "mIsFileUpdated set true");
                                    TelephonyManager tm = (TelephonyManager) mCntxt
                                            .getSystemService(Context.TELEPHONY_SERVICE);
                                    // During a ringing or active call the flag is cleared again
                                    // and the scan ends, so the next pass 500 ms later retries and
                                    // the service starts after the call, as long as the cable
                                    // stays connected.
                                    if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                                            || tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                                        if (!mIsCallToastShown) {
                                            // Message 0 goes to mHandler, which shows the in-call
                                            // toast on its own thread and then sets
                                            // mIsCallToastShown.
                                            mHandler.sendEmptyMessage(0);
                                        }
                                        AcsLog.d(TAG,
                                                "Phone rining or offhook, Not launching DrabeFen");
                                        mIsFileUpdated = false;
                                        break;
                                    } else if (isPinnedMode()) {
                                        if (!mIsPinnedToastShown) {
                                            mHandler.sendEmptyMessage(2);
                                        }
                                        AcsLog.d(TAG,
                                                "Screen is pinned, Not launching DrabeFen");
                                        mIsFileUpdated = false;
                                        break;
                                    }
                                    else {
                                        AcsLog.d(TAG, "TmsService startService : major 0 minor 1");
                                        // Rechecking under the same lock that onReceive holds
                                        // keeps this start and a concurrent clear from
                                        // interleaving.
                                        synchronized (lock) {
                                            // Cleared only by a disconnect or an MTP connection;
                                            // a reconnect without MTP keeps it, and its poller
                                            // leaves the start to this one.
                                            if (mIsFileUpdated) {
                                                startServices(mCntxt);
                                            }
                                        }
                                    }
                                }
                            }
                            // On the major 0 path the scan of this read ends whatever the minor
                            // value was.
                            break;
                        } else {
                            // Example: "major 2 minor 0" reaches here with val "2" and val1
                            // "minor", then goes on to start the service.
                            val1 = st.nextToken();
                            if ("minor".equals(val1)) {
                                if (!markUpdated()) {
                                    break;
                                }
                                AcsLog.d(TAG, "mIsFileUpdated set true");

                                TelephonyManager tm = (TelephonyManager) mCntxt
                                        .getSystemService(Context.TELEPHONY_SERVICE);
                                if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                                        || tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                                    if (!mIsCallToastShown) {
                                        mHandler.sendEmptyMessage(0);
                                    }
                                    AcsLog.d(TAG, "Phone rining or offhook, Not launching DrabeFen");
                                    mIsFileUpdated = false;
                                    break;
                                } else if (isPinnedMode()) {
                                    if (!mIsPinnedToastShown) {
                                        mHandler.sendEmptyMessage(2);
                                    }
                                    AcsLog.d(TAG,
                                            "Screen is pinned, Not launching DrabeFen");
                                    mIsFileUpdated = false;
                                    break;
                                }
                                else {
                                    AcsLog.d(TAG, "TmsService startService : major 1 minor");
                                    synchronized (lock) {
                                        if (mIsFileUpdated) {
                                            startServices(mCntxt);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        AcsLog.d(TAG, "TMNetworkReceiver.onReceive() Major Version is not present");
                        break;
                    }
                }
                // The stream is closed after scanning on every path, including a markUpdated
                // failure, because each break only leaves the token loop.
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A successful start leaves the flag true and ends polling; otherwise the thread
                // sleeps 500 ms before reading the file again.
                try {
                    if (mIsFileUpdated) {
                        break;
                    }
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    AcsLog.d(TAG,
                            "TMNetworkReceiver.onReceive() interrupted while sleeping ");
                    // Restoring the interrupt status lets the outer loop condition see it and
                    // exit.
                    Thread.currentThread().interrupt();
                }
            }
            AcsLog.d(TAG, "TMNetworkReceiver.onReceive() UsbCheck Thread Exit");
        }
    }

    public TMNetworkReceiver() {
        AcsLog.d(TAG, "TMNetworkReceiver.TMNetworkReceiver() Enter " + Thread.currentThread().getId() + " " + Thread.currentThread().getName());
    }

    /** Handler showing the popup toasts for call, lock and pinned states */
    private Handler mHandler = new Handler() {
                                 // The Handler is built with the no-argument constructor, so
                                 // messages run on the looper of the thread that created this
                                 // receiver, not on the poller.
                                 @Override
                                 public void handleMessage(Message msg) {

                                     // Messages 0 and 2 set their shown flag after the toast, so
                                     // the poller stops posting them until the next USB_STATE
                                     // broadcast resets the flag.
                                     if (msg.what == 0) {
                                         Toast.makeText(
                                                 mCntxt,
                                                 mCntxt.getText(R.string.connect_in_call_popup_msg),
                                                 Toast.LENGTH_SHORT).show();
                                         mIsCallToastShown = true;
                                     } else if (msg.what == 1) {
                                         Toast.makeText(
                                                 mCntxt,
                                                 mCntxt.getText(R.string.connect_screen_locked_popup_msg),
                                                 Toast.LENGTH_SHORT).show();
                                     } else if (msg.what == 2) {
                                         Toast.makeText(
                                                 mCntxt,
                                                 mCntxt.getText(R.string.connect_pin_window_popup_msg),
                                                 Toast.LENGTH_SHORT).show();
                                         mIsPinnedToastShown = true;
                                     }
                                 }
                             };

    @Override
    public void onReceive(Context context, Intent intent) {
        AcsLog.d(TAG, "TMNetworkReceiver.onReceive() Enter");
        // Stored for the poller and the handler, which run after this call returns; each broadcast
        // overwrites it.
        mCntxt = context;
        final PackageManager pm = mCntxt.getPackageManager();
        int featureLevel = 0;
        // The feature level is read by reflection; if the method is missing or the call fails,
        // featureLevel stays 0 and the broadcast is handled below.
        try {
            Method method = PackageManager.class.getMethod("semGetSystemFeatureLevel",
                    String.class);
            featureLevel = (int) method.invoke(pm, "com.samsung.feature.drabefen_fw");
        } catch (Exception e) {
            AcsLog.d(TAG, "semGetSystemFeatureLevel: " + e);
        }
        // With the feature present at level 3 or more, this receiver only logs; for example, level
        // 2 or a missing feature falls through to the else branch.
        if (pm.hasSystemFeature("com.samsung.feature.drabefen_fw")
                && (featureLevel >= 3)) {
            AcsLog.d(TAG, "DrabeFen feauture level: using UEvent");
        } else {
            String action = intent.getAction();
            AcsLog.d(TAG, "TMNetworkReceiver.onReceive() Action " + action);
            if (action.equals(ACTION_USB_STATE)) {
                boolean connected = false;
                boolean configured = false;
                boolean isMtp = false;
                // Toast flags are reset on each USB state change so that a new connection can show
                // each toast again.
                mIsCallToastShown = false;
                mIsPinnedToastShown = false;
                // Without extras all three values stay false, and the event is handled as a
                // disconnect.
                if (intent.getExtras() != null) {
                    AcsLog.d(TAG,
                            "TMNetworkReceiver.onReceive(): intent.getExtras() is not null");
                    connected = intent.getExtras().getBoolean(USB_CONNECTED);
                    configured = intent.getExtras().getBoolean(
                            USB_CONFIGURED);
                    isMtp = intent.getExtras().getBoolean("mtp");
                } else
                {
                    AcsLog.d(TAG,
                            "TMNetworkReceiver.onReceive(): intent.getExtras() is null");
                }

                AcsLog.d(TAG,
                        "TMNetworkReceiver.onReceive() on USB - connected:"
                                + connected + ", configured :" + configured
                                + ", mtp = " + isMtp + ", mIsFileUpdated= "
                                + mIsFileUpdated);
                synchronized (lock) {
                    // Interrupting the running poller before installing a new one means only the
                    // poller from the latest broadcast can pass isCurrentPoller.
                    if (mThread != null && mThread.isAlive()) {
                        AcsLog.d(TAG, "TMNetworkReceiver.onReceive() mThread.interrupt()");
                        mThread.interrupt();
                    }
                    if (connected) {
                        // A flag left true by an earlier start is cleared only for an MTP
                        // connection; otherwise the new poller finds the flag set and exits
                        // without reading the file.
                        if (mIsFileUpdated && isMtp) {
                            mIsFileUpdated = false;
                        }
                        AcsLog.d(TAG, "TMNetworkReceiver.onReceive() USB CONNECTED");
                        mThread = new Thread(new UsbCheck(), "USB_Check");
                        mThread.start();
                    } else {
                        AcsLog.d(TAG, "TMNetworkReceiver.onReceive() USB NOT CONNECTED");
                        // Clearing on disconnect lets the next connection start the service again.
                        if (mIsFileUpdated) {
                            mIsFileUpdated = false;
                        }

                        // Always send disconnection
                        Intent in = new Intent("com.samsung.android.drabefen.action.DISMISS_BLACK_SCREEN");
                        in.putExtra("IS_DISCONNECT", true);
                        mCntxt.sendBroadcast(in);
                    }
                }
            } else if ("samsung.intent.action.ML_UNDOCK_CARMODE".equals(
                    action)) {
                AcsLog.d(TAG, "TMNetworkReceiver.onReceive() samsung.intent.action.ML_UNDOCK_CARMODE ");
                // The received intent is rebroadcast as a dock event with dock state 0 added.
                intent.putExtra("android.intent.extra.DOCK_STATE",
                        0);
                // Clearing the component sends the resent intent to receivers of the dock-event
                // action instead of to any explicit target the incoming intent carried.
                intent.setAction(Intent.ACTION_DOCK_EVENT).setComponent(null);
                mCntxt.sendBroadcast(intent);
            } else
            {
                AcsLog.d(TAG, "TMNetworkReceiver.onReceive() UnHandled ");
            }
            AcsLog.d(TAG, "TMNetworkReceiver.onReceive() Exit ");
        }
    }

    /**
     * Any lock-task state other than none, whether pinned or fully locked, counts as pinned here.
     */
    public boolean isPinnedMode() {
        boolean isPinnedMode = false;
        ActivityManager mAm = (ActivityManager) mCntxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (mAm.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
            isPinnedMode = true;
        }
        return isPinnedMode;
    }

    /** Must be called while holding lock. */
    private static boolean isCurrentPoller() {
        // True only for the thread onReceive installed most recently, and only while no interrupt
        // is pending on it.
        return mThread == Thread.currentThread() && !Thread.currentThread().isInterrupted();
    }

    /**
     * Sets the shared flag under the lock only for the current poller and reports whether it did,
     * so UsbCheck can abandon a superseded scan.
     */
    private static boolean markUpdated() {
        synchronized (lock) {
            if (!isCurrentPoller()) {
                return false;
            }
            mIsFileUpdated = true;
            return true;
        }
    }

    /**
     * Builds an explicit intent for TmsService and starts it through the stored context; both
     * callers pass that same context as cntxt.
     */
    private void startServices(Context cntxt) {
        Intent startServiceIntent = new Intent(cntxt,TmsService.class);
        mCntxt.startService(startServiceIntent);
        AcsLog.d(TAG, "TmsService startService :TMDisplayService4");
    }
}
